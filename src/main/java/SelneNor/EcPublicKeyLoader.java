package SelneNor;

/**
 * Specialization for EC public keys.
 */
class EcPublicKeyLoader extends EcKeyData 
{

  /**
   * Constructor for key specifications.
   */
  public EcPublicKeyLoader(byte[] key, String provider) {
    
    ByteWriter root, child;
    String curveName;

    // Initialize
    root = new ByteWriter(key);

    // Decode
    try {
      root.enterSequence();
    } catch (Exception e) {
      throw new EncodingException(280,
        "Error decoding key: password was incorrect.");
    }
    
    // The algorithm identifier must be id-ecPublicKey
    child = root.nextElement();
    // This element holds two identifiers, read in order: the algorithm, checked here, then the
    // curve.
    if (!"1.2.840.10045.2.1".equals(child.readObjectIdentifier()))
      throw new EncodingException(280, 
        "Unknown EC public key format.");

    // Read data    
    curveName = child.readObjectIdentifier();
    // The curve name is read once and used both for the spec and to decode the bit-string point.
    curveSpec = specFromCurveName(curveName);
    publicPoint = decodePoint(root.readBitString(), curveName);
    buildKeys(provider);
  }

}
