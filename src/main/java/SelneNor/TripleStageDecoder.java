/*
 * Reads a payload made of three sub-decoders, one after another, and writes it back out. Decoding
 * feeds the input to each stage in turn and stops at the first incomplete stage, returning the
 * position reached. finishDecode runs only after all three stages report complete. Encoding writes
 * the stages into a temporary writer, wraps the result at bufferSize and copies it to the output.
 */
package SelneNor;

class TripleStageDecoder extends BaseSequenceParser {

   FirstStageDecoder  firstStage;
   SecondStageDecoder secondStage;
   ThirdStageDecoder  thirdStage;

   public TripleStageDecoder() {
      this.firstStage  = new FirstStageDecoder();
      this.secondStage = new SecondStageDecoder();
      this.thirdStage  = new ThirdStageDecoder();
      // This width is passed to wrap when the combined stage output is encoded.
      this.bufferSize  = 48;
   }

   @Override
   public void encode(ByteWriter output) throws EncodingException {
      ByteWriter tempOutput = new ByteWriter();

      this.firstStage.writeTo(tempOutput);
      this.secondStage.writeTo(tempOutput);
      this.thirdStage.writeTo(tempOutput);

      tempOutput.wrap(this.bufferSize);
      output.write(tempOutput.toByteArray());
   }

   @Override
   protected int decodeContent(byte[] input,int pos) {

      // Each stage starts at the position where the previous one stopped, so the stages must
      // consume the input in this fixed order.
      pos = this.firstStage.decode(input,pos);
      if(!this.firstStage.complete) {
         return pos;
      }
      pos = this.secondStage.decode(input,pos);
      if(!this.secondStage.complete) {
         return pos;
      }
      pos = this.thirdStage.decode(input,pos);
      if(!this.thirdStage.complete) {
         return pos;
      }
      return this.finishDecode(input,pos);
   }
}
