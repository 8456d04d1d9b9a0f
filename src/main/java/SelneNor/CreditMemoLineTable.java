package SelneNor;

/**
 * Credit memo line list. Its XML tags are set in initChildren.
 */
public class CreditMemoLineTable extends ItemLineDetail
{
  
	public CreditMemoLineTable() {
    super.init("CreditMemoLine", 1, 1, 2);
  }
  
  
  /**
   * The name is used both as the element name and as the tag.
   */
  public CreditMemoLineTable(String name) {
	    super.init("CreditMemoLine", 1, 1, 2);
    setName(name);
    this.tag = name;
  }
  
  public CreditMemoLineTable(Object owner, String name, String group, int min, int max, int updateMode) {
    super(owner, name, group, min, max, updateMode);
  }
  
  @Override
  protected void initChildren()
  {
    // The base class runs first, so these tags replace whatever it set.
    super.initChildren();
    setTag("CreditMemoLine");
    setGroupTag("CreditMemoLineGroup");
    setRetTag("CreditMemoLineRet");
    setGroupRetTag("CreditMemoLineGroupRet");
  }

  // Line properties of the credit memo component (BillPaymentRecord).

  /** "group", "subtotal" or "item"; "group" makes the line a group line of its ItemGroupRef. */
  public void setLineType(String v) throws EncodingException
  {
    // A "group" line copies the item's full name as its group name only when no group ref is set.
    // Any other value changes nothing.
    if (v != null && v.equalsIgnoreCase("group") && !groupRef.isSet())
      setGroupName(itemRef.getFullName());
  }
  /** The line as XML (see Transaction.setName). */
  public String getLineXml() throws EncodingException { return getName(); }
  public void setLineXml(String xml) throws EncodingException { setName(xml); }
}
