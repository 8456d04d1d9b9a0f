package SelneNor;

class ContentInfoSequence extends BaseSequence {
	public ContentInfoSequence() {
		tag = 0x30;
	}

	/*
	 *   Produces a DER-encoded sequence of ContentInfos.
	 */
	@Override
	public void encode(ByteWriter bufOut) throws EncodingException {
		ByteWriter tempBuf = new ByteWriter();

		for (int i = 0; i < this.elements.size(); i++) {
			if (!(this.elements.get(i) instanceof ContentInfo))
				throw new EncodingException(0xDE, "Type validation error in ContentInfos.");

			((ContentInfo) this.elements.get(i)).encode(tempBuf);
		}

		tempBuf.wrap(this.tag);
		bufOut.write(tempBuf.toByteArray());
	}

	@Override
	protected BaseSequenceParser createElement() {
		return new ContentInfo();
	}
}
