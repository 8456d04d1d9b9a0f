/*
 * Encodes a tagged sequence that may hold only ObjectId elements: each is encoded in order into a
 * child buffer, which is then wrapped with the tag and written out. Parsing creates ObjectId
 * elements.
 */
package SelneNor;

class ExtKeyUsageExtension extends BaseSequence
{

  public ExtKeyUsageExtension()
  {
    this.tag = 0x30;
  }

  @Override
  public void encode(ByteWriter enc)
      throws EncodingException
  {
    ByteWriter childEnc = new ByteWriter();
    // Any other element type stops encoding with error 222 before enc receives anything.
    for(int i = 0; i < elements.size(); i++)
      if(!(elements.get(i) instanceof ObjectId))
        throw new EncodingException(222, "Type validation error in ExtKeyUsage.");
      else
        ((ObjectId)elements.get(i)).encode(childEnc);

    childEnc.wrap(tag);
    enc.write(childEnc.toByteArray());
  }

  @Override
  protected BaseSequenceParser createElement()
  {
    return new ObjectId();
  }

}
