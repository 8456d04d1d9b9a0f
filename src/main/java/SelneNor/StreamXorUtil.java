package SelneNor;

/**
*XORs a generated keystream into a buffer.
*/
public class StreamXorUtil extends StreamBase {

    /**
    *Generates a keystream as long as the buffer and XORs it into the buffer.
    *@param buffer the bytes to transform
    *@param keySchedule the keystream generator
    */
    static void xorKeystream( byte[] buffer, KeySchedule2 keySchedule  ) {

        byte[] keySequence = new byte[ buffer.length ];
        keySchedule.generate( keySequence );

        for ( int i=0; i < buffer.length; i++ ) {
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
