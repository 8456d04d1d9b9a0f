package SelneNor;

/**
 * The class used to create an object that represents binary data.
 */
class BinaryValue extends BaseSequenceParser {
	/**
	 * Default constructor.
	 */
	public BinaryValue() {
        // Both constructors set type code 3; encode hands that code to the writer together with
        // the data.
        typeCode = 3;
    }

	/**
	 * Constructor.
	 * 
	 * @param p
	 *            Data to be associated with this object
	 */
	public BinaryValue(byte[] p) {
        typeCode = 3;
        data = p;
    }

	/**
	 * Takes an encoding as an argument and encodes the binary data associated with this object into the encoding.
	 * 
	 * @param enc
	 *            The encoding
	 * @throws EncodingException
	 */
	@Override
	public void encode(ByteWriter enc) throws EncodingException {
		enc.write(data, typeCode);
	}

}
