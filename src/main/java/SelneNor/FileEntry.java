package SelneNor;

/**
 * An entry of a directory listing: its name and full path, "file", "dir" or "unknown", the
 * size of a file and the time of its last change (as milliseconds and as text).
 */
public class FileEntry {
  public String name;
  public String path;
  public String type;
  public long size;
  public long lastModified;
  public String lastModifiedText;
}
