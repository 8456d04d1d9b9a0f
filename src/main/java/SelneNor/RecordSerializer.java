/*
 * Encodes and decodes a record tagged 48 whose body holds a ReservedAsnChoice followed by a
 * DetailCodec.
 */
package SelneNor;

class RecordSerializer extends BaseMessage {
   ReservedAsnChoice   reserved = new ReservedAsnChoice();
   DetailCodec         detailCodec = new DetailCodec();

   public RecordSerializer() {
      tag = 48;
   }

   @Override
   public void writeTo(DataStream buffer) throws EncodingException {
      DataStream temp = new DataStream();
      // readFrom reads the members in this same order, so the two methods must change together.
      reserved.writeRecord(temp);
      detailCodec.writeRecord(temp);
      temp.setTag(tag);
      buffer.write(temp.getData(), temp.getOffset(), temp.getLength(), temp.getFlags());
   }

   @Override
   public void readFrom(DataStream buffer) throws EncodingException {
      DataStream temp = buffer.readNested();
      readTag(temp);
      reserved.readRecord(temp);
      detailCodec.readRecord(temp);
      temp.close();
   }
}
