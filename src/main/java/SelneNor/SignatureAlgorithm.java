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
        return getInstance("DSA");
    }

    public abstract byte[] sign(byte[] data) throws DigestException;
    public abstract boolean verify(byte[] data, byte[] signature) throws DigestException;
    public abstract void setKey(CryptoKey key) throws DigestException;
    public abstract CryptoKey getKey(boolean pubPart) throws DigestException;

    /*
    * Get instance of the specified digital signature scheme
    **/
    public static AsymmetricAlgorithm getInstance(String name) throws DigestException
    {
        if (name.equals("DSA"))
        {
            return new DsaSignature();
        }
        else throw new DigestException("DSA implementation " + name + " is not supported.");
    }
}
