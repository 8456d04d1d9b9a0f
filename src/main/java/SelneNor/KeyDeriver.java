/*
 * Derives key material of a requested length from a password and salt by iterated hashing with a
 * configurable digest, MD5 by default. The three public methods differ only in the byte that fills
 * the 64-byte diversifier. deriveBlocks pads the salt and the UTF-16 password to 64-byte
 * multiples, makes one digest per output block and alters the input between blocks. Set the
 * password, salt and algorithm before deriving.
 */
package SelneNor;

public class KeyDeriver {
   private static final int BLOCK_SIZE = 64;
   private String digestAlgorithm;
   private String password;
   private byte[] salt;

   public KeyDeriver() {
      this.digestAlgorithm = "MD5";
      this.password = "";
      this.salt = new byte[0];
   }

   public String getDigestAlgorithm() {
      return this.digestAlgorithm;
   }

   public void setDigestAlgorithm(String digestAlgorithm) {
      this.digestAlgorithm = digestAlgorithm;
   }

   public String getPassword() {
      return this.password;
   }

   public void setPassword(String password) {
      this.password = password;
   }

   public byte[] getSalt() {
      return this.salt;
   }

   public void setSalt(byte[] salt) {
      this.salt = salt;
   }

   /**
    * Only the diversifier byte separates this from the fill-2 and fill-3 variants.
    */
   public byte[] deriveKeyFill1(int iterations, int length) throws Exception {
      byte[] diversifier = new byte[64];

      for(int i = 0; i < 64; ++i) {
         diversifier[i] = 1;
      }

      return this.deriveBlocks(iterations, diversifier, length);
   }

   public byte[] deriveKeyFill2(int iterations, int length) throws Exception {
      byte[] diversifier = new byte[64];

      for(int i = 0; i < 64; ++i) {
         diversifier[i] = 2;
      }

      return this.deriveBlocks(iterations, diversifier, length);
   }

   public byte[] deriveKeyFill3(int iterations, int length) throws Exception {
      byte[] diversifier = new byte[64];

      for(int i = 0; i < 64; ++i) {
         diversifier[i] = 3;
      }

      return this.deriveBlocks(iterations, diversifier, length);
   }

   // Iterated-hash key derivation: hashes the diversifier with the padded salt and
   // password, then adds each hash (plus one) into the input blocks for the next round.
   private byte[] deriveBlocks(int iterations, byte[] diversifier, int length) throws Exception {
      Digest digest = Digest.create(this.digestAlgorithm);
      int digestLength = digest.getBufferedCount() / 8;
      Object unusedSalt = null;
      byte[] saltInput;
      if(this.salt != null && this.salt.length != 0) {
         // Salt is repeated cyclically up to the next multiple of 64 bytes: a 20-byte salt becomes
         // three full copies plus its first 4 bytes; a null or empty salt adds nothing.
         saltInput = new byte[64 * (int)Math.ceil((double)this.salt.length / 64.0D)];

         for(int i = 0; i < saltInput.length; ++i) {
            saltInput[i] = this.salt[i % this.salt.length];
         }
      } else {
         saltInput = EmptyArrays.BYTES;
      }

      Object unusedPassword = null;
      byte[] passwordBytes = this.encodePasswordUtf16();
      byte[] passwordInput;
      // Password bytes are padded the same way: "abc" is 8 bytes with its terminator and is
      // repeated 8 times to fill 64.
      if(passwordBytes != null && passwordBytes.length != 0) {
         passwordInput = new byte[64 * (int)Math.ceil((double)passwordBytes.length / 64.0D)];

         for(int i = 0; i < passwordInput.length; ++i) {
            passwordInput[i] = passwordBytes[i % passwordBytes.length];
         }
      } else {
         passwordInput = EmptyArrays.BYTES;
      }

      ByteArrayBuilder inputBuilder = new ByteArrayBuilder();
      inputBuilder.append(saltInput);
      inputBuilder.append(passwordInput);
      byte[] input = inputBuilder.toByteArray();
      // With a 16-byte digest and length 24, blockCount is 2 and the 32 bytes produced are cut to
      // 24 at the end; length 0 yields an empty array.
      int blockCount = (int)Math.ceil((double)length / (double)digestLength);
      byte[] result = EmptyArrays.BYTES;

      for(int block = 0; block < blockCount; ++block) {
         digest.reset();
         digest.transform(diversifier, 0, diversifier.length, diversifier, 0);
         digest.doFinal(input, 0, input.length);
         byte[] hash = RandomSource.finish(digest);

         // The first hash is rehashed iterations minus 1 more times; an iterations value of 1 or
         // less keeps it as is.
         for(int round = 1; round < iterations; ++round) {
            digest.reset();
            hash = digest.digest(hash);
         }

         byte[] hashBlock = new byte[64];

         for(int i = 0; i < hashBlock.length; ++i) {
            hashBlock[i] = hash[i % hash.length];
         }

         for(int chunk = 0; chunk < input.length / 64; ++chunk) {
            int carry = 1;

            // Each 64-byte chunk becomes chunk + hashBlock + 1 as a big-endian number, with the
            // carry starting at 1 and overflow past the top byte dropped: 0xFF + 0x01 + 1 stores
            // 0x01 and carries 1. An empty input has no chunks and stays the same.
            for(int i = 63; i >= 0; --i) {
               carry += (input[chunk * 64 + i] & 255) + (hashBlock[i] & 255);
               input[chunk * 64 + i] = (byte)carry;
               carry >>= 8;
            }
         }

         byte[] previous = StringUtils2.copyOf(result);
         result = new byte[previous.length + hash.length];
         System.arraycopy(previous, 0, result, 0, previous.length);
         System.arraycopy(hash, 0, result, previous.length, hash.length);
      }

      ByteArrayBuilder outputBuilder = new ByteArrayBuilder();
      outputBuilder.append(result);
      return outputBuilder.copyRange(0, length);
   }

   // Big-endian UTF-16 password followed by a two-byte zero terminator.
   private byte[] encodePasswordUtf16() throws Exception {
      // An empty password gives an empty array, with no terminator.
      if(this.password.length() == 0) {
         return EmptyArrays.BYTES;
      } else {
         byte[] encoded = new byte[2 * (this.password.length() + 1)];
         byte[] chars = this.password.getBytes("UTF-16BE");
         System.arraycopy(chars, 0, encoded, 0, chars.length);
         return encoded;
      }
   }
}
