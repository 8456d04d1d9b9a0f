package SelneNor;

/**
 * Transforms byte arrays.
 */
public abstract class ByteTransform2
{
    /**
     * Subclasses supply transform; this class holds no state.
     */
    protected ByteTransform2() {}

    /**
     * Transforms a byte array.
     *
     * @param input         The input bytes.
     * @param transformMode The mode of the transformation.
     * @return byte[]
     * @exception TransformException
     */
    public abstract byte[] transform(byte[] input, int transformMode)
        throws OAuthException;
}
