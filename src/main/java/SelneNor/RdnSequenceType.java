package SelneNor;

/**
 * Represents a specialized sequence of composite values.
 */
class RdnSequenceType extends BaseSequence {

	public RdnSequenceType() {
		tag = 0x31;
	}

	@Override
	public void encode(ByteWriter bufOut) throws EncodingException {
		ByteWriter tempBuf = new ByteWriter();

		for (int i = 0; i < this.elements.size(); i++) {
			// Vital type check.
			if (!(this.elements.get(i) instanceof CompositeCodec2))
				throw new EncodingException(0xDE, "Type validation error in RDNSequence.");

			((CompositeCodec2) this.elements.get(i)).encode(tempBuf);
		}

		// Write the tag for the compiled DER segment to be returned.
		tempBuf.wrap(this.tag);

		// Write the compiled segment to the output.
		bufOut.write(tempBuf.toByteArray());
	}

	@Override
	protected BaseSequenceParser createElement() {
		return new CompositeCodec2();
	}

}
