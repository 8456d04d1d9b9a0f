/*
 * Converts the raw byte arrays of decoded RSA key parameters into the BigInteger fields inherited
 * from RsaKeyBase, then calls loadKeys with the given key type.
 */
package SelneNor;

import java.math.BigInteger;

class PkcsKeyLoader extends RsaKeyBase {
    
    /**
     * Builds the key from decoded key parameters.
     */
    public PkcsKeyLoader(KeyParams params, String keyType) {
        // Each array is read as an unsigned big-endian magnitude (signum 1), so a leading 0xFF
        // byte still gives a positive number; a null or empty array leaves that field untouched.
        try{
            if (params.modulus != null && params.modulus.length > 0) {
              modulus = new BigInteger(1, params.modulus);
            }
            if (params.publicExponent != null && params.publicExponent.length > 0) {
              publicExponent = new BigInteger(1, params.publicExponent);
            }
            if (params.privateExponent != null && params.privateExponent.length > 0) {
              privateExponent = new BigInteger(1, params.privateExponent);
            }
            if (params.prime1 != null && params.prime1.length > 0) {
              prime1 = new BigInteger(1, params.prime1);
            }            
            if (params.prime2 != null && params.prime2.length > 0) {
              prime2 = new BigInteger(1, params.prime2);
            }            
            if (params.coefficient != null && params.coefficient.length > 0) {
              coefficient = new BigInteger(1, params.coefficient);
            }
        }catch(Exception e) {
            // Any exception here, including one from a null params, is reported as error 280 about
            // an incorrect password.
            throw new EncodingException(
                    280,
                    "Error decoding key: password was incorrect.");
        }        
        // Runs only after every parameter that is present has been converted.
        loadKeys(keyType);
    }    
}
