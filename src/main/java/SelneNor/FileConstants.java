/*
 * Shared string constants for file type, open mode and flag options, an empty string and the UTF-8
 * encoding name; none of them is computed.
 */
package SelneNor;

public class FileConstants
{
    public final static String TYPE_FILE = "file";
    public final static String TYPE_DIR = "dir";
    public final static String TYPE_ALL = "all";
    public final static String TYPE_UNKNOWN = "unknown";
    public final static String MODE_READ = "r";
    public final static String MODE_WRITE = "w";
    public final static String MODE_APPEND = "+";
    public final static String FLAG_FILE = "f";
    public final static String FLAG_BACKWARD = "b";
    public final static String EMPTY = "";

    public final static String ENCODING_UTF8 = "utf-8";
}
