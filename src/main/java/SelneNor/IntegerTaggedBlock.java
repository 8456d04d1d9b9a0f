/*
 * Wraps one int as a binary field. encode writes it with ByteCompressor into the inherited data
 * and sets the field type to 8. decode lets the base class parse the field first, then reads the
 * int back from its data.
 */
package SelneNor;

class IntegerTaggedBlock extends BinaryFieldBase {
	private int value = 0;

	public void setValue(int iValue) {
		this.value = iValue;
	}

	public int getValue() {
		return this.value;
	}

	@Override
	public byte[] encode() {
		ByteCompressor enc = new ByteCompressor();
		enc.writeInt(this.value);
		setType(8);
		setData(enc.toByteArray());
		return super.encode();
	}

	@Override
	public void decode(byte[] data) {
		super.decode(data);
		ByteCompressor dec = new ByteCompressor(getData());
		this.value = dec.readInt();
	}
}
