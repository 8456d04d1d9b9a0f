package SelneNor;

import java.util.Vector;

/**
 * Transaction record.
 */
abstract class TxnRecord extends BaseRecord
{
  /* Fields */
  StringField2 txnId;
  IntProperty txnNumber;
  StringField2 timeCreated;
  StringField2 timeModified;
  StringField2 editSequence;
  StringProperty fullName;
  StringField2 memo;
  AmountProperty subtotal;
  StringField2 refNumber;
  BooleanField taxIncluded;
  FieldValue salesTaxCode;
  LineListProperty itemLines;
  BooleanField clearItemLines;
  BooleanField clearExpenseLines;
  FieldValue currency;
  
  /**
   * Constructor
   * 
   * @param parent
   */
  public TxnRecord(Object parent)
  {
    super(parent);
  }
  
  /**
   * Initializes the fields of the transaction.
   */
  @Override
  protected void initFields()
  {
    
    txnId = new StringField2(this, "", "Id", "TxnID", 2, 0, 2);
    timeCreated = new StringField2(this, "", "TimeCreated", "TimeCreated", 2, 2, 0);
    timeModified = new StringField2(this, "", "TimeModified", "TimeModified", 2, 2, 0);
    editSequence = new StringField2(this, "", "EditSequence", "EditSequence", 2, 0, 2, 16);
    txnNumber = new IntProperty(this, 0, "TransactionNumber", "TxnNumber", 2, 2, 0);
    refNumber = new StringField2(this, "", "RefNumber", "RefNumber", 1, 1, 2, 20);
    itemLines =  new LineListProperty(this, "ItemLine", "ItemGroupLine", "ItemLineRet", "ItemGroupLineRet", 1, 1, 2);
    expenseLines = new ValueList(this, "ExpenseLine", "", "ExpenseLineRet", "", 1, 1, 2);
    memo = new StringField2(this, "", "Memo", "Memo", 1, 1, 2, 4095);
    tax1Total = new AmountProperty(this, "", "Tax1Total", "Tax1Total", 1, 1, 2);
    tax2Total = new AmountProperty(this, "", "Tax2Total", "Tax2Total", 1, 1, 2);
    exchangeRate = new StringField2(this, "", "ExchangeRate", "ExchangeRate", 1, 1, 2);
    exchangeRateProperty = new RateProperty(this, "", "ExchangeRate", "ExchangeRate", 1, 1, 2);
    currency = new FieldValue(this, "", "Currency", "CurrencyRef", 2, 2, 0);
    
    // The tax totals and the exchange-rate string use CA2.0 as their version, with the alternate
    // versions set below.
    tax1Total.setVersion("CA2.0");
    tax2Total.setVersion("CA2.0");
    exchangeRate.setVersion("CA2.0");
    
    tax1Total.setAlternateVersion("6.0");
    tax2Total.setAlternateVersion("CA3.0");
    exchangeRate.setAlternateVersion("CA3.0");
    // The exchange-rate property and currency use 8.0. Both exchange-rate fields share the
    // ExchangeRate names.
    exchangeRateProperty.setVersion("8.0");
    currency.setVersion("8.0"); 

    taxIncluded = new BooleanField(this, false, "IsTaxIncluded", "IsTaxIncluded", 1, 1, 2);
    salesTaxCode = new FieldValue(this, "", "SalesTaxCode", "SalesTaxCodeRef", 1, 1, 2);
    taxIncluded.setVersion("6.0");
    salesTaxCode.setVersion("6.0");
    taxIncluded.restrict();
    salesTaxCode.restrict();
    currency.restrict();
    
    // The clear flags default to false. Setting them through clearItemLines or clearExpenseLines
    // also empties the lines.
    clearItemLines = new BooleanField(this, false, "ClearItemLines", "ClearItemLines", 2, 1, 2);
    clearExpenseLines = new BooleanField(this, false, "ClearExpenseLines", "ClearExpenseLines", 2, 1, 2);
  }
  
  /**
   * Returns the TxnId of the transaction.
   * 
   * @return String
   */
  public String getTxnId() { return txnId.getValue(); }
  
  /**
   * Returns the full name of the transaction.
   * 
   * @return String
   */
  public String getFullName() { return fullName.getValue(); }
  
  /**
   * Returns the memo of the transaction.
   * 
   * @return String
   */
  public String getMemo() { return memo.getValue(); }
  
  /**
   * Returns the ref number of the transaction.
   * 
   * @return String
   */
  public String getRefNumber() { return refNumber.getValue(); }
  
  /**
   * Returns the subtotal of the transaction.
   * 
   * @return String
   */
  public String getSubtotal() { return subtotal.getValue(); }
  
  /**
   * Returns the Item Lines of the transaction.
   * 
   * @return Vector
   */
  @Override
  public Vector getItemLines() { return itemLines.getLines(); }
  
  /**
   * Indicates whether item lines should be cleared.
   * 
   * @return boolean
   */
  public boolean isClearItemLines() { return clearItemLines.getValue(); }
  
  /**
   * Indicates whether expense lines should be cleared.
   * 
   * @return boolean
   */
  public boolean isClearExpenseLines() { return clearExpenseLines.getValue(); }
  
  /**
   * Sets the full name of the transaction.
   * 
   * @param value
   *          String
   * @exception EncodingException
   */
  public void setFullName(String value) throws EncodingException { fullName.setValue(value); }
  
  /**
   * Sets the memo of the transaction.
   * 
   * @param value
   *          String
   * @exception EncodingException
   */
  public void setMemo(String value) throws EncodingException { memo.setValueModified(value); }
  
  /**
   * Sets the ref number of the transaction.
   * 
   * @param value
   *          String
   * @exception EncodingException
   */
  public void setRefNumber(String value) throws EncodingException { refNumber.setValueModified(value); }
  
  /**
   * Sets the clear item lines of the transaction.
   * 
   * @param value
   *          boolean
   * @exception EncodingException
   */
  public void setClearItemLines(boolean value) throws EncodingException
  {
    clearItemLines.setValue(value);
  }

  /**
   * Sets the clear expense lines of the transaction.
   * 
   * @param value
   *          boolean
   * @exception EncodingException
   */
  public void setClearExpenseLines(boolean value) throws EncodingException
  {
    clearExpenseLines.setValue(value);
  }
  
  /**
   * Indicates whether or not the transaction can clear item lines.
   * 
   * @return boolean
   */
  public boolean canClearItemLines()
  {
    // With no item line list the result is false, even if the flag is set.
    if (getItemLines() == null)
      return false;
    else
      return isClearItemLines();
  }
  
  /**
   * Clears the item lines.
   * 
   * @param value
   *          boolean
   */
  public void clearItemLines(boolean value)
  {
    // Passing false neither resets the flag nor restores lines; only true has an effect.
    if (value == true && getItemLines() != null)
    {
      // The flag is set before the lines are emptied, so canClearItemLines reports true
      // afterwards.
      setClearItemLines(true);
      getItemLines().clear();
    }
  }
  
  /**
   * Indicates whether or not the transaction can clear expense lines.
   * 
   * @return boolean
   */
  public boolean canClearExpenseLines()
  {
    // With no expense line list the result is false, even if the flag is set.
    if (getExpenseLines() == null)
      return false;
    else
      return isClearExpenseLines();
  }
  
  /**
   * Clears the expense lines.
   * 
   * @param value boolean
   */
  public void clearExpenseLines(boolean value)
  {
    // Passing false neither resets the flag nor restores lines; only true has an effect.
    if (value == true && getExpenseLines() != null)
    {
      setClearExpenseLines(true);
      getExpenseLines().clear();
    }
  }
  
  /**
   * Gets the custom transaction properties.
   *  
   * @param request
   *          The property request
   * @return String The found custom property
   */
  @Override
  protected String getCustomProperty(PropertyRequest request) throws EncodingException
  {
    // The clear flags read as "True" or "False". Setting one to true clears the matching lines.
    if (request.matches("ClearExpenseLinesFlag"))
    {
      if (request.isGet())
        return (canClearExpenseLines() ? "True" : "False");
      else
        clearExpenseLines(request.getBooleanValue());
    }
    else if (request.matches("ClearItemLinesFlag"))
    {
      if (request.isGet())
        return (canClearItemLines() ? "True" : "False");
      else
        clearItemLines(request.getBooleanValue());
    }
    else if (request.matches("ItemLineLinkToTxnId"))
    {
      // An out-of-range index makes a get return "" and a set do nothing.
      int id = request.getIndex();
      if (id >= 0 && id < itemLines.getLines().size())
      {         	  
        ItemLine item = (ItemLine)itemLines.getLines().get(id);
        if (request.isGet())
          return item.getLinkToTxnId();
        else
          item.setLinkToTxnId(request.getValue());
      }
    }
    else if (request.matches("ItemLineLinkToTxnLineId"))
    {
      int id = request.getIndex();
      if (id >= 0 && id < itemLines.getLines().size())
      {         	  
        ItemLine item = (ItemLine)itemLines.getLines().get(id);
        if (request.isGet())
          return item.getLinkToTxnLineId();
        else
          item.setLinkToTxnLineId(request.getValue());
      }
    }
    else if (request.matches("ItemLineSerialNumber") || request.matches("LineItems.SerialNumber"))
    {
      // Two property names share this handler, ItemLineSerialNumber and LineItems.SerialNumber.
      int id = request.getIndex();
      if (id >= 0 && id < itemLines.getLines().size())
      {         	  
        ItemLine item = (ItemLine)itemLines.getLines().get(id);
        if (request.isGet())
          return item.getSerialNumber();
        else
          item.setSerialNumber(request.getValue());
      }
    }
    else if (request.matches("ItemLineLotNumber")|| request.matches("LineItems.LotNumber"))
    {
      // Two property names share this handler, ItemLineLotNumber and LineItems.LotNumber.
      int id = request.getIndex();
      if (id >= 0 && id < itemLines.getLines().size())
      {         	  
        ItemLine item = (ItemLine)itemLines.getLines().get(id);
        if (request.isGet())
          return item.getLotNumber();
        else
          item.setLotNumber(request.getValue());
      }
    }
    else
      return super.getCustomProperty(request);
    // Setters and out-of-range requests end here and return "".
    return "";
  }
}
