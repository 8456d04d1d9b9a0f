/*
 * Encodes a sequence of ChainedDecoder elements wrapped under the constructor's type tag; parsing
 * creates ChainedDecoder elements.
 */
package SelneNor;

class DigestAlgorithmSet extends BaseSequence {
 public DigestAlgorithmSet()
 {
   typeTag = 49;
 }
 
 @Override
 public void encode(ByteWriter writer) throws EncodingException
 {
  ByteWriter valueWriter = new ByteWriter();
  for(int i = 0; i < elements.size(); i++)
  {
   // Any other element type aborts encoding with error 222 before anything reaches the outer
   // writer.
   if (!(elements.get(i) instanceof ChainedDecoder))
   throw new EncodingException(222, "Type validation error in DigestAlgorithmIdentifiers.");
   ((ChainedDecoder)elements.get(i)).encode(valueWriter);
  }
  valueWriter.wrap(typeTag);
  writer.write(valueWriter.toByteArray());
 }
 
 @Override
 protected BaseSequenceParser createElement()
 {
  return new ChainedDecoder();  
 }
  
}
