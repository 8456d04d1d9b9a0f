/*
 * Reads four key numbers in a fixed order, each blob as an unsigned big integer, then initialises
 * the key pair with the password.
 */
package SelneNor;

import java.math.BigInteger;

class PasswordKeyParams extends DsaKeyBase {
   public PasswordKeyParams(ByteCompressor reader, String password) {
      // Any exception while reading becomes error 280 with a wrong-password message, and
      // initKeyPair is then not reached.
      try {
         this.prime = new BigInteger(1, reader.readBlob());
         this.subPrime = new BigInteger(1, reader.readBlob());
         this.generator = new BigInteger(1, reader.readBlob());
         this.publicValue = new BigInteger(1, reader.readBlob());
      } catch (Exception e) {
         throw new EncodingException(280, "Error decoding key: password was incorrect.");
      }

      this.initKeyPair(password);
   }
}
