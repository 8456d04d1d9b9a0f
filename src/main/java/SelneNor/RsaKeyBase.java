/*
 * Holds RSA key parts in protected BigInteger fields and turns them into JCA key objects in
 * loadKeys. loadKeys requires a modulus and at least one exponent, then builds a public key from
 * the modulus and public exponent. The private key is built in CRT form when the primes and public
 * exponent are present, with any missing CRT values derived first; otherwise it is built from
 * modulus and private exponent alone. getKeySize reports the modulus bit length.
 */
package SelneNor;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

abstract class RsaKeyBase extends KeyBase {

    protected BigInteger modulus         = null;
    protected BigInteger publicExponent  = null;
    protected BigInteger privateExponent = null;
    protected BigInteger prime1          = null;
    protected BigInteger prime2          = null;
    protected BigInteger exponent1       = null;
    protected BigInteger exponent2       = null;
    protected BigInteger coefficient     = null;

    protected RsaKeyBase() {
        keyType = 1;
    }

    protected void loadKeys(String providerName) throws EncodingException {

        if (modulus == null)
            throw new EncodingException(280, "RSA key data contained no modulus.");

        if ((publicExponent == null) && (privateExponent == null))
            throw new EncodingException(280, "RSA key data contained no public or private values.");

        try {
            KeyFactory factory = getKeyFactory("RSA", providerName);

            // Create the public key.
            if (publicExponent != null)
                publicKey = factory.generatePublic(new RSAPublicKeySpec(modulus,publicExponent));

            // Create the private key.
            if (privateExponent != null) {
                // CRT form needs the public exponent and both primes; if any of them is null, the
                // private key falls back to the plain modulus/exponent spec below.
                if ((publicExponent != null) && (prime1 != null) && (prime2 != null)) {

                    // Calculate the values needed for CRT.

                    if (exponent1 == null)
                        exponent1 = privateExponent.mod(prime1.subtract(BigInteger.ONE));

                    // Missing CRT exponents are derived from d and the primes. With p=61, q=53 and
                    // d=2753, dP = 2753 mod 60 = 53 and dQ = 2753 mod 52 = 49.
                    if (exponent2 == null)
                        exponent2 = privateExponent.mod(prime2.subtract(BigInteger.ONE));

                    // The coefficient is q inverted mod p; for q=53 and p=61 it is 38, since 53×38
                    // = 2014 = 33×61 + 1. modInverse throws when no inverse exists.
                    if (coefficient == null)
                        coefficient = prime2.modInverse(prime1);

                    privateKey = factory.generatePrivate(
                            new RSAPrivateCrtKeySpec(modulus,publicExponent,privateExponent,prime1,prime2,exponent1,exponent2,coefficient));
                }
                else {
                    privateKey = factory.generatePrivate(new RSAPrivateKeySpec(modulus,privateExponent));
                }
            }
        }
        catch (Exception e) {
            // Any exception from the factory or the CRT arithmetic ends up as the same code 280,
            // and the original cause is not attached.
            throw new EncodingException(280, "Could not validate RSA key data.");
        }
    }

    @Override
    public int getKeySize() {
        // Returns 0 until a modulus is set; a modulus of 3233 gives 12.
        return (modulus != null) ? modulus.bitLength() : 0;
    }

} // end RsaKeyBase
