/*
 * Base for DSA keys that builds Java security key objects from BigInteger parameters in protected
 * fields. initKeyPair needs prime, subPrime, generator and at least one of the public or private
 * values set; it derives a missing public value, then creates publicKey and privateKey through a
 * KeyFactory for the named provider.
 */
package SelneNor;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

abstract class DsaKeyBase extends KeyBase {
 
    protected BigInteger privateValue = null;
    protected BigInteger prime = null;
    protected BigInteger subPrime = null;
    protected BigInteger generator = null;
  
    protected BigInteger publicValue = null;
    
    protected DsaKeyBase() {
   
    keyType = 2;
 }

 protected void initKeyPair(String providerName) {
  if (prime != null && subPrime != null && generator != null) {
   // We should at least have a public or a private value
   if (this.publicValue == null && this.privateValue == null) {
    throw new EncodingException(280, "DSA key data contained no public or private values.");
   } else {

    // Derive the public value from the private one
    if (this.publicValue == null) {      
     // Public value is generator to the power of the private value modulo prime, e.g. generator 2,
     // private 3, prime 11 gives 8.
     this.publicValue = generator.modPow(privateValue, prime);
    }

    try {     
     KeyFactory kf = getKeyFactory("DSA", providerName);     
     if (this.publicValue != null) {
      this.publicKey = kf.generatePublic(new DSAPublicKeySpec(this.publicValue, this.prime, this.subPrime, this.generator));
     }
     if (this.privateValue != null) {
      this.privateKey = kf.generatePrivate(new DSAPrivateKeySpec(this.privateValue, this.prime, this.subPrime, this.generator));
     }
     
    } catch (Exception e) {     
     // Any KeyFactory lookup or key generation failure surfaces as error 280.
     throw new EncodingException(280, "Could not validate DSA key data.");
    }
   }
  } else {
   throw new EncodingException(280, "DSA key data is missing one or more parameters.");
  }
 }

 @Override
 public int getKeySize() {
  // Key size is the prime's bit length, or 0 before a prime is set.
  return (prime != null ? prime.bitLength() : 0);
 }
}
