package SelneNor;

/** A repeated read-only element kept as values (e.g. the services a company subscribes to). */
class ListProperty extends BaseField
{
  ListProperty(Object owner, String lineTag, String retTag, int addUsage, int modUsage, int flags)
  {
    super(owner, lineTag, "", retTag, "", addUsage, modUsage, flags);
  }

  @Override
  public void addValue(String xml) throws EncodingException
  {
    values.add(new StringValue(xml));
  }
}
