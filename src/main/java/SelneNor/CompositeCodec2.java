package SelneNor;

class CompositeCodec2 extends BaseEncoder{

   EmptyBase hc = new EmptyBase();
   IdentifierElement bc = new IdentifierElement();
   ContentElement tc = new ContentElement();
   TrailerElement qc = new TrailerElement();

   public CompositeCodec2()
   {
      tag = 48;
   }

   @Override
   public void encode(ByteWriter buf) throws EncodingException
   {
      ByteWriter tmp = new ByteWriter();
      hc.encode(tmp);
      bc.encode(tmp);
      tc.encode(tmp);
      qc.encode(tmp);
      tmp.wrap(tag);
      buf.write(tmp.toByteArray());
   }

   @Override
   protected int decodeAt(byte[] raw, int offset)
   {
      int num = hc.decode(raw, offset);
      if(!(hc.present))
         return num;

      num = bc.decode(raw, num);
      if(!(bc.present))
         return num;

      num = tc.decode(raw, num);
      if(!(tc.present))
         return num;

      num = qc.decode(raw, num);
      if(!(qc.present))
         return num;

      // Pass the remaining data on.
      return decodeNext(raw, num);
   }

}
