package SelneNor;

public class QbConnection implements ConnectionApi
{
  public static final int ONLINE = 0;
  public static final int OFFLINE = 1;
  private VendorCreditRecord session = null;
  private ResultSink listener = null;
  
  public QbConnection()
  {
    this(null);
  }
  
  public QbConnection(ResultSink listener)
  {
    this.listener = listener;
    try
    {
      session = new VendorCreditRecord(this, this);
      session.initializing = true;
      session.setIsTaxIncluded(false);
      session.setAPAccountId("");
      session.setAPAccountName("");
      session.setIncludeLinkedTxns(false);
      session.setMemo("");
      session.setConnectionString("");
      session.setRequestMode(ONLINE);
      session.setRefNumber("");
      session.setTxnDate("");
      session.setVendorId("");
      session.setVendorName("");
    }
    catch (EncodingException exception)
    {
    }
    session.initializing = false;
  }
  
  public void setListener(ResultSink listener)
  {
    this.listener = listener;
  }
  
  public String getCreditAmount()
  {
    return session.getCreditAmount();
  }
  
  public String getAPAccountId()
  {
    return session.getAPAccountId();
  }
  
  public void setAPAccountId(String apAccountId)
  {
    try
    {
      session.setAPAccountId(apAccountId);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getAPAccountName()
  {
    return session.getAPAccountName();
  }
  
  public void setAPAccountName(String apAccountName)
  {
    try
    {
      session.setAPAccountName(apAccountName);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public void removeItem(int index)
  {
    session.getItems().removeElementAt(index);
  }
  
  public void clearItems()
  {
    session.getItems().clear();
  }
  
  public void addItem()
  {
    session.getItems().add(new ExpenseLineRet());
  }
  
  public int getItemCount()
  {
    return session.getItems().size();
  }
  
  public String getItemDescription(int index)
  {
    return ((ExpenseLineRet)session.getItems().elementAt(index)).getAccountId();
  }
  
  public void setItemDescription(int index, String description)
  {
    try
    {
      ((ExpenseLineRet)session.getItems().elementAt(index)).setAccountId(description);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getItemAmount(int index)
  {
    return ((ExpenseLineRet)session.getItems().elementAt(index)).getAccountName();
  }
  
  public void setItemAmount(int index, String amount)
  {
    try
    {
      ((ExpenseLineRet)session.getItems().elementAt(index)).setAccountName(amount);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getItemMemo(int index)
  {
    return ((ExpenseLineRet)session.getItems().elementAt(index)).getAmount();
  }
  
  public void setItemMemo(int index, String memo)
  {
    try
    {
      ((ExpenseLineRet)session.getItems().elementAt(index)).setAmount(memo);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public int getItemAccountId(int index)
  {
    return ((ExpenseLineRet)session.getItems().elementAt(index)).getBillableStatus();
  }
  
  public void setItemQuantity(int index, int qty)
  {
    try
    {
      ((ExpenseLineRet)session.getItems().elementAt(index)).setBillableStatus(qty);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getItemDate(int index)
  {
    return ((ExpenseLineRet)session.getItems().elementAt(index)).getClassId();
  }
  
  public void setItemDate(int index, String date)
  {
    try
    {
      ((ExpenseLineRet)session.getItems().elementAt(index)).setClassId(date);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getItemRef(int index)
  {
    return ((ExpenseLineRet)session.getItems().elementAt(index)).getClassName();
  }
  
  public void setItemRef(int index, String ref)
  {
    try
    {
      ((ExpenseLineRet)session.getItems().elementAt(index)).setClassName(ref);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getItemNumber(int index)
  {
    return ((ExpenseLineRet)session.getItems().elementAt(index)).getCustomerId();
  }
  
  public void setItemNumber(int index, String number)
  {
    try
    {
      ((ExpenseLineRet)session.getItems().elementAt(index)).setCustomerId(number);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getItemType(int index)
  {
    return ((ExpenseLineRet)session.getItems().elementAt(index)).getCustomerName();
  }
  
  public void setItemType(int index, String type)
  {
    try
    {
      ((ExpenseLineRet)session.getItems().elementAt(index)).setCustomerName(type);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getItemName(int index)
  {
    return ((ExpenseLineRet)session.getItems().elementAt(index)).getLineId();
  }
  
  public void setItemName(int index, String name)
  {
    try
    {
      ((ExpenseLineRet)session.getItems().elementAt(index)).setLineId(name);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getItemClass(int index)
  {
    return ((ExpenseLineRet)session.getItems().elementAt(index)).getMemo();
  }
  
  public void setItemClass(int index, String value)
  {
    try
    {
      ((ExpenseLineRet)session.getItems().elementAt(index)).setMemo(value);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getItemTaxCode(int index)
  {
    return ((ExpenseLineRet)session.getItems().elementAt(index)).getTaxCodeId();
  }
  
  public void setItemTaxCode(int index, String taxCode)
  {
    try
    {
      ((ExpenseLineRet)session.getItems().elementAt(index)).setTaxCodeId(taxCode);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getItemAccount(int index)
  {
    return ((ExpenseLineRet)session.getItems().elementAt(index)).getTaxCodeName();
  }
  
  public void setItemAccount(int index, String account)
  {
    try
    {
      ((ExpenseLineRet)session.getItems().elementAt(index)).setTaxCodeName(account);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public boolean isIncludeLinkedTxns()
  {
    return session.isIncludeLinkedTxns();
  }
  
  public void setIncludeLinkedTxns(boolean includeLinkedTxns)
  {
    try
    {
      session.setIncludeLinkedTxns(includeLinkedTxns);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public void removeExpense(int index)
  {
    session.getExpenses().removeElementAt(index);
  }
  
  public void clearExpenses()
  {
    session.getExpenses().clear();
  }
  
  public void addExpense()
  {
    session.getExpenses().add(new ItemLine());
  }
  
  public int getExpenseCount()
  {
    return session.getExpenses().size();
  }
  
  public String getExpenseAccount(int index)
  {
    return ((ItemLine)session.getExpenses().elementAt(index)).getLineId();
  }
  
  public void setExpenseAccount(int index, String account)
  {
    try
    {
      ((ItemLine)session.getExpenses().elementAt(index)).setLineId(account);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getExpenseAmount(int index)
  {
    return ((ItemLine)session.getExpenses().elementAt(index)).getName();
  }
  
  public void setExpenseAmount(int index, String amount)
  {
    try
    {
      ((ItemLine)session.getExpenses().elementAt(index)).setName(amount);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getExpenseMemo(int index)
  {
    return ((ItemLine)session.getExpenses().elementAt(index)).getItemName();
  }
  
  public void setExpenseMemo(int index, String value)
  {
    try
    {
      ((ItemLine)session.getExpenses().elementAt(index)).setItemName(value);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getExpenseCustomer(int index)
  {
    return ((ItemLine)session.getExpenses().elementAt(index)).getItemId();
  }
  
  public void setExpenseCustomer(int index, String customer)
  {
    try
    {
      ((ItemLine)session.getExpenses().elementAt(index)).setItemId(customer);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getExpenseClass(int index)
  {
    return ((ItemLine)session.getExpenses().elementAt(index)).getDescription();
  }
  
  public void setExpenseClass(int index, String value)
  {
    try
    {
      ((ItemLine)session.getExpenses().elementAt(index)).setDescription(value);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getExpenseBillableStatus(int index)
  {
    return ((ItemLine)session.getExpenses().elementAt(index)).getQuantity();
  }
  
  public void setExpenseBillableStatus(int index, String value)
  {
    try
    {
      ((ItemLine)session.getExpenses().elementAt(index)).setQuantity(value);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getExpenseDate(int index)
  {
    return ((ItemLine)session.getExpenses().elementAt(index)).getUnitOfMeasure();
  }
  
  public void setExpenseDate(int index, String date)
  {
    try
    {
      ((ItemLine)session.getExpenses().elementAt(index)).setUnitOfMeasure(date);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getExpenseTaxCode(int index)
  {
    return ((ItemLine)session.getExpenses().elementAt(index)).getCost();
  }
  
  public void setExpenseTaxCode(int index, String taxCode)
  {
    try
    {
      ((ItemLine)session.getExpenses().elementAt(index)).setCost(taxCode);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getExpenseRef(int index)
  {
    return ((ItemLine)session.getExpenses().elementAt(index)).getAmount();
  }
  
  public void setExpenseRef(int index, String ref)
  {
    try
    {
      ((ItemLine)session.getExpenses().elementAt(index)).setAmount(ref);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getExpenseVendor(int index)
  {
    return ((ItemLine)session.getExpenses().elementAt(index)).getCustomerName();
  }
  
  public void setExpenseVendor(int index, String vendor)
  {
    try
    {
      ((ItemLine)session.getExpenses().elementAt(index)).setCustomerName(vendor);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getExpenseItem(int index)
  {
    return ((ItemLine)session.getExpenses().elementAt(index)).getCustomerId();
  }
  
  public void setExpenseItem(int index, String item)
  {
    try
    {
      ((ItemLine)session.getExpenses().elementAt(index)).setCustomerId(item);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getExpenseNumber(int index)
  {
    return ((ItemLine)session.getExpenses().elementAt(index)).getClassName();
  }
  
  public void setExpenseNumber(int index, String number)
  {
    try
    {
      ((ItemLine)session.getExpenses().elementAt(index)).setClassName(number);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getExpenseType(int index)
  {
    return ((ItemLine)session.getExpenses().elementAt(index)).getClassId();
  }
  
  public void setExpenseType(int index, String type)
  {
    try
    {
      ((ItemLine)session.getExpenses().elementAt(index)).setClassId(type);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getExpenseDescription(int index)
  {
    return ((ItemLine)session.getExpenses().elementAt(index)).getTaxCodeName();
  }
  
  public void setExpenseDescription(int index, String description)
  {
    try
    {
      ((ItemLine)session.getExpenses().elementAt(index)).setTaxCodeName(description);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getExpenseTerm(int index)
  {
    return ((ItemLine)session.getExpenses().elementAt(index)).getTaxCodeId();
  }
  
  public void setExpenseTerm(int index, String term)
  {
    try
    {
      ((ItemLine)session.getExpenses().elementAt(index)).setTaxCodeId(term);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public int getExpenseLineCount(int index)
  {
    return ((ItemLine)session.getExpenses().elementAt(index)).getBillableStatus();
  }
  
  public void setExpenseQuantity(int index, int quantity)
  {
    try
    {
      ((ItemLine)session.getExpenses().elementAt(index)).setBillableStatus(quantity);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getExpenseBillable(int index)
  {
    return ((ItemLine)session.getExpenses().elementAt(index)).getOverrideAccountName();
  }
  
  public void setExpenseBillable(int index, String value)
  {
    try
    {
      ((ItemLine)session.getExpenses().elementAt(index)).setOverrideAccountName(value);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getExpenseCurrency(int index)
  {
    return ((ItemLine)session.getExpenses().elementAt(index)).getOverrideAccountId();
  }
  
  public void setExpenseCurrency(int index, String value)
  {
    try
    {
      ((ItemLine)session.getExpenses().elementAt(index)).setOverrideAccountId(value);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getExpenseOther(int index)
  {
    return ((ItemLine)session.getExpenses().elementAt(index)).getGroupId();
  }
  
  public void setExpenseOther(int index, String value)
  {
    try
    {
      ((ItemLine)session.getExpenses().elementAt(index)).setGroupId(value);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getExpenseMemoId(int index)
  {
    return ((ItemLine)session.getExpenses().elementAt(index)).getGroupName();
  }
  
  public void setExpenseMemoId(int index, String value)
  {
    try
    {
      ((ItemLine)session.getExpenses().elementAt(index)).setGroupName(value);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public int getItemLineCount()
  {
    return session.getLines().size();
  }

  public String getLineDescription(int index)
  {
    return ((LinkedTxn)session.getLines().elementAt(index)).getAmount();
  }

  public String getLineAccount(int index)
  {
    return ((LinkedTxn)session.getLines().elementAt(index)).getTxnDate();
  }

  public String getLineAmount(int index)
  {
    return ((LinkedTxn)session.getLines().elementAt(index)).getLinkType();
  }

  public String getLineMemo(int index)
  {
    return ((LinkedTxn)session.getLines().elementAt(index)).getRefNumber();
  }

  public String getLineItem(int index)
  {
    return ((LinkedTxn) session.getLines().elementAt(index)).getTxnId();
  }

  public String getLineClass(int index)
  {
    return ((LinkedTxn)session.getLines().elementAt(index)).getTxnType();
  }
  
  public String getMemo()
  {
    return session.getMemo();
  }
  
  public void setMemo(String memo)
  {
    try
    {
      session.setMemo(memo);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getConnectionString()
  {
    return session.getConnectionString();
  }
  
  public void setConnectionString(String connectionString)
  {
    try
    {
      session.setConnectionString(connectionString);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getRequestAggregate()
  {
    return session.getRequestAggregate();
  }
  
  public void setRequestAggregate(String requestAggregate)
  {
    try
    {
      session.setRequestAggregate(requestAggregate);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getRequestId()
  {
    return session.getRequestId();
  }
  
  public void setRequestId(String requestId)
  {
    try
    {
      session.setRequestId(requestId);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public int getRequestMode()
  {
    return session.getRequestMode();
  }
  
  public String getRequestModeName()
  {
    try
    {
      int value = getRequestMode();
      switch (value)
      {
        case ONLINE :
          return "ONLINE";
        case OFFLINE :
          return "OFFLINE";
        default:
          throw new EncodingException("The Enum value '" + value + "' is invalid.");
      }
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public void setRequestMode(int requestMode)
  {
    try
    {
      session.setRequestMode(requestMode);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public void setRequestModeName(String name)
  {
    try
    {
      if (name == null)
        throw new EncodingException("The Enum string value can't be null.");
      else if (name.equalsIgnoreCase("ONLINE"))
        setRequestMode(ONLINE);
      else if (name.equalsIgnoreCase("OFFLINE"))
        setRequestMode(OFFLINE);
      else
        throw new EncodingException("The Enum string value '" + name + "' is invalid.");
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getResponseAggregate()
  {
    return session.getResponseXml();
  }
  
  public void setResponseAggregate(String responseAggregate)
  {
    try
    {
      session.setResponseAggregate(responseAggregate);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getQbxmlVersion()
  {
    return session.getQbxmlVersion();
  }
  
  public void setQbxmlVersion(String version)
  {
    try
    {
      session.setQbxmlVersion(version);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getTxnId()
  {
    return session.getTxnId();
  }
  
  public String getRefNumber()
  {
    return session.getRefNumber();
  }
  
  public void setRefNumber(String refNumber)
  {
    try
    {
      session.setRefNumber(refNumber);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getTxnDate()
  {
    return session.getTxnDate();
  }
  
  public void setTxnDate(String txnDate)
  {
    try
    {
      session.setTxnDate(txnDate);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getVendorId()
  {
    return session.getVendorId();
  }
  
  public void setVendorId(String vendorId)
  {
    try
    {
      session.setVendorId(vendorId);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getVendorName()
  {
    return session.getVendorName();
  }
  
  public void setVendorName(String vendorName)
  {
    try
    {
      session.setVendorName(vendorName);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public void add()
  {
    try
    {
      session.add();
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public void clearRequestAndResponse()
  {
    try
    {
      session.clearRequestAndResponse();
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getResponseField(String name)
  {
    try
    {
      return session.getResponseField(name);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }

  public void closeConnection()
  {
    try
    {
      session.closeConnection();
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String config(String setting)
  {
    try
    {
      return session.config(setting);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public void delete()
  {
    try
    {
      session.delete();
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public void get(String id)
  {
    try
    {
      session.get(id);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getCustomField(String name)
  {
    try
    {
      return session.getCustomField(name);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public void load(String xml)
  {
    try
    {
      session.load(xml);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public void openConnection()
  {
    try
    {
      session.openConnection();
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public void reset()
  {
    try
    {
      session.reset();
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public void setCustomField(String name, String value)
  {
    try
    {
      session.setCustomField(name, value);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public void update()
  {
    try
    {
      session.update();
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public void dispose()
  {
    try
    {
      if (session != null)
        session.closeConnection();
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public void notifyItem(int index, String itemName)
  {
    if (listener != null)
      listener.reportError(index, itemName);
  }
  
  public void notifyData(byte[] param1, String param2, String param3, String param4, boolean[] param5)
  {
    if (listener != null)
      listener.receiveResponse(param1, param2, param3, param4, param5);
  }
  
  public void notifyError(String message)
  {
    if (listener != null)
      listener.writeXml(message);
  }
  
  public void notifyWarning(String message)
  {
    if (listener != null)
      listener.writeText(message);
  }
  
  public void notifyProgress(int param1, String param2)
  {
    if (listener != null)
      listener.reportWarning(param1, param2);
  }

  // Methods as the vendor credit operations name them.

  public void setExpenseUnitOfMeasure(int index, String value)
  {
    try
    {
      ((ItemLine)session.getExpenses().elementAt(index)).setUnitOfMeasure(value);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }

  /** The TxnLineID of an item line. */
  public String getItemLineId(int index)
  {
    return ((ItemLine)session.getExpenses().elementAt(index)).getLineId();
  }
}
