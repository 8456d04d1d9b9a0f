package SelneNor;

import java.io.IOException;
import java.io.InputStream;

public class ZlibInputStream2 extends InflatingInputStream {

    /**
     * Length of the Adler-32 trailer read after the compressed data.
     */
    private static int DEFAULT_BUFFER = 4; // 4 bytes for Adler-32 checksum

    /**
     * Whether the zlib header has been read.
     */
    private boolean headerRead = false;

    /**
     * Used for calculating Adler-32 checksums.
     */
    private Adler32Checksum adler = new Adler32Checksum();

    /**
     * Creates a new input stream with a default buffer size.
     *
     * @param in       the input stream
     */
    public ZlibInputStream2(InputStream in) throws IOException {
        this(in, true);
    }

    /**
     * With shouldReadHeader false, the header is instead read on the first read call.
     */
    public ZlibInputStream2(InputStream in, boolean shouldReadHeader) throws IOException {
        super(in, new InflateEngine(), 4096);
        if (shouldReadHeader) readHeader();
    }

    /**
     * Reads the zlib header.
     *
     * @throws IOException if there are I/O errors
     */
    public void readHeader() throws IOException {
        int cmf = input.read();
        if (cmf == -1) {
            throw new IOException("The ZLIB header is invalid.");
        }

        int flg = input.read();
        if (flg == -1) {
            throw new IOException("The ZLIB header is invalid.");
        }

        // Check compression method
        if ((cmf & 0xf) != 8) {
            throw new IOException("Unsupported compression algorithm, or stream is not in zlib format.");
        }

        // Check window size
        if (cmf > 127) {
            throw new IOException("Unsupported LZ77 window size.");
        }

        // Check dictionary flag
        if ((flg & 0x20) == 32) {
            throw new IOException("Dictionaries are not supported.");
        }

        // Check FCHECK
        if ((((cmf << 8) + flg) % 31) != 0) {
            throw new IOException("FCHECK value is incorrect.");
        }

        // Counts the two header bytes as consumed input.
        totalIn += 2L;
        headerRead = true;
    }

    @Override
    public int read(byte[] buf, int off, int len) throws IOException {

        /* Read the header as necessary */

        if (!headerRead) {
            readHeader();
        }

        /* Read data and compute adler32 checksum */

        int read = super.read(buf, off, len);
        // The checksum covers the decompressed bytes returned to the caller, never the compressed
        // input.
        if (read > 0) {
            adler.update(buf, off, read);
        }

        return read;
    }

    @Override
    protected void verifyChecksum() throws IOException {
        // The trailer is compared byte by byte with the running checksum. Any difference fails
        // with code 127.
        byte[] checksum = readTrailer(DEFAULT_BUFFER);
        byte[] checksum1 = adler.getBytes();
        for (int i = 0; i < checksum.length; i++) {
            if (checksum[i] != checksum1[i])
                 throw new EncodingException(127, "The Adler-32 checksum is incorrect.");
        }
    }
}
