package SelneNor;

/**
 * A shrouded key bag: EncryptedPrivateKeyInfo, SEQUENCE { encryptionAlgorithm AlgorithmIdentifier, encryptedData OCTET STRING }.
 */
class KeyBagCodec extends RecordCodec {
}
