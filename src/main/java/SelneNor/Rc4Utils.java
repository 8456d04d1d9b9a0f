/*
 * Decrypts a whole byte array in one call with the standard RC4 cipher under the given raw key;
 * any provider or key error propagates to the caller.
 */
package SelneNor;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Rc4Utils {

   public static byte[] decrypt(final byte[] data,final byte[] key) throws Exception {
      byte[] result;

      SecretKeySpec keySpec = new SecretKeySpec(key,"RC4");
      Cipher cipher = Cipher.getInstance("RC4");

      cipher.init(Cipher.DECRYPT_MODE,keySpec);
      result = cipher.doFinal(data);

      return result;
   }
}
