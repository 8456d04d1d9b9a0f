package SelneNor;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches QuickBooks: builds an XxxQueryRq for the query type and its filters, sends it, and
 * keeps the XxxRet aggregates of the reply. With a page size (QBXML 5.0 and later) the search
 * runs an iterator: the first page starts it, {@link #fetchNextPage()} continues it while
 * {@link #getRemaining()} is above zero, and {@link #closeQuery()} stops it.
 */
public class QueryBuilder2 extends QbxmlComponent
{
  /** Query types, as numbered by the search operations. */
  private static final String[] TYPE_NAMES = new String[44];
  static
  {
    String[] names = { "", "Vendor", "Employee", "Bill", "Invoice", "CreditMemo", "VendorCredit", "SalesReceipt",
        "PurchaseOrder", "Check", "CreditCardCredit", "CreditCardCharge", "Customer", "Estimate", "SalesOrder",
        "TimeTracking", "ReceivePayment", "JournalEntry", "Item", "Account", "Deposit", "InventoryAdjustment",
        "PriceLevel", "Class", "CustomerType", "JobType", "PaymentMethod", "PayrollItemWage", "SalesTaxCode",
        "ShipMethod", "SalesRep", "VendorType", "BillToPay", "ItemAssembliesCanBuild", "ListDeleted", "Preferences",
        "ReceivePaymentToDeposit", "SalesTaxPaymentCheck", "TxnDeleted", "ItemReceipt", "BillPaymentCheck",
        "BillPaymentCreditCard", "Charge", "VehicleMileage" };
    System.arraycopy(names, 0, TYPE_NAMES, 0, names.length);
  }
  public static final int OTHER_TRANSACTION = 100;
  public static final int OTHER_LIST = 101;

  private static final String[] ACCOUNT_TYPES = { "", "AccountsPayable", "AccountsReceivable", "Bank", "CostOfGoodsSold",
      "CreditCard", "Equity", "Expense", "FixedAsset", "Income", "LongTermLiability", "OtherAsset", "OtherCurrentAsset",
      "OtherCurrentLiability", "OtherExpense", "OtherIncome", "NonPosting" };
  private static final String[] ACTIVE_STATUS = { "", "ActiveOnly", "InactiveOnly", "All" };
  private static final String[] PAID_STATUS = { "", "All", "PaidOnly", "NotPaidOnly" };
  private static final String[] DETAIL_LEVEL = { "", "All", "SummaryOnly", "AllExceptSummary" };

  private int queryType = 0;
  private String specialQueryType = "";
  private int pageSize = 0;
  private int maxReturned = 0;
  private boolean useMaxReturned = true;
  private boolean pagingSupported = true;
  private boolean txnFiltersEnabled = true;
  private int activeStatus = 0;
  private int paidStatus = 0;
  private int accountType = 0;
  private int detailLevel = 0;
  private boolean includeLineItems = false;
  private boolean includeLinkedTxns = false;
  private String id = "", refNumber = "", refMatch = "", refMatchValue = "", fromRefNumber = "", toRefNumber = "";
  private String fullName = "", nameMatch = "", nameMatchValue = "", fromName = "", toName = "";
  private String fromTxnDate = "", toTxnDate = "", fromModifiedDate = "", toModifiedDate = "";
  private String entityId = "", entityName = "", accountId = "", accountName = "";
  private String minBalance = "", maxBalance = "", totalBalance = "";
  private final List<String> includeRetElements = new ArrayList<String>();

  private String iterator = "";
  private String iteratorId = "";
  private int remaining = 0;
  private final List<String> results = new ArrayList<String>();

  public QueryBuilder2()
  {
  }

  // ---------------------------------------------------------------- query type

  public void setQueryType(int type) throws EncodingException
  {
    if ((type < 1 || type >= TYPE_NAMES.length) && type != OTHER_TRANSACTION && type != OTHER_LIST)
      throw new QbException(104, "Invalid query type " + type + ".");
    queryType = type;
  }

  public int getQueryType()
  {
    return queryType;
  }

  /** The object of a qtOtherTransaction / qtOtherList search, e.g. "ItemService" or "Transfer". */
  public void setSpecialQueryType(String name)
  {
    specialQueryType = name == null ? "" : name.trim();
  }

  private static final String[] ITEM_TYPES = { "", "Service", "Inventory", "NonInventory", "Payment", "Discount", "SalesTax",
      "Subtotal", "OtherCharge", "InventoryAssembly", "Group", "SalesTaxGroup" };
  private int itemType = 0;

  /** The kind of item an Item search returns: 0 all, 1 service ... 11 sales tax group. */
  public void setItemType(int type) throws EncodingException
  {
    if (type < 0 || type >= ITEM_TYPES.length)
      throw new QbException(104, "Invalid item type " + type + ".");
    itemType = type;
  }

  /** The QBXML object name searched for. */
  public String getObjectName() throws EncodingException
  {
    if (queryType == OTHER_TRANSACTION || queryType == OTHER_LIST)
    {
      if (specialQueryType.length() == 0)
        throw new QbException(201, "SpecialQueryType must be set for an OtherTransaction or OtherList search.");
      return specialQueryType;
    }
    if (queryType <= 0)
      throw new QbException(201, "QueryType must be set before searching.");
    return queryType == 18 ? "Item" + ITEM_TYPES[itemType] : TYPE_NAMES[queryType];
  }

  /** Whether the searched object is a list object (searched by ListID / FullName / name filters). */
  public boolean isListQuery()
  {
    switch (queryType)
    {
      case 1: case 2: case 12: case 18: case 19: case 22: case 23: case 24: case 25: case 26: case 27:
      case 28: case 29: case 30: case 31: case OTHER_LIST:
        return true;
      default:
        return false;
    }
  }

  /** Queries that take none of the list or transaction filters. */
  private boolean isPlainQuery()
  {
    switch (queryType)
    {
      case 32: case 33: case 34: case 35: case 36: case 38:
        return true;
      default:
        return false;
    }
  }

  // ---------------------------------------------------------------- paging

  public void setPageSize(int size)
  {
    pageSize = size < 0 ? 0 : size;
  }

  public int getPageSize()
  {
    return pageSize;
  }

  /** The MaxReturned of the search (0: no limit). */
  public void setMaxResults(int max)
  {
    maxReturned = max < 0 ? 0 : max;
  }

  public void setUseMaxReturned(boolean use)
  {
    useMaxReturned = use;
  }

  public void setPagingSupported(boolean supported)
  {
    pagingSupported = supported;
  }

  public boolean isPagingSupported()
  {
    return pagingSupported;
  }

  /** Sets the iterator attribute ("Start", "Continue", "Stop") of the next request. */
  public void setIterator(String value)
  {
    iterator = value == null ? "" : value;
  }

  public void setIteratorId(String value)
  {
    iteratorId = value == null ? "" : value;
  }

  public String getIteratorId()
  {
    return iteratorId;
  }

  private boolean paging()
  {
    return pageSize > 0 && pagingSupported && isVersionAtLeast("5.0");
  }

  // ---------------------------------------------------------------- filters

  public void setActiveStatus(int status) throws EncodingException
  {
    if (status < 0 || status >= ACTIVE_STATUS.length)
      throw new QbException(104, "Invalid active status " + status + ".");
    activeStatus = status;
  }

  public void setPaidStatus(int status) throws EncodingException
  {
    if (status < 0 || status >= PAID_STATUS.length)
      throw new QbException(104, "Invalid paid status " + status + ".");
    paidStatus = status;
  }

  /** The AccountType filter of an Account search (1 AccountsPayable ... 16 NonPosting). */
  public void setStatusFilter(int type) throws EncodingException
  {
    if (type < 0 || type >= ACCOUNT_TYPES.length)
      throw new QbException(104, "Invalid account type " + type + ".");
    accountType = type;
  }

  public void setDetailLevel(int level) throws EncodingException
  {
    if (level < 0 || level >= DETAIL_LEVEL.length)
      throw new QbException(104, "Invalid detail level " + level + ".");
    detailLevel = level;
  }

  public void setTxnFiltersEnabled(boolean enabled)
  {
    txnFiltersEnabled = enabled;
  }

  public void setIncludeLineItems(boolean include)
  {
    includeLineItems = include;
  }

  public void setIncludeLinkedTxns(boolean include)
  {
    includeLinkedTxns = include;
  }

  /** Searches one object by its ListID or TxnID. */
  public void setId(String value)
  {
    id = value == null ? "" : value;
  }

  public void setRefNumber(String value) { refNumber = value == null ? "" : value; }
  public void setRefNumberStartsWith(String value) { refMatch = "StartsWith"; refMatchValue = value; }
  public void setRefNumberEndsWith(String value) { refMatch = "EndsWith"; refMatchValue = value; }
  public void setRefNumberContains(String value) { refMatch = "Contains"; refMatchValue = value; }
  public void setRefNumberRangeStart(String value) { fromRefNumber = value == null ? "" : value; }
  public void setRefNumberRangeEnd(String value) { toRefNumber = value == null ? "" : value; }

  /** An exact name: the FullName of the list object. */
  public void setNameFilter(String value) { fullName = value == null ? "" : value; }
  public void setNameStartsWith(String value) { nameMatch = "StartsWith"; nameMatchValue = value; }
  public void setNameEndsWith(String value) { nameMatch = "EndsWith"; nameMatchValue = value; }
  public void setNameContains(String value) { nameMatch = "Contains"; nameMatchValue = value; }
  public void setNameRangeStart(String value) { fromName = value == null ? "" : value; }
  public void setNameRangeEnd(String value) { toName = value == null ? "" : value; }

  public void setTxnDateStart(String value) { fromTxnDate = value == null ? "" : value; }
  public void setTxnDateEnd(String value) { toTxnDate = value == null ? "" : value; }
  public void setModifiedDateStart(String value) { fromModifiedDate = value == null ? "" : value; }
  public void setModifiedDateEnd(String value) { toModifiedDate = value == null ? "" : value; }

  public void setEntityId(String value) { entityId = value == null ? "" : value; }
  public void setEntityName(String value) { entityName = value == null ? "" : value; }
  public void setAccountId(String value) { accountId = value == null ? "" : value; }
  public void setAccountName(String value) { accountName = value == null ? "" : value; }

  public void setMinBalance(String value) { minBalance = value == null ? "" : value; }
  public void setMaxBalance(String value) { maxBalance = value == null ? "" : value; }

  // ---------------------------------------------------------------- settings

  @Override
  protected void applyConfig(String name, String value) throws EncodingException
  {
    if (name.equalsIgnoreCase("IncludeRetElements"))
    {
      includeRetElements.clear();
      for (String e : value.split(","))
        if (e.trim().length() > 0)
          includeRetElements.add(e.trim());
    }
    else if (name.equalsIgnoreCase("TotalBalance"))
      totalBalance = value;
    else if (name.equalsIgnoreCase("StopIterator") && (value.equalsIgnoreCase("true") || value.equals("1")))
      iterator = "Stop";
    super.applyConfig(name, value);
  }

  @Override
  protected String configValue(String name) throws EncodingException
  {
    if (name.equalsIgnoreCase("SearchAggregate"))
      return buildRequest();
    return super.configValue(name);
  }

  /** Applies settings given one a line (or separated by ';'). */
  public void setSettings(String lines) throws EncodingException
  {
    if (lines == null)
      return;
    for (String line : lines.split("[\r\n;]+"))
      if (line.trim().length() > 0)
        config(line.trim());
  }

  // ---------------------------------------------------------------- request

  private static String el(String name, String value)
  {
    return "<" + name + ">" + XmlEscaper.escape(value) + "</" + name + ">";
  }

  private static boolean set(String s)
  {
    return s != null && s.length() > 0;
  }

  /** The XxxQueryRq of the next request. */
  public String buildRequest() throws EncodingException
  {
    String obj = getObjectName();
    StringBuilder sb = new StringBuilder();
    sb.append('<').append(obj).append("QueryRq");
    String it = iterator;
    if (it.length() == 0 && paging())
      it = iteratorId.length() > 0 ? "Continue" : "Start";
    if (it.length() > 0)
    {
      sb.append(" iterator=\"").append(it).append('"');
      if (!it.equalsIgnoreCase("Start") && iteratorId.length() > 0)
        sb.append(" iteratorID=\"").append(XmlEscaper.escape(iteratorId)).append('"');
    }
    sb.append('>');
    int max = paging() ? pageSize : (useMaxReturned ? maxReturned : 0);
    boolean continuing = it.equalsIgnoreCase("Continue") || it.equalsIgnoreCase("Stop");

    if (queryType == 34 || queryType == 38)
    {
      String kind = settings.get("DeletionType");
      if (set(kind))
        for (String k : kind.split(","))
          sb.append(el(queryType == 34 ? "ListDelType" : "TxnDelType", k.trim()));
      appendModifiedRange(sb, "DeletedDateRangeFilter", "FromDeletedDate", "ToDeletedDate");
    }
    else if (isPlainQuery())
    {
      if (queryType == 32 && (set(entityId) || set(entityName)))
        sb.append("<PayeeEntityRef>").append(set(entityId) ? el("ListID", entityId) : el("FullName", entityName)).append("</PayeeEntityRef>");
    }
    else if (isListQuery())
    {
      if (set(id))
        sb.append(el("ListID", id));
      else if (set(fullName))
        sb.append(el("FullName", fullName));
      else if (!continuing || max > 0)
      {
        if (max > 0)
          sb.append(el("MaxReturned", String.valueOf(max)));
        if (!continuing)
        {
          if (activeStatus > 0)
            sb.append(el("ActiveStatus", ACTIVE_STATUS[activeStatus]));
          if (set(fromModifiedDate))
            sb.append(el("FromModifiedDate", fromModifiedDate));
          if (set(toModifiedDate))
            sb.append(el("ToModifiedDate", toModifiedDate));
          if (set(nameMatch))
            sb.append("<NameFilter>").append(el("MatchCriterion", nameMatch)).append(el("Name", nameMatchValue)).append("</NameFilter>");
          else if (set(fromName) || set(toName))
          {
            sb.append("<NameRangeFilter>");
            if (set(fromName))
              sb.append(el("FromName", fromName));
            if (set(toName))
              sb.append(el("ToName", toName));
            sb.append("</NameRangeFilter>");
          }
          appendBalance(sb, "TotalBalanceFilter");
          if (queryType == 19 && accountType > 0)
            sb.append(el("AccountType", ACCOUNT_TYPES[accountType]));
        }
      }
    }
    else
    {
      if (set(id))
        sb.append(el("TxnID", id));
      else if (set(refNumber) && txnFiltersEnabled)
        sb.append(el("RefNumber", refNumber));
      else if (!continuing || max > 0)
      {
        if (max > 0)
          sb.append(el("MaxReturned", String.valueOf(max)));
        if (!continuing && txnFiltersEnabled)
        {
          if (set(fromTxnDate) || set(toTxnDate))
          {
            String name = settingOr("TxnDateRangeFilterName", "TxnDateRangeFilter");
            sb.append('<').append(name).append('>');
            if (set(fromTxnDate))
              sb.append(el("FromTxnDate", fromTxnDate));
            if (set(toTxnDate))
              sb.append(el("ToTxnDate", toTxnDate));
            sb.append("</").append(name).append('>');
          }
          else
            appendModifiedRange(sb, settingOr("ModifiedDateRangeFilterName", "ModifiedDateRangeFilter"), "FromModifiedDate", "ToModifiedDate");
          if (set(entityId) || set(entityName))
            sb.append("<EntityFilter>").append(set(entityId) ? el("ListID", entityId) : el("FullName", entityName)).append("</EntityFilter>");
          if (set(accountId) || set(accountName))
          {
            String name = settingOr("AccountFilter", "AccountFilter");
            sb.append('<').append(name).append('>').append(set(accountId) ? el("ListID", accountId) : el("FullName", accountName))
                .append("</").append(name).append('>');
          }
          if (set(refMatch))
            sb.append("<RefNumberFilter>").append(el("MatchCriterion", refMatch)).append(el("RefNumber", refMatchValue)).append("</RefNumberFilter>");
          else if (set(fromRefNumber) || set(toRefNumber))
          {
            sb.append("<RefNumberRangeFilter>");
            if (set(fromRefNumber))
              sb.append(el("FromRefNumber", fromRefNumber));
            if (set(toRefNumber))
              sb.append(el("ToRefNumber", toRefNumber));
            sb.append("</RefNumberRangeFilter>");
          }
          if (detailLevel > 0)
            sb.append(el("TransactionDetailLevelFilter", DETAIL_LEVEL[detailLevel]));
          else if (set(settings.get("TransactionDetailLevelFilter")))
            sb.append(el("TransactionDetailLevelFilter", settings.get("TransactionDetailLevelFilter")));
          if (paidStatus > 0)
            sb.append(el("PaidStatus", PAID_STATUS[paidStatus]));
        }
      }
      if (includeLineItems)
        sb.append(el("IncludeLineItems", "true"));
      if (set(settings.get("IncludeComponentLineItems")))
        sb.append(el("IncludeComponentLineItems", settings.get("IncludeComponentLineItems").toLowerCase()));
      if (includeLinkedTxns)
        sb.append(el("IncludeLinkedTxns", "true"));
    }
    for (String e : includeRetElements)
      sb.append(el("IncludeRetElement", e));
    if (set(settings.get("OwnerID")))
      sb.append(el("OwnerID", settings.get("OwnerID")));
    sb.append("</").append(obj).append("QueryRq>");
    return sb.toString();
  }

  private String settingOr(String name, String otherwise)
  {
    String v = settings.get(name);
    return set(v) ? v : otherwise;
  }

  private void appendModifiedRange(StringBuilder sb, String name, String from, String to)
  {
    if (!set(fromModifiedDate) && !set(toModifiedDate))
      return;
    sb.append('<').append(name).append('>');
    if (set(fromModifiedDate))
      sb.append(el(from, fromModifiedDate));
    if (set(toModifiedDate))
      sb.append(el(to, toModifiedDate));
    sb.append("</").append(name).append('>');
  }

  private void appendBalance(StringBuilder sb, String name)
  {
    String op, amount;
    if (set(totalBalance))
    {
      op = "Equal";
      amount = totalBalance;
    }
    else if (set(minBalance))
    {
      op = "GreaterThanEqual";
      amount = minBalance;
    }
    else if (set(maxBalance))
    {
      op = "LessThanEqual";
      amount = maxBalance;
    }
    else
      return;
    sb.append('<').append(name).append('>').append(el("Operator", op)).append(el("Amount", amount)).append("</").append(name).append('>');
  }

  // ---------------------------------------------------------------- running

  /** Sends the search and keeps the page of results it returns. */
  public void search() throws EncodingException
  {
    if (iterator.length() == 0)
      iteratorId = "";
    runRequest();
  }

  private void runRequest() throws EncodingException
  {
    String obj = getObjectName();
    String reply = sendMessages(buildRequest());
    iterator = "";
    results.clear();
    XmlEscaper rs = readResponse(reply, obj + "QueryRs");
    String rem = rs.getAttribute("iteratorRemainingCount");
    remaining = rem.length() == 0 ? 0 : Integer.parseInt(rem.trim());
    String newId = rs.getAttribute("iteratorID");
    if (newId.length() > 0)
      iteratorId = newId;
    if (remaining == 0)
      iteratorId = ""; // QuickBooks ends an iterator with its last page
    for (XmlEscaper child : rs.getChildren())
      results.add(child.getXml());
  }

  /** Fetches the next page of an iterator search. */
  public void fetchNextPage() throws EncodingException
  {
    if (iteratorId.length() == 0)
      throw new QbException(699, "No iterator to continue: the search has no further pages.");
    iterator = "Continue";
    runRequest();
  }

  /** Stops a running iterator at QuickBooks. */
  public void closeQuery() throws EncodingException
  {
    if (iteratorId.length() == 0)
      return;
    iterator = "Stop";
    try
    {
      sendMessages(buildRequest());
    }
    finally
    {
      iterator = "";
      iteratorId = "";
      remaining = 0;
    }
  }

  /** 1 while an iterator is open at QuickBooks, else 0. */
  public int getIteratorCount()
  {
    return iteratorId.length() > 0 ? 1 : 0;
  }

  /** The number of results the iterator has still to return. */
  public int getRemaining()
  {
    return remaining;
  }

  public int getRemainingCount() { return getRemaining(); }

  /** The number of results of the current page. */
  public int getResultCount()
  {
    return results.size();
  }

  public int getListCount()
  {
    return isListQuery() ? results.size() : 0;
  }

  public int getTxnCount()
  {
    return isListQuery() ? 0 : results.size();
  }

  /** The XxxRet aggregate of a result. */
  public String getResult(int index) throws EncodingException
  {
    if (index < 0 || index >= results.size())
      throw new QbException(302, "Result index " + index + " out of bounds.");
    return results.get(index);
  }
}
