/*
 * Encodes three parts as one element with tag 48, writing them in order into a body that is then
 * wrapped; decoding reads them back in the same order.
 */
package SelneNor;

class ThreePartCodec extends BaseSequenceParser {
   CodecPart first = new CodecPart();
   CodecPart second = new CodecPart();
   CodecPart third = new CodecPart();

   public ThreePartCodec() {
      tag = 48;
   }

   @Override
   public void encode(ByteWriter writer) throws EncodingException {
      ByteWriter body = new ByteWriter();
      this.first.writeTo(body);
      this.second.writeTo(body);
      this.third.writeTo(body);
      body.wrap(this.tag);
      writer.write(body.toByteArray());
   }

   // Each part is read only if the one before it was read completely.
   @Override
   protected int decodeContent(byte[] data, int offset) {
      // On an incomplete part the position reached so far is returned and finishDecode is skipped;
      // it runs only from the third part's end once all three are complete.
      int position = this.first.decode(data, offset);
      if (!this.first.complete) {
         return position;
      } else {
         position = this.second.decode(data, position);
         if (!this.second.complete) {
            return position;
         } else {
            position = this.third.decode(data, position);
            if (!this.third.complete) {
               return position;
            } else {
               return this.finishDecode(data, position);
            }
         }
      }
   }
}
