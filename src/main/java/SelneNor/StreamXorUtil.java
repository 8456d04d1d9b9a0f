package SelneNor;

/**
*XORs a generated keystream into a buffer.
*/
public class StreamXorUtil extends QbSessionBase {

    /**
    *RC4: keys of 40 to 2048 bits, applied 8 bytes at a time without chaining or padding.
    */
    public StreamXorUtil() {
        // A key between 40 and 2048 bits is accepted, subject to the step given in the range.
        keySizes = new KeySizeRange[] { new KeySizeRange(40, 2048, 8) };
        ivSizes = new KeySizeRange[] { new KeySizeRange(64, 64, 0) };
        blockBits = 64;
        ivBits = 64;
        keyBits = 128;
        mode = 2;
        padding = 1;
    }

    @Override
    public CipherStream createEncryptor(byte[] key, byte[] iv) throws OAuthException {
        // Built with the key, iv and the mode and padding fixed in the constructor.
        return new KeyedBlockCipher(key, iv, mode, padding);
    }

    @Override
    public CipherStream createDecryptor(byte[] key, byte[] iv) throws OAuthException {
        // Built with exactly the same arguments as createEncryptor. No direction is passed.
        return new KeyedBlockCipher(key, iv, mode, padding);
    }

    /**
    *Generates a keystream as long as the buffer and XORs it into the buffer.
    *@param buffer the bytes to transform
    *@param keySchedule the keystream generator
    */
    static void xorKeystream( byte[] buffer, KeySchedule2 keySchedule  ) {

        // The keystream is exactly as long as the buffer. An empty buffer produces an empty
        // keystream and leaves the buffer unchanged.
        byte[] keySequence = new byte[ buffer.length ];
        keySchedule.generate( keySequence );

        for ( int i=0; i < buffer.length; i++ ) {
            // Works in place. XORing the same keystream a second time restores the original bytes.
            buffer[i] = (byte)( (int)buffer[i] ^ (int)keySequence[i] );
        }
    }

    /**
    *@see #xorKeystream(byte[], KeySchedule2)
    */
    static void applyKeystream( byte[] buffer, KeySchedule2 keySchedule ) {
        xorKeystream( buffer, keySchedule );
    }
}
