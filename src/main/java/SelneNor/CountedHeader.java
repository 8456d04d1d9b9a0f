/*
 * Message holding one count, written as an integer of width size (2 by default) and read back
 * before finishRead runs.
 */
package SelneNor;

class CountedHeader extends BaseMessage {
	int count;

	public CountedHeader() {
		size = 2;
	}

	@Override
	public void writeTo(DataStream s) throws EncodingException {
		s.writeInt(count, size);
	}

	@Override
	public void readFrom(DataStream s) throws EncodingException {
		count = s.readInt();
		finishRead(s);
	}

}
