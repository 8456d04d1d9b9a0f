/*
 * Reads and writes ECDSA public keys. The constructor reads a curve name and an encoded point,
 * then builds keys for the given algorithm. writePublicKey writes the algorithm name "ecdsa-sha2-"
 * plus the curve name, then the curve name, then the encoded point.
 */
package SelneNor;

import java.security.interfaces.ECPublicKey;

class EcdsaKeyCodec extends EcKeyData {
    public EcdsaKeyCodec(ByteCompressor messageReader,
                         String algorithmName) {
        String curveOid = null;
        try {
            // Only the curve name is read here, so the reader must already be past the
            // algorithm-name string that writePublicKey writes ahead of it.
            curveOid = curveNameToOid(messageReader.readString());
        } catch (Exception ex1) {
            // Any failure to read or map the curve name is reported as error 280.
            throw new EncodingException(280, "Error decoding key: password was incorrect.");
        }
        this.curveSpec = specFromCurveName(curveOid);
        try {
            this.publicPoint = decodePoint(messageReader.readBytes(), 
                                           curveOid);
        } catch (Exception ex2) {
            throw new EncodingException(280, "Error decoding key: password was incorrect.");
        }
        this.buildKeys(algorithmName);
    }

    public static void writePublicKey(ECPublicKey key, ByteCompressor writer) {
        // A null key or writer writes nothing and returns without error.
        if (key == null || writer == null) { return; }

        int curveId = EcKeyData.curveId(key.getParams());
        String curveName = EcKeyData.oidToCurveName(EcdsaSigner.oidForCurve(curveId));

        writer.writeString("ecdsa-sha2-" + curveName);
        writer.writeString(curveName);
        // The point is encoded from the affine X and Y coordinates, each converted to unsigned
        // bytes.
        writer.writeBytes(EcKeyData.encodePoint(EcKeyData.toUnsignedBytes(key.getW().getAffineX()) , EcKeyData.toUnsignedBytes(key.getW().getAffineY()), curveId));
    }
    
}
