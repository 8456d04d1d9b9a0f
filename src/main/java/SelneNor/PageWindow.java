/*
 * Records a cursor, start and count taken from a character pointer; copy duplicates the cursor
 * through its own copy method.
 */
package SelneNor;

class PageWindow {
   public Pointer ref;
   public short start;
   public short count;

   public PageWindow() {
   }

   public PageWindow(CharPointer span) {
      this.ref = span.getCursor();
      this.start = span.getStart();
      this.count = span.getCount();
   }

   /**
    * The ref must be set first, since a window built with the empty constructor has a null ref.
    */
   public PageWindow copy() {
      PageWindow copy = new PageWindow();
      copy.start = this.start;
      copy.count = this.count;
      copy.ref = this.ref.copy();
      return copy;
   }
}
