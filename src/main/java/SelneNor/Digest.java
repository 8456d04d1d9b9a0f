/*
 * Base for hash algorithms that also act as a CipherStream: data given to transform or doFinal
 * comes back unchanged, while subclasses accumulate the hash in update and produce it in
 * doFinal(). The one-shot methods digest, digestRange and digestStream reset first, hash all their
 * input, store the result in buffer and return a copy. create maps the names SHA1 and MD5 to
 * concrete subclasses.
 */
package SelneNor;

import java.io.IOException;
import java.io.InputStream;

public abstract class Digest
        implements CipherStream {
    protected int bufferedCount = 0;

    /**
     * Holds the latest finished hash, readable through getBuffer; it is empty until a digest
     * completes.
     */
    protected byte[] buffer = new byte[0];

    protected int blockIndex = 0;

    public static Digest getDefault()

            throws OAuthException {
        return create("SHA1");
    }

    public static Digest create(String hashAlgorithm)

            throws OAuthException {
        // Names are matched case-sensitively, so "sha1" is rejected with an OAuthException.
        if (hashAlgorithm.equals("SHA1"))
            return new Sha1Digest();
        if (hashAlgorithm.equals("MD5")) {
            return new Md5Digest2();
        }
        throw new OAuthException("Hash algorithm " + hashAlgorithm + " is not supported.");
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public int getBlockSize() {
        return 0;
    }

    @Override
    public int getOutputSize() {
        return 0;
    }

    public int getBufferedCount() {
        return this.bufferedCount;
    }

    public byte[] getBuffer() {
        return this.buffer;
    }

    @Override
    public int transform(byte[] clearBuffer, int clearOffset, int count, byte[] destBuffer, int destOffset)

            throws OAuthException {
        update(clearBuffer, clearOffset, count);

        // The output is a plain copy of the input; hashing happens only as a side effect.
        System.arraycopy(clearBuffer, clearOffset, destBuffer, destOffset, count);
        return count;
    }

    @Override
    public byte[] doFinal(byte[] p_data, int p_start, int p_count)

            throws OAuthException {
        update(p_data, p_start, p_count);

        // The hash is kept in buffer rather than returned; the caller gets a copy of the final
        // input.
        this.buffer = doFinal();

        byte[] temp = new byte[p_count];

        System.arraycopy(p_data, p_start, temp, 0, p_count);
        return temp;
    }

    public abstract void reset()

            throws OAuthException;

    public byte[] digest(byte[] p_data)

            throws OAuthException {
        return digestRange(p_data, 0, p_data.length);
    }

    public byte[] digestRange(byte[] p_data, int offset, int length)

            throws OAuthException {
        // Reset discards state from earlier updates, so only this range is hashed.
        reset();

        update(p_data, offset, length);

        this.buffer = doFinal();
        // A clone is returned so the caller cannot alter the stored buffer.
        return this.buffer.clone();
    }

    public byte[] digestStream(InputStream p_stream)

            throws OAuthException, IOException {
        reset();

        byte[] buffer = new byte[32768];
        int offset = 0;
        int read;
        // Reads 32 KB chunks until read returns -1 at the end of the stream.
        while ((read = p_stream.read(buffer, 0, buffer.length)) > 0) {
            update(buffer, 0, read);
        }

        this.buffer = doFinal();
        return this.buffer.clone();
    }

    protected abstract void update(byte[] data, int offset, int length)

            throws OAuthException;

    protected abstract byte[] doFinal()

            throws OAuthException;
}
