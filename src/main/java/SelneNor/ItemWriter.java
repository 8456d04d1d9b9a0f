/*
 * Declares a RowSink that can also set, rename, annotate, clear and remove indexed item lines and
 * set per-line values.
 */
package SelneNor;

public interface ItemWriter extends RowSink {
    public void setField(String itemName, int index, String value);
    public void setItemName( int index, String itemName );
    public void setItemMemo( int index, String itemMemo );
    public void removeLine( int index );
    public void setLineValue(int index, long value, int lineNumber);
    
    public void clearLine( int index );
}
