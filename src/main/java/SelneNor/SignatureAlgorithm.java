package SelneNor;

/*
 * Base class for any digital signature algorithm.  Abstract method to 
 * generate and verify signatures, and static method to get an instance.
 **/
public abstract class SignatureAlgorithm extends AsymmetricAlgorithm
{
    /**
    * Return the default algorithm for digital signatures in this system
    **/
    public static AsymmetricAlgorithm getDefaultInstance() throws Exception
    {
        // Same as getInstance("DSA").
        return getInstance("DSA");
    }

    public abstract byte[] sign(byte[] data) throws OAuthException;
    public abstract boolean verify(byte[] data, byte[] signature) throws OAuthException;
    public abstract void setKey(CryptoKey key) throws OAuthException;
    public abstract CryptoKey getKey(boolean pubPart) throws OAuthException;

    /*
    * Get instance of the specified digital signature scheme
    **/
    public static AsymmetricAlgorithm getInstance(String name) throws OAuthException
    {
        // Only the exact, case-sensitive name "DSA" is accepted. Any other name throws
        // OAuthException, and a null name throws NullPointerException.
        if (name.equals("DSA"))
        {
            return new DsaAlgorithm();
        }
        else throw new OAuthException("DSA implementation " + name + " is not supported.");
    }
}
