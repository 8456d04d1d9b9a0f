package SelneNor;

/**
 * Base of the account operations (add, get): the account inputs and outputs, setting an
 * account's values from the inputs and writing an account as an output row.
 */
public class QueryOperationBase extends QuickBooksRequestBuilder
{
  /** Account fields: input/output name, QBXML element ("A.B" for B inside aggregate A), description. */
  private static final String[][] FIELDS = {
      { "name", "Name", "The name of the account." },
      { "isactive", "IsActive", "Whether or not the account is active." },
      { "parentid", "ParentRef.ListID", "A reference to the parent account." },
      { "parentname", "ParentRef.FullName", "The full name of the parent account." },
      { "accounttype", "AccountType", "The type of the account, e.g. Bank, Expense or Income." },
      { "accountnumber", "AccountNumber", "The account number." },
      { "banknumber", "BankNumber", "The bank account number or identifying note." },
      { "description", "Desc", "A description of the account." },
      { "openbalance", "OpenBalance", "The opening balance of the account." },
      { "openbalancedate", "OpenBalanceDate", "The date of the opening balance." },
      { "taxlineid", "TaxLineID", "The tax line the account is reported on." },
      { "currencyid", "CurrencyRef.ListID", "A reference to the currency of the account." },
      { "currency", "CurrencyRef.FullName", "The name of the currency of the account." } };

  /** Values read back only. */
  private static final String[][] READ_ONLY = {
      { "id", "ListID", "The unique identifier of the account." },
      { "fullname", "FullName", "The full name of the account, with its parents in the form Parent:Account." },
      { "sublevel", "Sublevel", "The number of ancestors of the account." },
      { "specialaccounttype", "SpecialAccountType", "The special type of the account, if any." },
      { "balance", "Balance", "The balance of the account, without its subaccounts." },
      { "totalbalance", "TotalBalance", "The balance of the account with its subaccounts." },
      { "editsequence", "EditSequence", "An identifier of this version of the account, used for versioning." },
      { "timecreated", "TimeCreated", "The time the account was created." },
      { "timemodified", "TimeModified", "The time the account was last modified." } };

  public static String fileInputs = writeToFileParam + describe("input", FIELDS)
      + "<input name=includeretelements desc='Elements to include in the response.' />";
  public static String requestOutputs = describe("output", READ_ONLY);
  public static String responseOutputs = describe("output", FIELDS);
  public static String inputInfo = connectionParams + "<input name=includeretelements desc='Elements to include in the response.' />";
  public static String outputInfo = requestOutputs + responseOutputs;

  private static String describe(String kind, String[][] fields)
  {
    StringBuilder sb = new StringBuilder();
    for (String[] f : fields)
      sb.append("<").append(kind).append(" name=").append(f[0]).append(" desc='").append(f[2]).append("'/>");
    return sb.toString();
  }

  /** 0 for an add, 1 for an update, -1 for other operations. */
  protected int getFlags()
  {
    return -1;
  }

  @Override
  protected int getRequestMode()
  {
    return getFlags();
  }

  // ---------------------------------------------------------------- requests

  /** Connection settings of the account object. */
  protected void writeHeader(RequestContext3 context, QbxmlMessageWriterC account) throws QbException3
  {
    applyConnectionOptions(context, account);
  }

  protected void addCommonInputs(RequestContext3 context, QbxmlMessageWriterC account) throws QbException3 { writeHeader(context, account); }

  /** Sets the account's values from the inputs given. */
  protected void writeBody(RequestContext3 context, QbxmlMessageWriterC account) throws QbException3
  {
    try
    {
      for (String[] f : FIELDS)
      {
        String value = context.getInput(f[0]);
        if (!isValueSet(value))
          continue;
        if (f[0].equals("isactive"))
          value = NumberParser.parseBoolean(value) ? "true" : "false";
        else if (f[0].equals("openbalancedate"))
          value = toQbDate(value);
        account.setValue(f[1], value);
      }
    }
    catch (Exception e)
    {
      throw new WrappedOAuthException(e);
    }
  }

  /** The IncludeRetElements of the request, and the request logged. */
  protected void writeTrailer(RequestContext3 context, QbxmlMessageWriterC account) throws QbException3
  {
    try
    {
      String include = context.getInput("includeretelements");
      if (!StringUtils2.isNullOrEmpty(include))
        account.config("IncludeRetElements=" + include);
    }
    catch (Exception e)
    {
      throw new WrappedOAuthException(e);
    }
  }

  protected void addFilterInputs(RequestContext3 context, QbxmlMessageWriterC account) throws QbException3 { writeTrailer(context, account); }

  // ---------------------------------------------------------------- outputs

  /** Writes the account loaded as an output row. */
  protected void submit(RequestContext3 context, QbxmlMessageWriterC account) throws QbException3
  {
    logMessage(context, "Response:\r\n" + account.getResponseXml());
    for (String[][] table : new String[][][] { READ_ONLY, FIELDS })
      for (String[] f : table)
      {
        String value = account.get(f[1]);
        if (value.length() > 0)
          context.setOutput(f[0], value);
      }
    context.pushOutput();
  }

  protected void executeRequest(RequestContext3 context, QbxmlMessageWriterC account) throws QbException3 { submit(context, account); }

  protected void writeToFile(RequestContext3 context, String request) throws QbException3 { saveRequestToFile(context, request); }

  protected boolean handleException(Exception e) { return isNotFoundException(e); }
}
