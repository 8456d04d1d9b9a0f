package SelneNor;

/** The lines of a deposit (DepositLine elements). */
class DepositLineProperty extends BaseField
{
  DepositLineProperty(Object owner, String lineTag, String groupTag, String retTag, String groupRetTag, int addUsage, int modUsage, int flags)
  {
    super(owner, lineTag, groupTag, retTag, groupRetTag, addUsage, modUsage, flags);
  }

  @Override
  public void addValue(String xml) throws EncodingException
  {
    values.add(new DepositLineRet(xml));
  }
}
