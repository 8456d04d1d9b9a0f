/*
 * Maps an AES strength level to key and IV sizes in bytes: 1 gives 16 and 8, 2 gives 24 and 12, 3
 * gives 32 and 16, and any other level throws IOException.
 */
package SelneNor;

import java.io.IOException;

class AesKeyStrength {
   private int keyLength = 0;
   private int ivLength = 0;

   public int getKeyLength() {
      return this.keyLength;
   }

   public int getIvLength() {
      return this.ivLength;
   }

   public AesKeyStrength(int strength) throws IOException {
      if(strength == 3) {
         this.keyLength = 32;
      } else if(strength == 2) {
         this.keyLength = 24;
      } else {
         if(strength != 1) {
            throw new IOException("Unknown level of AES encryption strength.");
         }

         this.keyLength = 16;
      }

      this.ivLength = this.keyLength / 2;
   }
}
