/*
 * Encodes four sub-elements in a fixed order into a scratch writer, wraps that under this codec's
 * tag and copies it out; decoding reads them back in the same order, each starting at the offset
 * the previous one returned.
 */
package SelneNor;

class CompositeCodec2 extends BaseSequenceParser{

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
   protected int decodeContent(byte[] raw, int offset)
   {
      // The first part whose decoded flag stays false stops decoding, and the offset it returned
      // is passed back.
      int num = hc.decode(raw, offset);
      if(!(hc.decoded))
         return num;

      num = bc.decode(raw, num);
      if(!(bc.decoded))
         return num;

      num = tc.decode(raw, num);
      if(!(tc.decoded))
         return num;

      num = qc.decode(raw, num);
      if(!(qc.decoded))
         return num;

      // Pass the remaining data on.
      return finishDecode(raw, num);
   }

}
