/*
 * Exposes a BitReader as an InputStream: each read first asks the BufferRefiller to refill the
 * reader if it is empty, then returns the next eight bits.
 */
package SelneNor;

import java.io.IOException;
import java.io.InputStream;

class BitInputStream extends InputStream
{
    private BitReader bitSource = null;
    private BufferRefiller refiller = null;

    public BitInputStream (BitReader source, BufferRefiller refiller)
    {
        bitSource = source;
        this.refiller = refiller;
    }

    @Override
    public int read() throws IOException
    {
        if (bitSource.isEmpty())
        {
            refiller.refill();
        }

        return bitSource.readBits (8);
    }
}
