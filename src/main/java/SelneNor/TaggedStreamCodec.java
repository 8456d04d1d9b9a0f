/*
 * Encodes and decodes a tagged sequence: an optional element tagged 160, six required elements in
 * fixed order, then up to three optional elements tagged 161, 162 and 163. Encoding writes the
 * parts into a buffer, wraps what has been written so far with tag, and appends the present
 * optional tagged parts after the wrap. Decoding reads the parts in the same order. It returns the
 * offset reached so far when a required element fails or the data ends before an optional slot is
 * probed. The flag fields make each optional tag be probed at most once per instance.
 */
package SelneNor;

class TaggedStreamCodec extends BaseSequenceParser {
	ContentData tag160Codec = new ContentData(160);

	IntegerElement versionCodec = new IntegerElement();

	AlgorithmElement contentCodec = new AlgorithmElement();

	DelegatingFilter stringCodec = new DelegatingFilter();

	DerSequence numberCodec = new DerSequence();

	DelegatingFilter dateCodec = new DelegatingFilter();

	SubjectPublicKeyParser listCodec = new SubjectPublicKeyParser();

	StartupTask codec161 = new StartupTask();

	StartupTask codec162 = new StartupTask();

	StartupTask codec163 = new StartupTask();

	private boolean flag161Read = false;

	private boolean flag162Read = false;

	private boolean flag163Read = false;

	public TaggedStreamCodec() {
		this.tag = 48;
		this.codec161.setTag(161);
		this.codec162.setTag(162);
		this.codec163.setTag(163);
		// The optional parts start absent; decoding marks one present only when its tag is found
		// at the expected offset.
		this.codec161.setPresent(false);
		this.codec162.setPresent(false);
		this.codec163.setPresent(false);
		this.tag160Codec.value = new VersionValue();
	}

	@Override
	public void encode(ByteWriter subEnc) throws EncodingException {
		ByteWriter enc = new ByteWriter();
		// The 160 part is written only when flagged present, while the six required parts are
		// always written.
		if (this.tag160Codec.present)
			this.tag160Codec.encode(enc);
		this.versionCodec.encode(enc);
		this.contentCodec.encode(enc);
		this.stringCodec.encode(enc);
		this.numberCodec.encode(enc);
		this.dateCodec.encode(enc);
		this.listCodec.encode(enc);
		enc.wrap(this.tag);
		if (this.codec161.isPresent()) {
			// The tag is set again before each write, so output always uses 161 whatever setTag
			// was given in between.
			this.codec161.setTag(161);
			this.codec161.encode(enc);
		}
		if (this.codec162.isPresent()) {
			this.codec162.setTag(162);
			this.codec162.encode(enc);
		}
		if (this.codec163.isPresent()) {
			this.codec163.setTag(163);
			this.codec163.encode(enc);
		}
		subEnc.write(enc.toByteArray());
	}

	@Override
	protected int decodeContent(byte[] data, int offset) {
		// At or past the end of the data nothing is decoded and the offset comes back unchanged.
		if (offset >= data.length)
			return offset;
		if (peekTag(data, offset) == 160) {
			offset = this.tag160Codec.decode(data, offset);
		} else {
			// Without a 160 tag at this offset, the part is marked absent and decoding continues
			// from the same offset.
			this.tag160Codec.setPresent(false);
		}
		offset = this.versionCodec.decode(data, offset);
		// Each required element must decode. On failure the offset reached is returned and
		// finishDecode is not called.
		if (!this.versionCodec.decoded)
			return offset;
		offset = this.contentCodec.decode(data, offset);
		if (!this.contentCodec.decoded)
			return offset;
		offset = this.stringCodec.decode(data, offset);
		if (!this.stringCodec.decoded)
			return offset;
		offset = this.numberCodec.decode(data, offset);
		if (!this.numberCodec.decoded)
			return offset;
		offset = this.dateCodec.decode(data, offset);
		if (!this.dateCodec.decoded)
			return offset;
		offset = this.listCodec.decode(data, offset);
		if (!this.listCodec.decoded)
			return offset;
		// The 161 slot is probed only once. If the data ends before it, decoding returns without
		// calling finishDecode.
		if (!this.flag161Read) {
			if (offset >= data.length)
				return offset;
			readTag161(data, offset);
		}
		if (this.codec161.isPresent())
			offset = this.codec161.decode(data, offset);
		if (!this.flag162Read) {
			if (offset >= data.length)
				return offset;
			readTag162(data, offset);
		}
		if (this.codec162.isPresent())
			offset = this.codec162.decode(data, offset);
		if (!this.flag163Read) {
			if (offset >= data.length)
				return offset;
			readTag163(data, offset);
		}
		if (this.codec163.isPresent())
			offset = this.codec163.decode(data, offset);
		// Reached only when all required parts decoded and the data didn't end before any unprobed
		// optional slot.
		return finishDecode(data, offset);
	}

	/**
	 * Peeks without consuming. The slot is marked as probed even when the tag differs, so a later
	 * call can't mark it present.
	 */
	private void readTag161(byte[] data, int offset) {
		int code = peekTag(data, offset);
		if (code == 161)
			this.codec161.setPresent(true);
		this.flag161Read = true;
	}

	private void readTag162(byte[] data, int offset) {
		int code = peekTag(data, offset);
		if (code == 162)
			this.codec162.setPresent(true);
		this.flag162Read = true;
	}

	private void readTag163(byte[] data, int offset) {
		int code = peekTag(data, offset);
		if (code == 163)
			this.codec163.setPresent(true);
		this.flag163Read = true;
	}
}
