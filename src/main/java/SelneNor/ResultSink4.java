/*
 * Declares a row sink's extra callbacks: starting elements; adding attributes, flags, pairs and
 * records; and setting, resetting or labelling numbered columns with string, date, null, indexed
 * or binary values. Implementations decide what each call does.
 */
package SelneNor;

public interface ResultSink4 extends RowSink
{

    public void beginElement(String string);

    public void addAttribute(String s, String s1, String s2, String s3);

    public void setFlag(String s, String s1, boolean flag);

    public void setString(int i, String s1);

    public void setDate(int i, String s1);

    public void setNull(int i);

    public void setLabel(int i, String s1);

    public void setPair(String s, String s1);

    public void addRecord(String s, String s1, String s2, String s3,String s4, boolean flag);

    public void resetColumn(int i);

    public void addIndexed(String s, int i, String s2);

    public void addIndexedText(int i, String s1, String s2);

    public void writeBinary(int i, long l, int j, byte abyte0[]);
}
