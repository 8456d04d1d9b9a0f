/*
 * Derives an encryption key, an authentication key and a two-byte IV from one PasswordKeyDeriver
 * run over password and salt with 1000 iterations. The last password, salt and key length are
 * kept, so derive recomputes only when one of them changes, and deriveKeyWithNewSalt can reuse the
 * stored salt when caching is on.
 */
package SelneNor;

class CryptoKeyDerivation
{
    byte[] encryptionKey = null;
    byte[] authKey = null;
    byte[] iv = null;
    /**
     * Holds the key length of the last derivation, not an iteration count; derive compares against
     * it.
     */
    int iterations = 0;

    byte[] salt = new byte[0];
    byte[] password = new byte[0];

    boolean cachingEnabled = false;

    public CryptoKeyDerivation ()
    { }

    public void setCaching (boolean cachingEnabled)
    {
        this.cachingEnabled = cachingEnabled;
    }

    public byte[] getEncryptionKey()
    {
        return encryptionKey;
    }

    public byte[] getAuthKey()
    {
        return authKey;
    }

    public byte[] getIv()
    {
        return iv;
    }

    public byte[] getSalt()
    {
        return salt;
    }

    public void derive (byte[] password, byte[] salt, AesKeyStrength strength) throws OAuthException
    {
        if (! StringUtils2.areEqual(password, this.password) || ! StringUtils2.areEqual(salt, this.salt) ||
            iterations != strength.getKeyLength())
        {
            PasswordKeyDeriver secretSkip = new PasswordKeyDeriver (password, salt, 1000);
            int keyLength = strength.getKeyLength();
            // Splits 2 + 2*keyLength bytes into key, auth key and IV; with keyLength 32, 66 bytes
            // give key [0,32), auth key [32,64) and IV [64,66).
            byte[] bytes = secretSkip.deriveBytes(2 + 2 * keyLength);

            encryptionKey = new byte[keyLength];
            authKey = new byte[keyLength];
            iv = new byte[2];
            System.arraycopy (bytes, 0, encryptionKey, 0, keyLength);
            System.arraycopy (bytes, keyLength, authKey, 0, keyLength);
            System.arraycopy (bytes, keyLength * 2, iv, 0, 2);

            this.password = password;
            this.salt = salt;
            iterations = strength.getKeyLength();
        }
    }

    public void deriveKeyWithNewSalt (byte[] password, AesKeyStrength strength)
            throws Exception
    {
        byte[] salt = null;
        if (cachingEnabled && this.salt.length == strength.getIvLength())
        {
            salt = this.salt;
        }
        else
        {
            salt = RandomSource.generate (strength.getIvLength());
        }

        derive (password, salt, strength);
    }
}
