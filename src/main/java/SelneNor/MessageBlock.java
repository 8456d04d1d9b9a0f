package SelneNor;

class MessageBlock extends BaseMessage {
	headerPart header = new headerPart();
	bodyPart body = new bodyPart();
	trailerPart trailer = new trailerPart();

	public MessageBlock() {
		// writeTo tags the whole block with this type.
		messageType = 48;
	}

	@Override
	public void writeTo(DataStream stream) throws EncodingException {
		// The parts go to a separate stream first so the block is written out as one tagged unit.
		DataStream nMessage = new DataStream();
		header.writeTo(nMessage);
		body.writeTo(nMessage);
		if (trailer.isPresent())
			trailer.writeTo(nMessage);
		nMessage.setTag(messageType);
		stream.write(nMessage.getData(), nMessage.getStart(), nMessage.getLength(), nMessage.getCapacity());
	}

	@Override
	public void readFrom(DataStream stream) throws EncodingException {
		// read through a view of the originating stream
		DataStream s = stream.readNested();

		readHeader(s);

		header.readFrom(s);
		body.readFrom(s);
		// the trailer is optional
		if (s.peekTag() == 48) {
			// Only a following tag of 48 marks a trailer. The flag set here makes writeTo write
			// the trailer back only when one was read.
			trailer.setPresent(true);
			trailer.readFrom(s);
		} else
			trailer.setPresent(false);

		// commit the data read through the view
		s.close();
	}
}
