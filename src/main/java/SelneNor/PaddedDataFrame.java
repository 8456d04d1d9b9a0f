/*
 * Data frame with optional padding in the HTTP/2 layout. When flag bit 8 is set, the payload is
 * preceded by a one-byte pad length and followed by that many zero bytes. encode builds that body
 * and passes it to the base frame. decode reads the base frame, then strips the pad length byte
 * and the padding to recover the payload.
 */
package SelneNor;

class PaddedDataFrame extends Http2Frame {
	private int padLength;
	private byte[] payload;

	public PaddedDataFrame() {
		super();
		padLength = 0;
		payload = null;
	}

	public void setPayload(byte[] data, int offset, int length) {
		payload = new byte[length];
		System.arraycopy(data, offset, payload, 0, length);
	}

	public int getPadLength() {
		return padLength;
	}

	public byte[] getPayload() {
		return payload;
	}


	public boolean isPadded() {
		return (getFlags() & 8) == 8;
	}

	public void setPadded() {
		int flags = getFlags() | 8;
		setFlags(flags);
	}


	@Override
	public byte[] encode() {
		FrameBuffer buf = new FrameBuffer();
		if (padLength > 0) {
			buf.writeByte((byte) padLength);
			setFlags(getFlags() | 8);
		}
		buf.writeBytes(payload);
		if (padLength > 0) {
			buf.writeBytes(new byte[padLength]);
		}
		setOffset(0);
		setData(buf.toByteArray());
		return super.encode();
	}

	@Override
	public void decode(byte[] raw) {
		super.decode(raw);
		int dataLen;
		FrameBuffer buf = new FrameBuffer(getData());
		dataLen = getLength();
		// flag 8: the frame starts with a pad length byte
		if ((getFlags() & 8) == 8) {
			padLength = buf.readByte() & 0xFF;
			dataLen--;
			// Example: with frame length 10 and pad length 3, the payload is 10 - 1 - 3 = 6 bytes.
			dataLen -= padLength;
			if (getPadLength() >= getLength()) {
				throw new EncodingException(1,
						"PROTOCOL_ERROR: Receive Data Frame with PadLength " + getPadLength()
								+ " more than dataLen " + dataLen + ".");
			}
		}
		payload = buf.readBytes(dataLen);
	}
}
