package SelneNor;

/**
 * Base of the readers of password-protected keys: the symmetric algorithm named in the key data,
 * and the key data decrypted with a key and IV derived from the password (PasswordKeyDerivation).
 */
abstract class KeyReaderBase
{
  protected QbSessionBase cipher = null;
  protected byte[] keyData = null;

  /** The decrypted key data, or null when the key was not encrypted. */
  public byte[] getKeyData()
  {
    return keyData == null ? null : keyData.clone();
  }

  /** The symmetric algorithm of the given name from the current crypto provider. */
  protected QbSessionBase getCipher(String algorithm)
  {
    try {
      return CryptoProvider.getDefault().getSymmetricAlgorithm(algorithm);
    } catch (OAuthException e) {
      throw new EncodingException(280, "Unsupported key encryption algorithm \"" + algorithm + "\".");
    }
  }

  /** Decrypts the data with the cipher, keyed from the password. */
  protected void decrypt(byte[] data, String password, String algorithm)
  {
    if (cipher == null)
      cipher = getCipher(algorithm);
    try {
      byte[] key = new byte[cipher.getKey().length];
      byte[] iv = new byte[cipher.getIv().length];
      PasswordKeyDerivation derivation = new PasswordKeyDerivation();
      derivation.setPassword(password);
      derivation.deriveKeys(key, iv);
      keyData = cipher.createDecryptor(key, iv).doFinal(data, 0, data.length);
    } catch (Exception e) {
      throw new EncodingException(280, "Error decoding key: password was incorrect.");
    }
  }
}
