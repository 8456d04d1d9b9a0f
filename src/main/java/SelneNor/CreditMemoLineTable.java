package SelneNor;

public class CreditMemoLineTable extends ItemLineDetail
{
  
	public CreditMemoLineTable() {
    super.init("CreditMemoLine", 1, 1, 2);
  }
  
  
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
    super.initChildren();
    setTag("CreditMemoLine");
    setGroupTag("CreditMemoLineGroup");
    setRetTag("CreditMemoLineRet");
    setGroupRetTag("CreditMemoLineGroupRet");
  }

  // Line properties as the credit memo component (BillPaymentRecord) names them.

  /** The item: ListID and name. */
  public String getAccount() { return itemRef.getListId(); }
  public void setAccount(String v) throws EncodingException { setItemId(v); }
  public String getAccountName() { return itemRef.getFullName(); }
  public void setAccountName(String v) throws EncodingException { setItemName(v); }
  /** The TxnLineID. */
  public String getCustomer() { return getLineId(); }
  public void setCustomer(String v) throws EncodingException { setLineId(v); }
  /** Other1 and Other2. */
  public String getRefNumber() { return getOther1(); }
  public void setRefNumber(String v) throws EncodingException { setOther1(v); }
  public String getTerms() { return getOther2(); }
  public void setTerms(String v) throws EncodingException { setOther2(v); }
  /** The service date. */
  public String getDate() { return getServiceDate(); }
  public void setDate(String v) throws EncodingException { setServiceDate(v); }
  /** The rate percent. */
  public String getAmountDue() { return getRatePercent(); }
  public void setAmountDue(String v) throws EncodingException { setRatePercent(v); }
  /** The price level (name). */
  public String getPayee() { return getPriceLevelName(); }
  public void setPayee(String v) throws EncodingException { setPriceLevelName(v); }
  /** The sales tax code: name and ListID. */
  public String getNote() { return getTaxCodeName(); }
  public void setNote(String v) throws EncodingException { setTaxCodeName(v); }
  public String getStatus() { return getTaxCodeId(); }
  public void setStatus(String v) throws EncodingException { setTaxCodeId(v); }
  /** "group", "subtotal" or "item"; "group" makes the line a group line of its ItemGroupRef. */
  public String getType() { return getLineType(); }
  public void setType(String v) throws EncodingException
  {
    if (v != null && v.equalsIgnoreCase("group") && !groupRef.isSet())
      setGroupName(itemRef.getFullName());
  }
  /** The class ListID. */
  public String getDiscount() { return getClassId(); }
  public void setDiscount(String v) throws EncodingException { setClassId(v); }
  /** The inventory site: ListID and name. */
  public String getTax() { return getInventorySiteId(); }
  public void setTax(String v) throws EncodingException { setInventorySiteId(v); }
  public String getShipping() { return getInventorySiteName(); }
  public void setShipping(String v) throws EncodingException { setInventorySiteName(v); }
  /** The override unit of measure set (name). */
  public String getCurrency() { return getOverrideUomSetName(); }
  public void setCurrency(String v) throws EncodingException { setOverrideUomSetName(v); }
  /** The unit of measure. */
  public String getUnit() { return getUnitOfMeasure(); }
  public void setUnit(String v) throws EncodingException { setUnitOfMeasure(v); }
  /** The line as XML (see Transaction.setName). */
  public String getTotal() throws EncodingException { return getName(); }
  public void setTotal(String xml) throws EncodingException { setName(xml); }
}
