/*
 * Holds a list of content info entries and encodes it as one nested element with tag 48, writing
 * each entry into the body in list order. Decoding reads one nested element and rebuilds the list
 * from it.
 */
package SelneNor;

import java.util.Vector;

class ContentInfoList extends BaseMessage {
   Vector infos = new Vector();

   public ContentInfoList() {
      tag = 48;
   }

   public void addInfo(ContentInfo2 info) {
      this.infos.add(info);
   }

   @Override
   public void writeTo(DataStream out) throws EncodingException {
      DataStream body = new DataStream();

      // The raw Vector accepts any object, so each element is checked before it is written and a
      // foreign type fails with error 222; an empty list writes a body with no entries.
      for(int i = 0; i < this.infos.size(); ++i) {
         if (!(this.infos.get(i) instanceof ContentInfo2)) {
            throw new EncodingException(222, "Type validation error in ContentInfos.");
         }

         ((ContentInfo2)this.infos.get(i)).writeTo(body);
      }

      body.setTag(tag);
      out.write(body.getData(), body.getOffset(), body.getLength(), body.getFlags());
   }

   @Override
   public void readFrom(DataStream in) throws EncodingException {
      DataStream child = in.readNested();
      this.readHeader(child);
      // Decoding replaces any entries added earlier instead of appending to them.
      this.infos = new Vector();

      while(!child.atEnd()) {
         ContentInfo2 info = new ContentInfo2();
         info.readFrom(child);
         this.infos.add(info);
      }

      // Reading stops only when the nested stream reports its end, so every entry in the element
      // is consumed before the child is closed.
      child.close();
   }
}
