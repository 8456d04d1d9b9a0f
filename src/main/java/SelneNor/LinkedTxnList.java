package SelneNor;

/** The transactions linked to a transaction (LinkedTxn elements), read only. */
class LinkedTxnList extends BaseField
{
  LinkedTxnList(Object owner, String lineTag, String groupTag, String retTag, String groupRetTag, int addUsage, int modUsage, int flags)
  {
    super(owner, lineTag, groupTag, retTag, groupRetTag, addUsage, modUsage, flags);
  }

  @Override
  public void addValue(String xml) throws EncodingException
  {
    values.add(new LinkedTxn(xml));
  }
}
