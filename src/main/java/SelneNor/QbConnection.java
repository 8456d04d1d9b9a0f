/*
 * Presents one VendorCreditRecord, held in session, through flat accessors. These cover header
 * fields, expense and item lines addressed by index, read-only linked transactions, and request
 * operations such as add, get, update, delete and load. Apart from the listener and notify
 * methods, each method forwards to that record. Those that catch EncodingException rethrow it as
 * WrappedException, which the methods here throw without declaring it. Lines exist only after
 * addExpense or addItem or as the record holds them, and each indexed accessor looks up the
 * current element of the record's list on every call. The notify methods pass callbacks on to an
 * optional listener.
 */
package SelneNor;

public class QbConnection implements ConnectionApi
{
  /**
   * These are request mode codes: setRequestModeName maps the names ONLINE and OFFLINE to 0 and 1,
   * and getRequestModeName maps them back.
   */
  public static final int ONLINE = 0;
  public static final int OFFLINE = 1;
  /**
   * The one record that every accessor delegates to; within this class it is assigned only in the
   * constructor.
   */
  private VendorCreditRecord session = null;
  /**
   * Optional receiver of the notify callbacks; while it is null those callbacks are dropped.
   */
  private ResultSink listener = null;
  
  /**
   * Builds a connection with no listener, so notifications are discarded until setListener is
   * called.
   */
  public QbConnection()
  {
    this(null);
  }
  
  /**
   * Creates the record and writes a default into each listed header field: false for the flags,
   * empty strings for the text fields, and ONLINE for the mode.
   */
  public QbConnection(ResultSink listener)
  {
    this.listener = listener;
    try
    {
      session = new VendorCreditRecord(this, this);
      // initializing is raised while the defaults are written and lowered again at the end of the
      // constructor.
      session.initializing = true;
      session.setIsTaxIncluded(false);
      session.setAPAccountId("");
      session.setAPAccountName("");
      session.setIncludeLinkedTxns(false);
      session.setMemo("");
      session.setConnectionString("");
      // The default mode is ONLINE, that is 0, so getRequestModeName returns "ONLINE" until the
      // mode is changed.
      session.setRequestMode(ONLINE);
      session.setRefNumber("");
      session.setTxnDate("");
      session.setVendorId("");
      session.setVendorName("");
    }
    catch (EncodingException exception)
    {
    }
    // This is outside the try, so the flag is lowered even when a setter throws EncodingException
    // and the defaults after it are skipped.
    session.initializing = false;
  }
  
  /**
   * Replaces the receiver for later notifications; passing null turns forwarding off.
   */
  public void setListener(ResultSink listener)
  {
    this.listener = listener;
  }
  
  /**
   * Read-only here: this class has no setter for the credit amount, so the value comes from the
   * record alone.
   */
  public String getCreditAmount()
  {
    return session.getCreditAmount();
  }
  
  public String getAPAccountId()
  {
    return session.getAPAccountId();
  }
  
  /**
   * Forwards to the record and turns EncodingException into WrappedException; every setter below
   * follows the same pattern.
   */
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
  
  /**
   * Removes the line at index from the record's list; indexes used afterwards refer to whatever
   * element then sits at that position.
   */
  public void removeExpense(int index)
  {
    session.getExpenseLines().removeElementAt(index);
  }
  
  public void clearExpenses()
  {
    // Empties the expense list, after which getExpenseCount returns 0 and no indexed expense
    // accessor has a line to reach.
    session.getExpenseLines().clear();
  }
  
  public void addExpense()
  {
    // Appends a fresh ExpenseLineRet at the end; with two lines already present, the new one is
    // reached at index 2.
    session.getExpenseLines().add(new ExpenseLineRet());
  }
  
  /**
   * This is the bound for every expense index: valid indexes run from 0 to this count minus one.
   */
  public int getExpenseCount()
  {
    return session.getExpenseLines().size();
  }
  
  /**
   * Each expense accessor casts the element to ExpenseLineRet, the only type addExpense puts into
   * this list.
   */
  public String getExpenseAccountId(int index)
  {
    return ((ExpenseLineRet)session.getExpenseLines().elementAt(index)).getAccountId();
  }
  
  /**
   * Setters never create lines; the index must already hold a line, for example one appended by
   * addExpense.
   */
  public void setExpenseAccountId(int index, String accountId)
  {
    try
    {
      ((ExpenseLineRet)session.getExpenseLines().elementAt(index)).setAccountId(accountId);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getExpenseAccountName(int index)
  {
    return ((ExpenseLineRet)session.getExpenseLines().elementAt(index)).getAccountName();
  }
  
  public void setExpenseAccountName(int index, String accountName)
  {
    try
    {
      ((ExpenseLineRet)session.getExpenseLines().elementAt(index)).setAccountName(accountName);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  /**
   * Amounts travel as strings, with no parsing or range check in this class.
   */
  public String getExpenseAmount(int index)
  {
    return ((ExpenseLineRet)session.getExpenseLines().elementAt(index)).getAmount();
  }
  
  public void setExpenseAmount(int index, String amount)
  {
    try
    {
      ((ExpenseLineRet)session.getExpenseLines().elementAt(index)).setAmount(amount);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  /**
   * Billable status travels as an int; BillableStatusConverter in this package maps the names
   * EMPTY, BILLABLE, NOTBILLABLE and HASBEENBILLED to 0 to 3 and back.
   */
  public int getExpenseBillableStatus(int index)
  {
    return ((ExpenseLineRet)session.getExpenseLines().elementAt(index)).getBillableStatus();
  }
  
  /**
   * There is no range check here, so whether an out-of-range code is rejected is up to the line's
   * own setter.
   */
  public void setExpenseBillableStatus(int index, int billableStatus)
  {
    try
    {
      ((ExpenseLineRet)session.getExpenseLines().elementAt(index)).setBillableStatus(billableStatus);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  /**
   * Account, class, customer and tax code each come as separate Id and Name accessors, and this
   * class sets only the one that is called.
   */
  public String getExpenseClassId(int index)
  {
    return ((ExpenseLineRet)session.getExpenseLines().elementAt(index)).getClassId();
  }
  
  public void setExpenseClassId(int index, String classId)
  {
    try
    {
      ((ExpenseLineRet)session.getExpenseLines().elementAt(index)).setClassId(classId);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getExpenseClassName(int index)
  {
    return ((ExpenseLineRet)session.getExpenseLines().elementAt(index)).getClassName();
  }
  
  public void setExpenseClassName(int index, String className)
  {
    try
    {
      ((ExpenseLineRet)session.getExpenseLines().elementAt(index)).setClassName(className);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getExpenseCustomerId(int index)
  {
    return ((ExpenseLineRet)session.getExpenseLines().elementAt(index)).getCustomerId();
  }
  
  public void setExpenseCustomerId(int index, String customerId)
  {
    try
    {
      ((ExpenseLineRet)session.getExpenseLines().elementAt(index)).setCustomerId(customerId);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getExpenseCustomerName(int index)
  {
    return ((ExpenseLineRet)session.getExpenseLines().elementAt(index)).getCustomerName();
  }
  
  public void setExpenseCustomerName(int index, String customerName)
  {
    try
    {
      ((ExpenseLineRet)session.getExpenseLines().elementAt(index)).setCustomerName(customerName);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getExpenseLineId(int index)
  {
    return ((ExpenseLineRet)session.getExpenseLines().elementAt(index)).getLineId();
  }
  
  public void setExpenseLineId(int index, String lineId)
  {
    try
    {
      ((ExpenseLineRet)session.getExpenseLines().elementAt(index)).setLineId(lineId);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  /**
   * This is the memo of one expense line, distinct from the transaction memo handled by getMemo
   * and setMemo.
   */
  public String getExpenseMemo(int index)
  {
    return ((ExpenseLineRet)session.getExpenseLines().elementAt(index)).getMemo();
  }
  
  public void setExpenseMemo(int index, String value)
  {
    try
    {
      ((ExpenseLineRet)session.getExpenseLines().elementAt(index)).setMemo(value);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getExpenseTaxCodeId(int index)
  {
    return ((ExpenseLineRet)session.getExpenseLines().elementAt(index)).getTaxCodeId();
  }
  
  public void setExpenseTaxCodeId(int index, String taxCode)
  {
    try
    {
      ((ExpenseLineRet)session.getExpenseLines().elementAt(index)).setTaxCodeId(taxCode);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getExpenseTaxCodeName(int index)
  {
    return ((ExpenseLineRet)session.getExpenseLines().elementAt(index)).getTaxCodeName();
  }
  
  public void setExpenseTaxCodeName(int index, String taxCodeName)
  {
    try
    {
      ((ExpenseLineRet)session.getExpenseLines().elementAt(index)).setTaxCodeName(taxCodeName);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  /**
   * A forwarded flag that the constructor sets to false.
   */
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
  
  /**
   * Item lines live in a list separate from the expense lines, so item indexes and expense indexes
   * are counted independently.
   */
  public void removeItem(int index)
  {
    session.getItemLines().removeElementAt(index);
  }
  
  public void clearItems()
  {
    session.getItemLines().clear();
  }
  
  /**
   * Appends a new ItemLine, which is then reached at getItemCount() minus one.
   */
  public void addItem()
  {
    session.getItemLines().add(new ItemLine());
  }
  
  public int getItemCount()
  {
    return session.getItemLines().size();
  }
  
  /**
   * Each item accessor casts the element to ItemLine, the type addItem appends.
   */
  public String getItemLineId(int index)
  {
    return ((ItemLine)session.getItemLines().elementAt(index)).getLineId();
  }
  
  public void setItemLineId(int index, String lineId)
  {
    try
    {
      ((ItemLine)session.getItemLines().elementAt(index)).setLineId(lineId);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  /**
   * Reads the ItemLine's name property; setItemAggregate below writes that same property rather
   * than a separate aggregate field.
   */
  public String getItemAggregate(int index)
  {
    return ((ItemLine)session.getItemLines().elementAt(index)).getName();
  }
  
  public void setItemAggregate(int index, String aggregate)
  {
    try
    {
      ((ItemLine)session.getItemLines().elementAt(index)).setName(aggregate);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getItemName(int index)
  {
    return ((ItemLine)session.getItemLines().elementAt(index)).getItemName();
  }
  
  public void setItemName(int index, String value)
  {
    try
    {
      ((ItemLine)session.getItemLines().elementAt(index)).setItemName(value);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getItemId(int index)
  {
    return ((ItemLine)session.getItemLines().elementAt(index)).getItemId();
  }
  
  public void setItemId(int index, String itemId)
  {
    try
    {
      ((ItemLine)session.getItemLines().elementAt(index)).setItemId(itemId);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getItemDescription(int index)
  {
    return ((ItemLine)session.getItemLines().elementAt(index)).getDescription();
  }
  
  public void setItemDescription(int index, String value)
  {
    try
    {
      ((ItemLine)session.getItemLines().elementAt(index)).setDescription(value);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  /**
   * Quantity, cost and amount are passed through as strings; this class neither parses nor
   * validates them.
   */
  public String getItemQuantity(int index)
  {
    return ((ItemLine)session.getItemLines().elementAt(index)).getQuantity();
  }
  
  public void setItemQuantity(int index, String value)
  {
    try
    {
      ((ItemLine)session.getItemLines().elementAt(index)).setQuantity(value);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getItemUnitOfMeasure(int index)
  {
    return ((ItemLine)session.getItemLines().elementAt(index)).getUnitOfMeasure();
  }
  
  public void setItemUnitOfMeasure(int index, String unitOfMeasure)
  {
    try
    {
      ((ItemLine)session.getItemLines().elementAt(index)).setUnitOfMeasure(unitOfMeasure);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getItemCost(int index)
  {
    return ((ItemLine)session.getItemLines().elementAt(index)).getCost();
  }
  
  public void setItemCost(int index, String cost)
  {
    try
    {
      ((ItemLine)session.getItemLines().elementAt(index)).setCost(cost);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getItemAmount(int index)
  {
    return ((ItemLine)session.getItemLines().elementAt(index)).getAmount();
  }
  
  public void setItemAmount(int index, String amount)
  {
    try
    {
      ((ItemLine)session.getItemLines().elementAt(index)).setAmount(amount);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getItemCustomerName(int index)
  {
    return ((ItemLine)session.getItemLines().elementAt(index)).getCustomerName();
  }
  
  public void setItemCustomerName(int index, String customerName)
  {
    try
    {
      ((ItemLine)session.getItemLines().elementAt(index)).setCustomerName(customerName);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getItemCustomerId(int index)
  {
    return ((ItemLine)session.getItemLines().elementAt(index)).getCustomerId();
  }
  
  public void setItemCustomerId(int index, String customerId)
  {
    try
    {
      ((ItemLine)session.getItemLines().elementAt(index)).setCustomerId(customerId);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getItemClassName(int index)
  {
    return ((ItemLine)session.getItemLines().elementAt(index)).getClassName();
  }
  
  public void setItemClassName(int index, String className)
  {
    try
    {
      ((ItemLine)session.getItemLines().elementAt(index)).setClassName(className);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getItemClassId(int index)
  {
    return ((ItemLine)session.getItemLines().elementAt(index)).getClassId();
  }
  
  public void setItemClassId(int index, String classId)
  {
    try
    {
      ((ItemLine)session.getItemLines().elementAt(index)).setClassId(classId);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getItemTaxCodeName(int index)
  {
    return ((ItemLine)session.getItemLines().elementAt(index)).getTaxCodeName();
  }
  
  public void setItemTaxCodeName(int index, String taxCodeName)
  {
    try
    {
      ((ItemLine)session.getItemLines().elementAt(index)).setTaxCodeName(taxCodeName);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getItemTaxCodeId(int index)
  {
    return ((ItemLine)session.getItemLines().elementAt(index)).getTaxCodeId();
  }
  
  public void setItemTaxCodeId(int index, String taxCodeId)
  {
    try
    {
      ((ItemLine)session.getItemLines().elementAt(index)).setTaxCodeId(taxCodeId);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  /**
   * Uses the same int billable codes as the expense lines, again without a range check here.
   */
  public int getItemBillableStatus(int index)
  {
    return ((ItemLine)session.getItemLines().elementAt(index)).getBillableStatus();
  }
  
  public void setItemBillableStatus(int index, int billableStatus)
  {
    try
    {
      ((ItemLine)session.getItemLines().elementAt(index)).setBillableStatus(billableStatus);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  /**
   * Override account and group references also come in separate Id and Name forms, each stored
   * through its own ItemLine setter.
   */
  public String getItemOverrideAccountName(int index)
  {
    return ((ItemLine)session.getItemLines().elementAt(index)).getOverrideAccountName();
  }
  
  public void setItemOverrideAccountName(int index, String value)
  {
    try
    {
      ((ItemLine)session.getItemLines().elementAt(index)).setOverrideAccountName(value);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getItemOverrideAccountId(int index)
  {
    return ((ItemLine)session.getItemLines().elementAt(index)).getOverrideAccountId();
  }
  
  public void setItemOverrideAccountId(int index, String value)
  {
    try
    {
      ((ItemLine)session.getItemLines().elementAt(index)).setOverrideAccountId(value);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getItemGroupId(int index)
  {
    return ((ItemLine)session.getItemLines().elementAt(index)).getGroupId();
  }
  
  public void setItemGroupId(int index, String value)
  {
    try
    {
      ((ItemLine)session.getItemLines().elementAt(index)).setGroupId(value);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  public String getItemGroupName(int index)
  {
    return ((ItemLine)session.getItemLines().elementAt(index)).getGroupName();
  }
  
  public void setItemGroupName(int index, String value)
  {
    try
    {
      ((ItemLine)session.getItemLines().elementAt(index)).setGroupName(value);
    }
    catch (EncodingException exception)
    {
      throw new WrappedException(exception);
    }
  }
  
  /**
   * Linked transactions are exposed read-only: this class can count and read them but offers no
   * way to add, remove or change them.
   */
  public int getLinkedTxnCount()
  {
    return session.getLinkedTxns().size();
  }

  /**
   * Each linked-transaction getter casts the element at index to LinkedTxn and reads one field
   * from it.
   */
  public String getLinkedTxnAmount(int index)
  {
    return ((LinkedTxn)session.getLinkedTxns().elementAt(index)).getAmount();
  }

  public String getLinkedTxnDate(int index)
  {
    return ((LinkedTxn)session.getLinkedTxns().elementAt(index)).getTxnDate();
  }

  public String getLinkedTxnLinkType(int index)
  {
    return ((LinkedTxn)session.getLinkedTxns().elementAt(index)).getLinkType();
  }

  public String getLinkedTxnRefNumber(int index)
  {
    return ((LinkedTxn)session.getLinkedTxns().elementAt(index)).getRefNumber();
  }

  public String getLinkedTxnId(int index)
  {
    return ((LinkedTxn) session.getLinkedTxns().elementAt(index)).getTxnId();
  }

  public String getLinkedTxnType(int index)
  {
    return ((LinkedTxn)session.getLinkedTxns().elementAt(index)).getTxnType();
  }
  
  /**
   * Starts as the empty string written by the constructor.
   */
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
  
  /**
   * Starts as the empty string set in the constructor and is stored on the record like the other
   * header fields.
   */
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
  
  /**
   * Returns the raw int from the record, which need not be ONLINE or OFFLINE; only
   * getRequestModeName checks it.
   */
  public int getRequestMode()
  {
    return session.getRequestMode();
  }
  
  /**
   * Maps the mode to its name: 1 gives "OFFLINE", while 7 builds an EncodingException that the
   * catch below wraps in WrappedException.
   */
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
          // This is thrown inside the try, so the catch below wraps it in the same way as a
          // failure from the record.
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
  
  /**
   * Matching is case-insensitive, so "offline" calls setRequestMode(OFFLINE); null or any other
   * text ends in WrappedException and leaves the mode unchanged.
   */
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
  
  /**
   * Reads through the record's getResponseXml, while the setter below writes through
   * setResponseAggregate.
   */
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
  
  /**
   * Read-only; this class has no setter for the transaction id.
   */
  public String getTxnId()
  {
    return session.getTxnId();
  }
  
  /**
   * The reference number, vendor id and vendor name all start as empty strings written by the
   * constructor.
   */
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
  
  /**
   * Request operations run on the same record that the setters above write to, and they convert
   * EncodingException just as the setters do.
   */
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
  
  /**
   * Forwards to the record; the header and line values set through this class are not touched by
   * this method itself.
   */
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
  
  /**
   * Looks up one response value by name in the record; a failure comes back as WrappedException.
   */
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
  
  /**
   * Passes one setting string to the record and returns the record's reply unchanged.
   */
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
  
  /**
   * Forwards the id to the record's get.
   */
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
  
  /**
   * Custom fields are read and written by name through the record, with no caching in this class.
   */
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
  
  /**
   * Passes the XML text to the record's load unchanged.
   */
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
  
  /**
   * Closes the record's connection when a record exists; unlike closeConnection, it checks session
   * for null first.
   */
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
  
  /**
   * Each notify method forwards to the listener when one is set and otherwise returns without any
   * effect.
   */
  public void notifyError(int code, String description)
  {
    if (listener != null)
      listener.reportError(code, description);
  }
  
  /**
   * accept is handed to the listener as the same array, so an element the listener changes is
   * visible to the caller afterwards; with no listener it stays as passed.
   */
  public void notifySslServerAuthentication(byte[] certificate, String subject, String issuer, String status, boolean[] accept)
  {
    if (listener != null)
      listener.reportSslServerAuthentication(certificate, subject, issuer, status, accept);
  }
  
  /**
   * Forwarded only while a listener is set.
   */
  public void notifySslStatus(String message)
  {
    if (listener != null)
      listener.reportSslStatus(message);
  }
  
  /**
   * Forwarded only while a listener is set, like the other notify methods.
   */
  public void notifyStatus(String message)
  {
    if (listener != null)
      listener.reportStatus(message);
  }
  
  /**
   * Forwarded only while a listener is set; the code and description pass through unchanged.
   */
  public void notifyWarning(int code, String description)
  {
    if (listener != null)
      listener.reportWarning(code, description);
  }
}
