package SelneNor;

import java.math.BigInteger;

// subclass to decode an EC private key in PEM/DER format
class PemKeyDecoder extends EcKeyData {
    public PemKeyDecoder(byte[] encryptedKey, String pemKey) {
        DerInputStream derStream;
        String curveName;
        try {
            derStream = new DerInputStream(encryptedKey);
            derStream.skipField(); // skip over container
            derStream.skipField();
            curveName = curveNameToOid(derStream.readOid());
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
