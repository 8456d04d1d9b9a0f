/*
 * Decodes an EC private key from DER bytes: it skips two leading elements, reads the curve's
 * object identifier and looks up its spec. It then reads the private value as an unsigned integer
 * and builds the keys with the PEM text. A decoding failure becomes error 280.
 */
package SelneNor;

import java.math.BigInteger;

// subclass to decode an EC private key in PEM/DER format
class PemKeyDecoder extends EcKeyData {
    public PemKeyDecoder(byte[] encryptedKey, String pemKey) {
        ByteWriter derStream;
        String curveName;
        try {
            derStream = new ByteWriter(encryptedKey);
            derStream.skipElement(); // skip over container
            derStream.skipElement();
            curveName = curveNameToOid(derStream.readObjectIdentifier());
        }
        catch (Exception e) {
            throw new EncodingException(280, "Error decoding key: password was incorrect.");
        }

        curveSpec = specFromCurveName(curveName);
        try {
            privateValue = new BigInteger(1, derStream.readBytes());
        }
        catch (Exception e) {
            throw new EncodingException(280, "Error decoding key: password was incorrect.");
        }

        buildKeys(pemKey);
    }
}
