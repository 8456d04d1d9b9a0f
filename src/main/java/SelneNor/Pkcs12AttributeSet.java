package SelneNor;

class Pkcs12AttributeSet extends AttributeSetBase
{
  public Pkcs12AttributeSet()
  {
    tag = 49;
  }

  public void encode(EncodingSink d) throws EncodingException
  {
    EncodingSink out = new EncodingSink();

    for (int i = 0; i < attributes.size(); i++)
    {
      if (!(attributes.get(i) instanceof ConnectorBase2)) {
        throw new EncodingException(222, "Type validation error in PKCS12AttrSet.");
      }
      ((ConnectorBase2)attributes.get(i)).encode(out);
    }

    out.wrap(tag);
    d.append(out.toByteArray());
  }

  protected BaseSequenceParser createAttribute()
  {
    return new ConnectorBase2();
  }
}
