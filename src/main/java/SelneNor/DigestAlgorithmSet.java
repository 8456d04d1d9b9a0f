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
   if (!(elements.get(i) instanceof DigestAlgorithm))
   throw new EncodingException(222, "Type validation error in DigestAlgorithmIdentifiers.");
   ((DigestAlgorithm)elements.get(i)).encode(valueWriter);
  }
  valueWriter.writeTag(typeTag);
  writer.write(valueWriter.toByteArray());
 }
 
 @Override
 protected BaseEncoder createElement()
 {
  return new DigestAlgorithm();  
 }
  
}
