package SelneNor;

class SequentialDecoder extends BaseSequenceParser {
	IntegerField2 first = new IntegerField2();
	IntegerField2 second = new IntegerField2();
	IntegerField2 third = new IntegerField2();

	public SequentialDecoder() {
		fillValue = '0';
	}

	@Override
	public void write(EncodingSink out) throws EncodingException {
		EncodingSink buffer = new EncodingSink();
		first.writeTo(buffer);
		second.writeTo(buffer);
		third.writeTo(buffer);
		buffer.writeByte(fillValue);
		out.write(buffer.toByteArray());
	}

	@Override
	protected int parse(byte[] data, int i) {
		i = first.read(data, i);
		if (!first.complete) {
			return i;
		}

		i = second.read(data, i);
		if (!second.complete) {
			return i;
		}

		i = third.read(data, i);
		if (!third.complete) {
			return i;
		}

		return parseRest(data, i);
	}
}
