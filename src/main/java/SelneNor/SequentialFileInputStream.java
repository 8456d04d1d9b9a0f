/*
 * Reads one file, or a numbered series of files as one continuous stream. When the path contains a
 * run of '?', the files are opened in turn with that run replaced by a padded index. The next file
 * is opened whenever the current one has no bytes available. The series ends when a numbered file
 * cannot be opened, which leaves stream null, so read returns -1. fileIndex counts the numbered
 * files opened successfully, and getFileIndex reports it.
 */
package SelneNor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class SequentialFileInputStream
extends InputStream {
    private InputStream stream;
    private String path = "";
    /**
     * True while numbered files are in use; cleared when the next numbered file fails to open.
     */
    private boolean useIndexedName = false;
    private int fileIndex = 0;

    public SequentialFileInputStream(String path)
    throws EncodingException {
        this.path = path;
        this.openFile(path);
    }

    private void openFile(String path)
    throws EncodingException {
        try {
            if (this.stream != null) {
                this.stream.close();
            }
        }
        catch (IOException exc) {
            throw new EncodingException(304, "Error closing file \"" + path + "\".");
        }
        // a run of '?' in the path is replaced by the zero-padded file index
        if (path.indexOf("?") > 0) {
            this.useIndexedName = true;
            int confirmLimit = path.indexOf("?");
            int confirmCounter = 0;
            for (int i = confirmLimit; i < path.length(); ++i) {
                if (path.charAt(i) != '?') break;
                ++confirmCounter;
            }
            String newIndex = "" + this.fileIndex;
            while (confirmCounter > newIndex.length()) {
                newIndex = "0" + newIndex;
            }
            path = path.substring(0, confirmLimit) + newIndex + path.substring(confirmLimit + confirmCounter);
            ++this.fileIndex;
        }
        File file = new File(path);
        boolean existsFileFlag = file.exists();
        // For a numbered path the index has already been incremented here, so only a missing
        // unnumbered file is rejected; a numbered one goes on to the open attempt.
        if (this.fileIndex == 0 && !existsFileFlag) {
            throw new EncodingException(4, "File \"" + path + "\" does not exist.");
        }
        try {
            this.stream = new BufferedInputStream(new FileInputStream(path));
        }
        catch (IOException exc) {
            // A numbered file that cannot be opened ends the series: stream becomes null,
            // numbering stops, and the index steps back to the count of files actually opened.
            if (this.fileIndex > 0) {
                this.stream = null;
                this.useIndexedName = false;
                --this.fileIndex;
            } else {
                throw new EncodingException(4, "Cannot open file \"" + path + "\" for reading.");
            }
        }
    }

    @Override
    public int read()
    throws IOException {
        // Once the current numbered file is exhausted, the next one is opened before reading, so
        // the files join with no gap.
        if (this.useIndexedName && this.available() == 0) {
            // The original pattern is passed rather than the built name, so each reopen rebuilds
            // the file name from the next index.
            this.openFile(this.path);
        }
        // After the series ends, stream is null and every read returns -1.
        return this.stream == null ? -1 : this.stream.read();
    }

    @Override
    public int read(byte[] b)
    throws IOException {
        return this.read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int offset, int len)
    throws IOException {
        if (b == null) {
            throw new NullPointerException();
        }
        if (offset < 0 || offset > b.length || len < 0 || offset + len > b.length || offset + len < 0) {
            throw new IndexOutOfBoundsException();
        }
        if (len == 0) {
            return 0;
        }
        // The first byte is read on its own so that an immediate end returns -1 rather than 0.
        // Later bytes are read one at a time up to len: asking for 10 bytes with 4 left in the
        // last file returns 4.
        int c = this.read();
        if (c == -1) {
            return -1;
        }
        b[offset] = (byte)c;
        int i = 1;
        // An IOException after the first byte ends the copy quietly, and the count of bytes read
        // so far is returned.
        try {
            while (i < len) {
                if ((c = this.read()) == -1) break;
                if (b != null) {
                    b[offset + i] = (byte)c;
                }
                ++i;
            }
        }
        catch (IOException ignored) {}
        return i;
    }

    @Override
    public long skip(long n)
    throws IOException {
        // skip, mark, reset and markSupported act on the current file only.
        return this.stream.skip(n);
    }

    @Override
    public int available()
    throws IOException {
        if (this.useIndexedName && this.stream.available() == 0) {
            this.openFile(this.path);
        }
        return this.stream == null ? 0 : this.stream.available();
    }

    @Override
    public void close()
    throws IOException {
        if (this.stream != null) {
            this.stream.close();
        }
    }

    @Override
    public void mark(int readlimit) {
        this.stream.mark(readlimit);
    }

    @Override
    public void reset()
    throws IOException {
        this.stream.reset();
    }

    @Override
    public boolean markSupported() {
        return this.stream.markSupported();
    }

    public int getFileIndex() {
        return this.fileIndex;
    }
}
