/*
 * Encodes and decodes the structure described in the javadoc. Reading splits the bit string,
 * checks its leading byte, picks RsaPublicKey or DsaPublicKey by the algorithm's object
 * identifier, and stores the decoded key in publicKey. Writing emits only algorithm and
 * publicKeyBits.
 */
package SelneNor;

/**
 * SubjectPublicKeyInfo  ::=  SEQUENCE  {
 *      algorithm            AlgorithmIdentifier,
 *      subjectPublicKey     BIT STRING
 * }
 */

class SubjectPublicKeyInfo extends BaseMessage
{
    public static final int UNRECOGNIZED_KEY_ERROR = 225;
    PlaceholderSource algorithm;
    DerBitString publicKeyBits;
    BaseMessage publicKey;

    public SubjectPublicKeyInfo()
    {
        algorithm = new PlaceholderSource();
        publicKeyBits = new DerBitString();
        publicKey = null;
        tag = 48;
    }

    @Override
    public void writeTo(DataStream x) throws EncodingException
    {
        // Both fields are encoded into a scratch stream first, so the outer element can be written
        // with its tag and full length in one call.
        DataStream dataStream = new DataStream();
        algorithm.encode(dataStream);
        publicKeyBits.encode(dataStream);
        dataStream.setTag(tag);
        x.write(dataStream.getTag(), dataStream.getBuffer(), dataStream.getOffset(), dataStream.getLength());
    }

    @Override
    public void readFrom(DataStream x) throws EncodingException
    {
        DataStream dataStream = x.readNested();
        checkTag(dataStream);
        algorithm.decode(dataStream);
        publicKeyBits.decode(dataStream);
        byte keyBits[] = publicKeyBits.bytes;
        
        // The leading byte must be zero; the encoded key follows it.
        if(keyBits[0] != 0)
            throw new EncodingException(UNRECOGNIZED_KEY_ERROR, "Unrecognized public key format.");
        
        // Drops the leading byte, so a 141-byte bit string gives a 140-byte key stream.
        byte keyBytes[] = new byte[keyBits.length - 1];
        System.arraycopy(keyBits, 1, keyBytes, 0, keyBytes.length);
        DataStream keyStream = new DataStream(keyBytes);
        
        if(algorithm.oid.value.equals("1.2.840.113549.1.1.1"))
        {
            publicKey = new RsaPublicKey();
            publicKey.decode(keyStream);
        } else
        if(algorithm.oid.value.equals("1.2.840.10040.4.1"))
        {
            publicKey = new DsaPublicKey();
            publicKey.decode(keyStream);
        } else
        {
            // Any other identifier is rejected with the same code as a bad leading byte.
            throw new EncodingException(UNRECOGNIZED_KEY_ERROR, "Unrecognized public key format.");
        }
        // Checked only after both fields are decoded, at the end of the nested stream.
        dataStream.checkEnd();
    }
}
