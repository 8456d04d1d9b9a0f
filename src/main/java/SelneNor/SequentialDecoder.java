/*
 * Decodes three integer fields in order and encodes them back with a trailing wrap using the '0'
 * fill value. Decoding stops at the first incomplete field and returns the index reached so far.
 */
package SelneNor;

class SequentialDecoder extends BaseSequenceParser {
	IntegerField2 first = new IntegerField2();
	IntegerField2 second = new IntegerField2();
	IntegerField2 third = new IntegerField2();

	public SequentialDecoder() {
		fillValue = '0';
	}

	@Override
	public void encode(ByteWriter out) throws EncodingException {
		ByteWriter buffer = new ByteWriter();
		first.writeTo(buffer);
		second.writeTo(buffer);
		third.writeTo(buffer);
		buffer.wrap(fillValue);
		out.write(buffer.toByteArray());
	}

	@Override
	protected int decodeContent(byte[] data, int i) {
		i = first.decode(data, i);
		// Later fields are not touched until this one reports complete.
		if (!first.complete) {
			return i;
		}

		i = second.decode(data, i);
		if (!second.complete) {
			return i;
		}

		i = third.decode(data, i);
		if (!third.complete) {
			return i;
		}

		// Runs only after all three fields are complete.
		return finishDecode(data, i);
	}
}
