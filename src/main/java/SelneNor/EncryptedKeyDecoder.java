/*
 * Decodes a DER-style private key structure: it enters the outer sequence, skips its first
 * element, and reads the private value. Optional context-tagged elements then follow: [0] holds a
 * curve name that sets paramSpec, and [1] holds an encoded public point. generateKeys runs last,
 * using whatever fields were filled in.
 */
package SelneNor;

import java.math.BigInteger;

class EncryptedKeyDecoder extends EcKeyBase
{
    protected EncryptedKeyDecoder()
    {
    }

    public EncryptedKeyDecoder(byte[] keyBytes, String provider)
    {
        // curveName starts as null and is set only if the key carries a [0] element.
        parseKey(keyBytes, provider, null);
    }

    protected void parseKey(byte[] keyBytes, String provider, String curveName)
    {
        ByteWriter reader = new ByteWriter(keyBytes);

        try
        {
            reader.enterSequence();
            reader.skipElement();
        }
        catch (Exception e)
        {
            // A structural failure here is reported as a wrong password, with code 280.
            throw new EncodingException(280, "Error decoding key: password was incorrect.");
        }
        
        try
        {
        	// Signum 1 reads the bytes as unsigned, so a single 0xFF gives 255 rather than -1.
        	privateValue = new BigInteger(1, reader.readBytes());
        }
        catch (Exception e)
        {
        	throw new EncodingException(280, "Error decoding key: password was incorrect.");
        }

        // This stays null when the sequence ends after the private value, which skips both tagged
        // branches.
        byte[] tempBytes = null;

        if (!reader.isAtEnd())
        {
            tempBytes = reader.readBytes();
        }
        // Constructed context tag [0]: curve name
        if (tempBytes != null && (reader.readTag() & 0x20) == 32 && (reader.readTag() & 0x0F) == 0)
        {
            ByteWriter reader2 = new ByteWriter(tempBytes);
            curveName = reader2.readString();
            this.paramSpec = curveSpec(curveName);
            
            if (!reader.isAtEnd())
            {
                tempBytes = reader.readBytes();
            }
        }
        
        // Constructed context tag [1]: public point
        if (tempBytes != null && (reader.readTag() & 0x20) == 32 && (reader.readTag() & 0x0F) == 1)
        {
            ByteWriter reader2 = new ByteWriter(tempBytes);
            // curveName is the value read from [0], or the caller's argument if that branch did
            // not run.
            publicPoint = decodePoint(reader2.readBytes(), curveName);
        }

        generateKeys(provider);
    }
}
