package SelneNor;

class PageWindow {
   public CharCursor ref;
   public short start;
   public short count;

   public PageWindow() {
   }

   public PageWindow(CursorSpan span) {
      this.ref = span.getCursor();
      this.start = span.getStart();
      this.count = span.getCount();
   }

   public PageWindow copy() {
      PageWindow copy = new PageWindow();
      copy.start = this.start;
      copy.count = this.count;
      copy.ref = this.ref.duplicate();
      return copy;
   }
}
