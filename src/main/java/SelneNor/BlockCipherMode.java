/*
 * Decrypts data through a block cipher whose concrete subclass supplies encryptBlock, which
 * transforms inputBuffer in place. doFinal checks the range, then runs one variable-length block,
 * hands mode 5 to ciphertext stealing, or passes the data to processBlocks and strips padding for
 * block modes. The helpers share two buffers: inputBuffer holds the block being transformed, and
 * keyBytes carries the chaining or feedback value between blocks and between calls. The chaining
 * and feedback helpers write keyBytes back when they finish, so a later call continues from there.
 */
package SelneNor;

abstract class BlockCipherMode extends CipherBase
{
    protected BlockCipherMode(byte[] key, int mode, int padding, int blockSize, int ks)
    {
        super(key, mode, padding, blockSize, ks);
    }

    /**
     * Runs each blockSize chunk through encryptBlock on its own, with no chaining, and leaves
     * keyBytes untouched. len must be a whole number of blocks, because every pass copies a full
     * block.
     */
    @Override
    protected void cbcBlocks(byte[] input, int inOff, int len, byte[] output, int outOff) throws Exception
    {
        while (len > 0)
        {
            System.arraycopy(input, inOff, inputBuffer, 0, blockSize);
            inOff += blockSize;
            encryptBlock();
            System.arraycopy(inputBuffer, 0, output, outOff, blockSize);
            outOff += blockSize;
            len -= blockSize;
        }
    }

    /**
     * Chains blocks through keyBytes. Each input block goes through encryptBlock and is XORed with
     * keyBytes, and then that same input block becomes keyBytes for the next block. keyBytes
     * therefore ends up holding the last input block.
     */
    @Override
    protected void ecbBlocks(byte[] input, int inOff, int len, byte[] output, int outOff) throws Exception
    {
        while (len > 0)
        {
            System.arraycopy(input, inOff, inputBuffer, 0, blockSize);
            encryptBlock();

            // The XOR uses keyBytes[i] before it is overwritten, so each block is combined with
            // the previous input block and not with its own bytes.
            for (int i = 0; i < blockSize; i++)
            {
                inputBuffer[i] ^= keyBytes[i];
                keyBytes[i] = input[inOff++];
            }

            System.arraycopy(inputBuffer, 0, output, outOff, blockSize);
            outOff += blockSize;
            len -= blockSize;
        }
    }

    /**
     * Builds a keystream by feeding encryptBlock its own output, starting from keyBytes, and XORs
     * up to blockSize bytes of it with the input on each pass. The last pass may be partial, so
     * any len works. The final register is saved to keyBytes so the stream can continue.
     */
    @Override
    protected void cfbBlocks(byte[] input, int inOff, int len, byte[] output, int outOff) throws Exception
    {
        System.arraycopy(keyBytes, 0, inputBuffer, 0, blockSize);

        while (len > 0)
        {
            encryptBlock();
            int l = Math.min(len, blockSize);

            for (int i = 0; i < l; i++, len--)
            {
                output[outOff++] = (byte)(inputBuffer[i] ^ input[inOff++]);
            }
        }

        System.arraycopy(inputBuffer, 0, keyBytes, 0, blockSize);
    }

    /**
     * Works one byte per step with a blockSize-byte register that starts from keyBytes. Each step
     * encrypts the register and XORs its first byte with one input byte. The register as it was
     * before encryption is then shifted left by one byte, and that first encrypted byte is
     * appended at the end.
     */
    protected void decryptOfb(byte[] input, int inOff, int len, byte[] output, int outOff) throws Exception
    {
        System.arraycopy(keyBytes, 0, inputBuffer, 0, blockSize);
        byte[] tmp = new byte[blockSize];

        while (len > 0)
        {
            // tmp keeps the register from before encryptBlock overwrites inputBuffer, because the
            // shift at the end of the step is built from it.
            System.arraycopy(inputBuffer, 0, tmp, 0, blockSize);
            encryptBlock();
            output[outOff++] = (byte)(inputBuffer[0] ^ input[inOff++]);
            len--;
            inputBuffer[blockSize - 1] = inputBuffer[0];
            System.arraycopy(tmp, 1, inputBuffer, 0, blockSize - 1);
        }

        System.arraycopy(inputBuffer, 0, keyBytes, 0, blockSize);
    }

    /**
     * Feeds the input back into the register. After each XOR, the input byte replaces the
     * keystream byte it used, so the next encryptBlock works on the previous chunk of input. Like
     * the other feedback helpers, it accepts any len and saves the register to keyBytes at the
     * end.
     */
    @Override
    protected void ofbBlocks(byte[] input, int inOff, int len, byte[] output, int outOff) throws Exception
    {
        System.arraycopy(keyBytes, 0, inputBuffer, 0, blockSize);

        while (len > 0)
        {
            encryptBlock();
            int l = Math.min(len, blockSize);

            for (int i = 0; i < l; i++, len--)
            {
                // The output byte is computed before inputBuffer[i] is overwritten, because both
                // need the same keystream byte.
                byte b = (byte)(inputBuffer[i] ^ input[inOff]);
                inputBuffer[i] = input[inOff++];
                output[outOff++] = b;
            }
        }

        System.arraycopy(inputBuffer, 0, keyBytes, 0, blockSize);
    }

    /**
     * Treats the whole range as a single block. inputBuffer is reallocated to exactly len bytes
     * whenever its size differs, so encryptBlock sees exactly len bytes.
     */
    @Override
    protected void processSingle(byte[] input, int inOff, int len, byte[] output, int outOff) throws Exception
    {
        if (inputBuffer == null || inputBuffer.length != len)
        {
            inputBuffer = new byte[len];
        }

        System.arraycopy(input, inOff, inputBuffer, 0, len);
        encryptBlock();
        System.arraycopy(inputBuffer, 0, output, outOff, len);
    }

    /**
     * The result is the l bytes that processAll wrote to inp, followed by ctsLength bytes rebuilt
     * from ctsBuffer: one full block and a short tail of ctsLength - blockSize bytes. Example with
     * blockSize 16 and ctsLength 20: the tail is 4 bytes and the result has l + 20 bytes.
     */
    protected byte[] decryptCts(byte[] input, int inOff, int len) throws Exception
    {
        byte[] inp = new byte[len + this.ctsLength];
        int l = processAll(input, inOff, len, inp, 0);

        if (ctsLength <= blockSize)
        {
            throw new Exception("CTS require the cipher text to be longer than one block.");
        }

        // The current chaining value is saved for two reasons. The first ecbBlocks call must chain
        // with the zero-padded short tail instead, and ecbBlocks overwrites keyBytes as a side
        // effect.
        byte[] key = new byte[blockSize];
        System.arraycopy(keyBytes, 0, key, 0, blockSize);
        System.arraycopy(ctsBuffer, blockSize, keyBytes, 0, ctsLength - blockSize);

        for (int i = ctsLength - blockSize; i < blockSize; i++)
        {
            keyBytes[i] = 0;
        }

        byte[] out = new byte[blockSize];
        ecbBlocks(ctsBuffer, 0, blockSize, out, 0);
        System.arraycopy(key, 0, keyBytes, 0, blockSize);
        // lb rebuilds a full block from the short tail plus the trailing bytes of out. With
        // blockSize 16 and ctsLength 20, that is 4 tail bytes followed by out[4..15].
        byte[] lb = new byte[blockSize];
        System.arraycopy(ctsBuffer, blockSize, lb, 0, ctsLength - blockSize);
        System.arraycopy(out, ctsLength - blockSize, lb, ctsLength - blockSize, 2 * blockSize - ctsLength);
        byte[] b2 = new byte[blockSize];
        ecbBlocks(lb, 0, blockSize, b2, 0);
        // b2 is placed first and the first ctsLength - blockSize bytes of out last, the reverse of
        // the order the two blocks held in ctsBuffer.
        byte[] res = new byte[l + ctsLength];
        System.arraycopy(inp, 0, res, 0, l);
        System.arraycopy(b2, 0, res, l, b2.length);
        System.arraycopy(out, 0, res, l + b2.length, ctsLength - blockSize);
        return res;
    }

    protected abstract void encryptBlock() throws Exception;

    public byte[] doFinal(byte[] input, int inOff, int len) throws Exception
    {
        if (inOff + len > input.length)
        {
            throw new Exception("Offset and length combination goes beyond bounds of array.");
        }

        if (singleBlock)
        {
            byte[] result = new byte[len];
            processSingle(input, inOff, len, result, 0);
            return result;
        }

        // mode 5 uses ciphertext stealing; modes 3 and 4 need no whole blocks
        if (mode == 5)
        {
            return decryptCts(input, inOff, len);
        }
        else if (mode != 4 && mode != 3 && len % blockSize != 0)
        {
            throw new Exception("Length must be a multiple of InputBlockSize.");
        }

        byte[] res = new byte[len];
        processBlocks(input, inOff, len, res, 0);

        // Padding is stripped only for modes other than 3 and 4, so those modes return all len
        // bytes.
        if (mode != 4 && mode != 3)
        {
            int pl = 0;

            switch (this.padding)
            {
            // Padding types 2, 4 and 5 read the count from the last byte. As a signed byte, any
            // value of 0x80 or above gives a negative count and nothing is removed.
            case 2:
            case 4:
            case 5:

                // the last byte holds the padding length
                pl = res[res.length - 1];
                break;

            // Padding type 3 counts trailing zero bytes. An all-zero result gives pl equal to
            // res.length, which yields an empty array.
            case 3:

                // strip trailing zero bytes
                while (res.length > pl && res[res.length - (1 + pl)] == 0)
                {
                    pl++;
                }

                break;
            }

            // Only a count larger than the data is rejected. Any other positive count drops that
            // many bytes from the end, and other padding types leave pl at 0.
            if (pl > res.length)
            {
                throw new OAuthException("Invalid padding. This may be an indication that the key is incorrect.");
            }
            else if (pl > 0)
            {
                byte[] tmp = new byte[res.length - pl];
                System.arraycopy(res, 0, tmp, 0, tmp.length);
                res = tmp;
            }
        }

        return res;
    }
}
