package SelneNor;

class RecordSerializer extends BaseAttributeSet {
   ReservedAsnChoice   reserved = new ReservedAsnChoice();
   DetailCodec         detailCodec = new DetailCodec();

   public RecordSerializer() {
      tag = 48;
   }

   @Override
   public void writeRecord(ContentBuffer buffer) throws EncodingException {
      ContentBuffer temp = new ContentBuffer();
      reserved.writeRecord(temp);
      detailCodec.writeRecord(temp);
      temp.wrapWithTag(tag);
      buffer.append(temp.getData(), temp.getOffset(), temp.getLength(), temp.getFlags());
   }

   @Override
   public void readRecord(ContentBuffer buffer) throws EncodingException {
      ContentBuffer temp = buffer.readNested();
      readTag(temp);
      reserved.readRecord(temp);
      detailCodec.readRecord(temp);
      temp.endNested();
   }
}
