package SelneNor;

import java.io.IOException;

/**
 * Output stream that encrypts data with ZIP AES and appends an
 * authentication code when the output is finished.
 */
class ZipAesOutputStream implements ByteSink2 {
    
    /**
     * This is the AES block size. Data is buffered so the keystream and the MAC only ever see
     * whole 16-byte blocks until the trailer is written.
     */
    public static final int BLOCK_SIZE = 16; 
    
    /**
     * Underlying output stream.
     */
    ByteSink2 out = null;
    
    /**
     * Encryption key.
     */
    byte[] encryptionKey = null;
    
    /**
     * Authentication key.
     */
    byte[] authKey = null;
    
    /**
     * Encryption salt.
     */
    byte[] salt = null; 
       
    /**
     * Password verifier.
     */
    byte[] verifier = null;

    /**
     * AES/CTR keystream.
     */
    AesCtrKeystream keystream = null;
    
    /**
     * Authentication stream.
     */
    Authenticator mac = null;
    
    /**
     * Output byte counter.
     */
    int count = 0;
    
    /**
     * Output finished state.
     */
    boolean finished = false;
    
    /**
     * Partial plaintext block buffer.
     */
    byte [] buffer = new byte[BLOCK_SIZE];

    /**
     * Partial plaintext length.
     */
    int bufferLength = 0;
    
    /**
     * Derive the encryption key, authentication key, and IV.
     */
    private void deriveKey(
            int keyStrength, 
            byte[] password,
            CryptoKeyDerivation deriver) throws Exception {
        
        // A new salt is drawn for each stream, so the same password gives different keys for every
        // stream.
        deriver.deriveKeyWithNewSalt(password, new AesKeyStrength(keyStrength));
        salt = deriver.getSalt();
        encryptionKey = deriver.getEncryptionKey();
        authKey = deriver.getAuthKey();
        // The value returned by getIv is what gets written as the password verifier.
        verifier = deriver.getIv();        

        // Create the encryption stream and the authenticator.
        try {
            keystream = new AesCtrKeystream(encryptionKey);
            mac = new Authenticator(authKey);
            // The MAC must be started before any data is processed.
            mac.start();                    
        }catch(Exception e) {
            throw new IOException(EncodingException.toMessage(e));
        }
    }    
    
    /**
     * Create a stream that writes the salt, the password verifier and the
     * encrypted data to the given output.
     */
    public ZipAesOutputStream(
            ByteSink2 out,
            int keyStrength, 
            byte[] password,
            CryptoKeyDerivation deriver) throws IOException {
        this.out = out;
        try {
            deriveKey(keyStrength, password, deriver);
        }catch(Exception e) {
            throw new IOException(EncodingException.toMessage(e));
        }
        // The salt and then the verifier come before any encrypted data, and count includes them.
        // With a 16-byte salt and a 2-byte verifier, count starts at 18.
        out.write(salt, 0, salt.length);
        out.write(verifier, 0, verifier.length);
        count += (salt.length + verifier.length);
    }
    
    /**
     * Get the number of bytes written.
     * @return
     *  Number of encrypted bytes written to the underlying stream.
     */
    public int getCount(){
        // The count includes the header and the 10-byte trailer, so it equals all bytes passed to
        // out.
        return count;
    }
    
    @Override
    public void setFlushOnWrite(boolean value) {}
    
    /**
     * Write data to the content encryption data stream. 
     * The plaintext data is encrypted and added to the 
     * internal authentication MAC. 
     */
    @Override
    public void write(byte[] data, int offset, int count) throws IOException {
        // Writing after the trailer would place data past the authentication code, so it is
        // refused.
        if (finished) {
            throw new IOException("Zip AES output was already finished.");
        }
        try {
            // Flush any previous partial blocks into the output. 
            if (bufferLength > 0) {
                // Fill up the buffer with new bytes. 
                int available = BLOCK_SIZE - bufferLength;
                // Tops up the partial block first. With bufferLength 10 and count 20, 6 bytes
                // complete the block, which is written out, and 14 bytes remain.
                int length = (count < available) ? count : available;                
                
                System.arraycopy(
                        data,  
                        offset, 
                        buffer, 
                        bufferLength, 
                        length);

                bufferLength += length;                

                if (bufferLength == BLOCK_SIZE) {
                    // Encryption happens before the MAC, so the MAC covers the ciphertext.
                    // Swapping these two steps changes the trailer.
                    keystream.process(buffer);
                    byte[] activity = new byte[buffer.length];
                    mac.process(buffer, 0, buffer.length, activity, 0);
                    out.write(buffer, 0, BLOCK_SIZE);
                    this.count += BLOCK_SIZE;
                    bufferLength = 0; 
                }               

                // If the buffer was not filled, count drops to 0 here and the rest of the method
                // does nothing.
                offset += length;                
                count -= length;
            } 

            // Encrypt and authenticate blocks of 16 bytes each. 
            if (count > 0) {
                // Only whole blocks are processed. A count of 37 gives 32 bytes written now and 5
                // bytes buffered.
                int blockLength = count - (count % BLOCK_SIZE);
                if (blockLength > 0) {
                    // The copy keeps in-place encryption from changing the caller's array.
                    byte[] blocks = StringUtils2.copyRange(data, offset, blockLength);
                    keystream.process(blocks);
                    mac.process(blocks, 0, blocks.length, blocks, 0);
                    out.write(blocks, 0, blocks.length);
                    this.count += blocks.length;
                }
                
                // Keep the remaining partial block in the buffer.
                System.arraycopy(data, offset+blockLength, buffer, 0, count % BLOCK_SIZE);                
                bufferLength = count % BLOCK_SIZE;
            }
        }catch(Exception e) {
            throw new IOException(EncodingException.toMessage(e));
        }
    }
    
    @Override
    public void write(int b) throws IOException {
        // A single byte goes through the same buffering as an array write.
        byte[] bmap = new byte[1];
        bmap[0] = (byte)b;
        write(bmap, 0, 1);
    }
    
    /**
     * Finish writing the stream without closing it.
     * @return
     *      The underlying stream object written to so far. 
     * @throws IOException
     */
    public ByteSink2 finishOutput() throws IOException {
        // Can be called repeatedly, unlike finish. It never closes out.
        if (!finished) {
            writeTrailer();
        }
        return out;
    }

    /**
     * Write the remaining partial block and the MAC trailer.
     */
    private void writeTrailer() throws IOException {
        try {
            // Add a possible partial buffer to the mac.
            if (bufferLength > 0) {
                // The whole buffer goes through the keystream, but only the first bufferLength
                // bytes are authenticated and written.
                keystream.process(buffer);
                mac.process(buffer, 0, bufferLength, buffer, 0);
                out.write(buffer, 0, bufferLength);
                count += bufferLength;
            }
            
            // Finish the MAC and write it to the output stream. 
            mac.finish(AuthMode.FINAL, 0, 0);
            byte[] trailer = MacUtil.macBytes(mac);
            // Only the first 10 bytes of the MAC are written, the authentication code length ZIP
            // AES uses.
            out.write(trailer, 0, 10);
            count += 10;
            // This is set only after the trailer is written, so a failure leaves finished false.
            finished = true;
        }catch(Exception e) {
            throw new IOException(EncodingException.toMessage(e));
        }
    }
    
    @Override
    public void finish() throws IOException {
        // Unlike finishOutput, a second call throws.
        if (!finished) {
            writeTrailer();
        }else{
            throw new IOException("Zip AES output was already finished.");
        }
    }
    
    @Override
    public void flush() throws IOException {
        // A buffered partial block is not written by flush. It goes out only with the trailer.
        out.flush();
    }
    
    @Override
    public void writeString(String data) throws IOException {
        throw new IOException("Not supported.");
    }
    
    @Override
    public boolean containsString(String data) throws IOException {
        throw new IOException("Not supported.");
    }
    
    @Override
    public void reset() throws IOException {
        throw new IOException("Not supported.");
    }
    
    @Override
    public boolean markSupported(){
        return false;
    }

    @Override
    public void close() throws IOException {
        // Close writes the trailer only if it is still missing, so close after finishOutput does
        // not write a second one.
        if (!finished) {
            writeTrailer();
        }
        out.close();
    }

}
