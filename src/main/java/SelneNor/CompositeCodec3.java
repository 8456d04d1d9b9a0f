package SelneNor;

/**
 * A constructed sequence of three encoded parts.
 */
class CompositeCodec3 extends BaseSequenceParser
{
    /**
     * The first part.
     */
    DerString stringPart = new DerString();

    /**
     * The second part.
     */
    DerInteger intPart = new DerInteger();

    /**
     * The underlying data.
     */
    ContentInfo bodyPart = new ContentInfo();

    /**
     * Constructor.
     */
    public CompositeCodec3()
        {
        // 48 is 0x30, the DER tag for a constructed SEQUENCE.
        tag = 48;
        }

    /**
     * Constructor.
     *
     * @param message The message data.
     */
    public CompositeCodec3( ByteSink message )
        {
        tag = 48;
        bodyPart = new ContentInfo( message );
        }

    /**
     * Writes the object to the specified encoder.
     *
     * @param enc The encoder.
     *
     * @throws EncodingException If an error occurs.
     */
    @Override
    public void encode( ByteWriter enc )
            throws EncodingException
        {
        // The three parts go into a separate buffer, which wrap then marks with this tag before
        // the whole is copied to enc; the part order must match decodeContent.
        ByteWriter encBuff = new ByteWriter();

        stringPart.encode( encBuff );
        intPart.encode( encBuff );
        bodyPart.encode( encBuff );

        encBuff.wrap( tag );
        enc.write( encBuff.toByteArray() );
        }

    /**
     * Reads object from a buffer. The buffer's index is advanced past the
     * decoded information upon success.
     *
     * @param buff The buffer.
     * @param index The start index.
     *
     * @return The index reached; stops early if a part is incomplete.
     */
    @Override
    protected int decodeContent( byte[] buff, int index )
        {
        // Parts decode in the order encode writes them; if one is incomplete the index reached so
        // far comes back and finishDecode is not called.
        index = stringPart.decode( buff, index );
        if ( !stringPart.complete )
            {
            return index;
            }

        index = this.intPart.decode( buff, index );
        if ( !intPart.complete )
            {
            return index;
            }

        index = bodyPart.decode( buff, index );
        if ( !bodyPart.complete )
            {
            return index;
            }

        index = finishDecode( buff, index );

        return index;
        }
}
