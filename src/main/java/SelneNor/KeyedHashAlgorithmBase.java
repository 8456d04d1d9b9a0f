package SelneNor;

/**
 * Base for keyed digests that holds a key, which getKey and setKey copy on the way out and in.
 * create rejects every algorithm name, including the one getDefault passes.
 */
public abstract class KeyedHashAlgorithmBase
extends Digest {
    protected byte[] key = new byte[0];

    public static Digest getDefault()
    throws OAuthException {
        return KeyedHashAlgorithmBase.create("KeyedHashAlgorithm");
    }

    public static Digest create(String algName)
    throws OAuthException {
        throw new OAuthException("Keyed hash algorithm " + algName + " is not supported.");
    }

    public byte[] getKey() {
        return this.key.clone();
    }

    public void setKey(byte[] key)
    throws OAuthException {
        this.key = key.clone();
    }
}
