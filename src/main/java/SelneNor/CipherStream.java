package SelneNor;

/**
 * Transforms byte blocks.
 */
public interface CipherStream {
    public boolean isClosed();

    public boolean isReadable();

    public int getBlockSize();

    public int getOutputSize();

    public int process(byte[] stream, int offset, int len, byte[] result, int resOffset) throws Exception;

    public byte[] finish(byte[] result, int offset, int len) throws Exception;
}
