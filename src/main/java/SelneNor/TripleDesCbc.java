package SelneNor;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Utility class for encrypting using triple DES CBC encryption. 
 */
public class TripleDesCbc 
{
	/**
	 * Encrypt the input using triple DES CBC encryption with the given key and initialization vector. 
	 * The IV must be generated elsewhere.
	 * @param input The data to encrypt
	 * @param key The 24-byte encryption key
	 * @param iv The 8-byte initialization vector
	 * @return The encrypted output
	 * @throws Exception On a low-level cipher error
	 */
	public static byte[] encryptTripleDesCbc(byte[] input, byte[] key, byte[] iv) throws Exception 
	{
		SecretKeySpec keySpec = new SecretKeySpec(key, "DESede"); 
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		// The IV must be 8 bytes, the DESede block size, or init throws.
		cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
		// PKCS5 padding always adds 1 to 8 bytes. For example, 20 input bytes give 24 output
		// bytes, and 16 input bytes also give 24.
		byte[] result = cipher.doFinal(input);
		
		return result;
	}	
}
