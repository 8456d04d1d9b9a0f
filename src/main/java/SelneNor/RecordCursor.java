/*
 * Link in a singly linked chain. With a WindowBuffer, index is a record offset whose stored int
 * holds the next offset; without a store, the link is held in the next field.
 */
package SelneNor;

class RecordCursor
{
   private WindowBuffer store;
   public int index;
   private RecordCursor next;

   public RecordCursor(WindowBuffer store, int ofs)
   {
      this.store = store;
      this.index = ofs;
   }

   public RecordCursor()
   {
      index = -1;
   }

   public RecordCursor advance()
   {
      if (store == null)
         return next;
      long n = store.readInt(index);
      // A stored link of 0 marks the end of the chain, so offset 0 can never be a link target;
      // setLink writes 0 for null.
      if (n == 0)
         return null;
      return new RecordCursor(store, (int) n);
   }

   public void setLink(RecordCursor n)
   {
      if (store == null)
         next = n;
      else
         store.writeInt(index, n == null ? 0 : n.index);
   }

   public static Pointer toRecordRef(RecordCursor od)
   {
      return new Pointer(od.store, od.index);
   }

}
