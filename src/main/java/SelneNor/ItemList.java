/*
 * Holds a start index and two entry arrays, main and extra, and exposes their sizes and
 * bounds-checked reads by position.
 */
package SelneNor;

class ItemList {
   private ItemEntry[] items;
   private ItemEntry[] extraItems;
   private int startIndex;
   private int count;

   /**
    * The arrays are kept as passed, not copied; a null array makes its count and get methods fail
    * with NullPointerException.
    */
   public ItemList(int startIndex, ItemEntry[] items, ItemEntry[] extraItems) {
      this.items = items;
      this.extraItems = extraItems;
      this.startIndex = startIndex;
   }

   public int getStartIndex() {
      return this.startIndex;
   }

   public int getExtraCount() {
      return this.extraItems.length;
   }

   public int getItemCount() {
      return this.items.length;
   }

   public ItemEntry getExtraItem(int index) throws EncodingException {
      // Valid indexes run from 0 to count minus 1; anything else, including -1, throws
      // EncodingException with code 3.
      if(index > -1 && index < this.getExtraCount()) {
         return this.extraItems[index];
      } else {
         throw new EncodingException(3, Messages.format("The index \'{0}\' is out of range.", Integer.valueOf(index)));
      }
   }

   public ItemEntry getItem(int index) throws EncodingException {
      if(index > -1 && index < this.getItemCount()) {
         return this.items[index];
      } else {
         throw new EncodingException(3, Messages.format("The index \'{0}\' is out of range.", Integer.valueOf(index)));
      }
   }
}
