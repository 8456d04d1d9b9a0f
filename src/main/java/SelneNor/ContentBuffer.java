package SelneNor;

/**
 * The owner of an XmlWriter's buffer: told of each piece of output the writer produces (its kind,
 * one of XmlWriter's OUTPUT_ constants, and its text).
 */
public interface ContentBuffer {

    public void notifyListener(int outputMode, String value);
}
