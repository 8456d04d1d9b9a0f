/*
 * Wraps an input stream so that bulk reads feed a CRC of the bytes delivered, and close compares
 * that CRC with an expected value. Only read(byte[], int, int) passes data on: single-byte read
 * and available throw, and skip goes straight to the source without touching the checksum.
 */
package SelneNor;

import java.io.IOException;
import java.io.InputStream;

class CrcInputStream extends InputStream {
    InputStream source;
    CrcChecksum crc;
    int expectedCrc;

    public CrcInputStream(InputStream source,
                          int expectedCrc,
                          boolean bCrcCheck) {
        this.source = source;

        // Without checking, crc stays null, so reads skip the update and close skips the
        // comparison.
        if (bCrcCheck) {
            crc = new CrcChecksum();

            this.expectedCrc = expectedCrc;
        }
    }

    @Override
    public int available() throws IOException {
        throw new IOException("Method not supported");
    }

    @Override
    public int read() throws IOException {
        throw new IOException("Method not supported");
    }

    @Override
    public long skip(long n) throws IOException {
        return source.skip(n);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int bytesRead = source.read(b, off, len);

        if (crc != null && bytesRead > 0)
            crc.update(b, off, bytesRead);

        return bytesRead;
    }

    @Override
    public void close() throws IOException {
        source.close();

        if (crc != null) {
            if (expectedCrc != crc.getValue()) {
                throw new EncodingException(127, "The CRC checksum is incorrect.");
            }
        }
    }
}
