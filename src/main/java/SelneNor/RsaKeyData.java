/*
 * Holds the components of one RSA key and turns them into platform key objects. Subclasses fill
 * the protected fields and then call buildKeys. buildKeys checks that enough components are
 * present and generates publicKey, privateKey or both through a KeyFactory for the given provider.
 * Where it can, it derives missing CRT values.
 */
package SelneNor;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * RSA key components from which the public and private keys are built.
 */

abstract class RsaKeyData extends KeyBase
{
    /**
     * Every component starts as null, so buildKeys can tell supplied values from absent ones.
     */
    protected RsaKeyData()
    {
        modulus         = null;
        publicExponent  = null;
        privateExponent = null;
        prime1          = null;
        prime2          = null;
        exponent1       = null;
        exponent2       = null;
        coefficient     = null;

        keyType = 1;
    }

    protected void buildKeys(String provider)
            throws EncodingException {
        // The modulus is required for either key, and at least one exponent must also be set.
        if (modulus == null) {
            throw new EncodingException(280,
                                     "RSA key data contained no modulus.");
        }

        if ((publicExponent == null) && (privateExponent == null)) {
            throw new EncodingException(280,
                                     "RSA key data contained no public or private values.");
        }

        try {
            KeyFactory keyFactory = getKeyFactory("RSA", provider);

            if (publicExponent != null) {
                publicKey = keyFactory
                        .generatePublic(new RSAPublicKeySpec(modulus,
                                publicExponent));
            }

            // The CRT form needs e, p and q, and derived values fill only the gaps, keeping any
            // supplied values. For example, p=61, q=53, d=2753 give exponent1 = 2753 mod 60 = 53
            // and exponent2 = 2753 mod 52 = 49. They give coefficient 38, because 53*38 = 2014 =
            // 33*61 + 1.
            if (privateExponent != null) {
                // Check if all the CRT params are present:
                if ((publicExponent != null) && (prime1 != null)
                        && (prime2 != null)) {
                    if (exponent1 == null)
                        exponent1 = privateExponent
                                .mod(prime1.subtract(BigInteger.ONE));
                    if (exponent2 == null)
                        exponent2 = privateExponent
                                .mod(prime2.subtract(BigInteger.ONE));
                    if (coefficient == null)
                        coefficient = prime2.modInverse(prime1);

                    privateKey = keyFactory
                            .generatePrivate(new RSAPrivateCrtKeySpec(
                                    modulus, publicExponent, privateExponent,
                                    prime1, prime2, exponent1, exponent2,
                                    coefficient));
                } else {
                    // Without e, p or q, the private key is built from the modulus and d alone.
                    privateKey = keyFactory
                            .generatePrivate(new RSAPrivateKeySpec(modulus,
                                    privateExponent));
                }
            }
        } catch (Exception e) {
            // Any failure becomes error 280 without the original cause, including modInverse on
            // primes that are not coprime or a spec the factory rejects.
            throw new EncodingException(280,
                                     "Could not validate RSA key data.");
        }
    }

    protected BigInteger modulus;           // n
    protected BigInteger publicExponent;    // e
    protected BigInteger privateExponent;   // d
    protected BigInteger prime1;            // p
    protected BigInteger prime2;            // q
    protected BigInteger exponent1;         // d mod (p-1)
    protected BigInteger exponent2;         // d mod (q-1)
    protected BigInteger coefficient;       // (inverse of q) mod p
}
