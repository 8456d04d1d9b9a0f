/*
 * Keeps a selected slot index over an entries array; setIndex re-initializes entries when the slot
 * fails validation, then stores it regardless.
 */
package SelneNor;

public abstract class BoundedSlots {
   protected int              index   = 0;
   protected KeySizeRange[] entries;

   public void setIndex(int slot) throws OAuthException {
      if(!RandomSource.isValid(this.entries,slot)) {
         RandomSource.initialize(this.entries);
      }
      this.index = slot;
   }
}
