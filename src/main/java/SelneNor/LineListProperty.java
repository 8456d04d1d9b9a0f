package SelneNor;

/** The item lines of a purchase transaction (ItemLine and ItemGroupLine elements). */
class LineListProperty extends BaseField
{
  LineListProperty(Object owner, String lineTag, String groupTag, String retTag, String groupRetTag, int addUsage, int modUsage, int flags)
  {
    super(owner, lineTag, groupTag, retTag, groupRetTag, addUsage, modUsage, flags);
  }

  @Override
  public void addValue(String xml) throws EncodingException
  {
    ItemLine line = new ItemLine(getOwner(), lineTag, groupTag, addUsage, modUsage, flags);
    line.setRetTag(retTag);
    line.setGroupRetTag(groupRetTag);
    line.fromXml(xml);
    values.add(line);
  }
}
