/*
 * Compresses bytes through a Compressor, a DeflateCompressor unless another is given, and writes
 * the output to a ByteSink2. When filter is set, each output byte can also pass through a
 * KeyStream XOR filter. write feeds input in slices of at most 1000 bytes and drains output in
 * 4096-byte chunks through fillBuffer and writeChunk. flush and finish drain what remains and then
 * flush the sink. The one buffer is reused for every chunk.
 */
package SelneNor;

import java.io.IOException;

class CompressingWriter {
    protected KeyStream filter = null;
    private byte[] buffer = null;
    protected Compressor deflater = null;
    protected ByteSink2 sink = null;

    public CompressingWriter(ByteSink2 out, Compressor def) {
        this.sink = out;
        this.buffer = new byte[4096];
        this.deflater = def;
    }

    public CompressingWriter(ByteSink2 out) {
        this(out, new DeflateCompressor());
    }

    /**
     * The level is applied only to a DeflateCompressor; any other compressor ignores it.
     */
    public void setLevel(int level) {
        if (this.deflater instanceof DeflateCompressor) {
            ((DeflateCompressor)this.deflater).setLevel(level);
        }
    }

    private int fillBuffer() throws IOException {
        int outputBytes = this.deflater.deflate(this.buffer, 0, this.buffer.length);
        this.writeChunk(this.buffer, outputBytes);
        return outputBytes;
    }

    public void writeChunk(byte[] buffer, int length) throws IOException {
        // when a filter is set, each byte is XORed with its key stream before being written
        if (this.filter != null) {
            for (int stripped = 0; stripped < length; ++stripped) {
                // The key byte is read before update is given the original byte, so the key stream
                // advances on the uncompressed output, and the buffer is overwritten in place.
                byte p = (byte)(buffer[stripped] ^ this.filter.keyByte());
                this.filter.update(buffer[stripped]);
                buffer[stripped] = p;
            }
        }
        if (length > 0) this.sink.write(buffer, 0, length);
    }

    public void write(byte[] buffer, int offset, int length) throws IOException {
        // 2500 bytes go in as slices of 1000, 1000 and 500; the slice size shrinks only for the
        // last slice.
        int diff = 1000;
        while (length > 0) {
            if (length < 1000) {
                diff = length;
            }
            this.deflater.setInput(buffer, offset, diff);
            while (!this.deflater.needsInput()) {
                int x = this.fillBuffer();
                if (x > 0) continue;
                // Zero output while the compressor wants more input ends this slice normally; zero
                // output while it does not want input means it is stuck, which is reported as an
                // IOException.
                if (this.deflater.needsInput()) break;
                throw new IOException("Failed to deflate input.");
            }
            offset += diff;
            length -= diff;
        }
    }

    public void finish() throws IOException {
        this.deflater.finish();
        while (!this.deflater.isFinished()) {
            this.fillBuffer();
        }
        this.sink.flush();
    }

    public void flush() throws IOException {
        this.deflater.beginFlush();
        while (!this.deflater.isFlushed()) {
            int sinkResult = this.fillBuffer();
            if (sinkResult > 0) continue;
            if (this.deflater.isFlushed()) break;
            throw new EncodingException(199, "Unable to deflate all input.");
        }
        // Bytes the compressor still holds after the flush loop are drained into the buffer and
        // written with sink.write.
        int x = this.deflater.drain(this.buffer, 0, this.buffer.length);
        if (x > 0) {
            this.sink.write(this.buffer, 0, x);
        }
        this.sink.flush();
    }
}
