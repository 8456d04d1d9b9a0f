/*
 * Encodes and decodes a sequence tagged 48 holding an identifier string, a payload whose codec
 * depends on that identifier, and an optional attribute set tagged 49.
 */
package SelneNor;

class PkcsEncryptedContent extends BaseMessage
{
    StringField algorithmId = new StringField(); // Identifies how the payload is decoded.
    ContentPayload encryptedData = new ContentPayload (160);
    PkcsAttributeSet2 integrityInfo = new PkcsAttributeSet2(); // Optional trailing attribute set.

    public PkcsEncryptedContent ()
    {
        tag = 48;
    }

    /**
     * Encodes the children into a scratch stream, tags it with this object's tag and copies its
     * bytes to output.
     */
    @Override
    public void writeTo (DataStream output) throws EncodingException
    {
        DataStream buff = new DataStream();

        algorithmId.encode (buff);
        encryptedData.encode (buff);

        if (this.integrityInfo.isPresent())
        {
            this.integrityInfo.setTag (49);
            this.integrityInfo.encode (buff);
        }

        buff.setTag (tag);

        output.write (buff.getBuffer(), buff.getOffset(), buff.getLength(), buff.getPadding());
    }

    @Override
    public void readFrom (DataStream input) throws EncodingException
    {
        input = input.readNested();
        checkTag (input);

        algorithmId.decode (input);
        EncodingException exception = null;

        // The identifier selects the codec: one value uses KeyBagCodec, the other
        // ContentInfoCodec.
        if (algorithmId.value.equals ("1.2.840.113549.1.12.10.1.2"))
        {
            encryptedData.decode (input, new KeyBagCodec());
        }
        else if (algorithmId.value.equals ("1.2.840.113549.1.12.10.1.3"))
        {
            encryptedData.decode (input, new ContentInfoCodec());
        }
        else
        {
            // Thrown only after the rest of the structure has been read.
            exception = new EncodingException (224, "Unrecognized Content-Type object identifier " + this.algorithmId.value);
        }

        // Read only when the next tag is 49; the presence flag is set either way, so writeTo emits
        // the set exactly when one was read.
        if (input.peekTag() == 49)
        {
            integrityInfo.setPresent (true);
            integrityInfo.decode (input);
        }
        else
        {
            integrityInfo.setPresent (false);
        }

        // Closed before the deferred identifier error is thrown.
        input.close();

        if (exception != null)
        {
            throw exception;
        }
    }
}
