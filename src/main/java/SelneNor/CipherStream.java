/*
 * Declares a block transform: callers check readiness, block size and output size, transform
 * buffers in slices, then finish with doFinal.
 */
package SelneNor;

/**
 * Transforms byte blocks.
 */
public interface CipherStream {
    public boolean isReady();

    public boolean isDone();

    public int getBlockSize();

    public int getOutputSize();

    public int transform(byte[] stream, int offset, int len, byte[] result, int resOffset) throws Exception;

    public byte[] doFinal(byte[] result, int offset, int len) throws Exception;
}
