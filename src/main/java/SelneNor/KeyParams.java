package SelneNor;

/**
 * The numbers of an RSA key as unsigned big-endian bytes (any may be missing): modulus n, public
 * exponent e, private exponent d, primes p and q and the CRT coefficient (q^-1 mod p).
 */
class KeyParams
{
  public byte[] modulus;
  public byte[] publicExponent;
  public byte[] privateExponent;
  public byte[] prime1;
  public byte[] prime2;
  public byte[] coefficient;
}
