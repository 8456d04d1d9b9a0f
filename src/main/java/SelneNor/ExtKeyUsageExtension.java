package SelneNor;

class ExtKeyUsageExtension extends AsnSequenceOf
{

  public ExtKeyUsageExtension()
  {
    this.c = 0x30;
  }

  @Override
  public void encode(EncodingSink enc)
      throws EncodingException
  {
    EncodingSink childEnc = new EncodingSink();
    for(int i = 0; i < a.size(); i++)
      if(!(a.get(i) instanceof ObjectId))
        throw new EncodingException(222, "Type validation error in ExtKeyUsage.");
      else
        ((ObjectId)a.get(i)).encode(childEnc);

    childEnc.g(c);
    enc.a(childEnc.y());
  }

  @Override
  protected BaseSequenceParser newComponent()
  {
    return new ObjectId();
  }

}
