/*
 * Holds a data item's fields as public members. The protected constructor passes a fixed type code
 * to the superclass and leaves every field at its default.
 */
package SelneNor;

//===============================================================================
//Definition of a data item.
//===============================================================================
class TypedRecord extends TypeCodeHolder {
	protected TypedRecord() {
        super((byte)0xAC);
    }

	public String name;
	public short kind;
	public byte flags;
	public long timestamp;
	public short length;
	public DataType owner;
	public Object payload;
}
