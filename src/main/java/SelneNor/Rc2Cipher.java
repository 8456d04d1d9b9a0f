/*
 * Encrypts data with RC2 in CBC mode with PKCS5 padding, using the given key, IV and effective key
 * bits; mode 1 is Cipher.ENCRYPT_MODE.
 */
package SelneNor;

import javax.crypto.Cipher;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Rc2Cipher
{
  public static byte[] encrypt(byte[] data, byte[] key, byte[] iv, int effectiveKeyBits)
    throws Exception
  {
    SecretKeySpec keySpec = new SecretKeySpec(key, "RC2");
    Cipher cipher = Cipher.getInstance("RC2/CBC/PKCS5Padding");
    cipher.init(1, keySpec, new RC2ParameterSpec(effectiveKeyBits, iv));
    return cipher.doFinal(data);
  }
}
