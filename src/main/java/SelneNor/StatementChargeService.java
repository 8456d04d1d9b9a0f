package SelneNor;

import java.util.Vector;

/**
 * Base of the statement charge operations (add, update, search): the inputs a charge takes, the
 * request built from them, its custom fields, the request and reply logged, and the charge written
 * as output items (one item per charge, or per linked transaction with outputitem=linkedtxn).
 */
public class StatementChargeService extends QuickBooksRequestBuilder
{
  public static String OUTPUT_FIELDS =
      "<output name=id                         desc='The ID of the statement charge.'/>" +
      "<output name=referencenumber            desc='The transaction reference number.'/>" +
      "<output name=customername               desc='The name of the customer the charge is recorded under.'/>" +
      "<output name=customerid                 desc='The id of the customer the charge is recorded under.'/>" +
      "<output name=date                       desc='The transaction date.'/>" +
      "<output name=itemname                   desc='The name of the item charged.'/>" +
      "<output name=itemid                     desc='The id of the item charged.'/>" +
      "<output name=quantity                   desc='The quantity of the item.'/>" +
      "<output name=unitofmeasure              desc='The unit of measure of the quantity.'/>" +
      "<output name=rate                       desc='The unit rate charged for the item.'/>" +
      "<output name=amount                     desc='The total amount of the charge.'/>" +
      "<output name=balance                    desc='The unpaid amount of the charge.'/>" +
      "<output name=description                desc='A description of the charge.'/>" +
      "<output name=account                    desc='The accounts receivable account of the charge.'/>" +
      "<output name=accountid                  desc='The accounts receivable account of the charge.'/>" +
      "<output name=class                      desc='The class of the charge.'/>" +
      "<output name=classid                    desc='The class of the charge.'/>" +
      "<output name=billeddate                 desc='The date the charge was billed.'/>" +
      "<output name=duedate                    desc='The date when payment is due.'/>" +
      "<output name=ispaid                     desc='Whether the charge has been paid in full.'/>" +
      "<output name=overrideitemaccount        desc='An account which overrides the default account of the item.'/>" +
      "<output name=overrideitemaccountid      desc='An account which overrides the default account of the item.'/>" +
      "<output name=txnnumber                  desc='The transaction number.'/>" +
      "<output name=timecreated                desc='The time the charge was created.'/>" +
      "<output name=timemodified               desc='The time the charge was modified.'/>" +
      "<output name=editsequence               desc='An identifier for this copy of the object, used for versioning.'/>" +
      "<output name=transactioncount           desc='The count of linked transactions.'/>" +
      linkedTxnOutputParams +
      customFieldOutputParams;

  /** The inputs of a charge; the customer and item are required to add one. */
  protected String describeInputs()
  {
    return
      "<input name=referencenumber             desc='The transaction reference number.'/>" +
      "<input name=date                        desc='The transaction date (in yyyy-MM-dd, MM-dd-yy, MM-dd-yyyy, MM/dd/yy, or MM/dd/yyyy format).'/>" +
      (getRequestMode() == 1 ?
      "<input name=customername                desc='Customer name the charge is recorded under.'/>" +
      "<input name=customerid                  desc='Customer id the charge is recorded under.'/>" +
      "<input name=itemname                    desc='The name of the item charged.'/>" +
      "<input name=itemid                      desc='The id of the item charged.'/>" : "") +
      "<input name=quantity                    desc='The quantity of the item.'/>" +
      "<input name=unitofmeasure               desc='The unit of measure of the quantity.'/>" +
      "<input name=rate                        desc='The unit rate charged for the item.'/>" +
      "<input name=amount                      desc='The total amount of the charge.'/>" +
      "<input name=description                 desc='A description of the charge.'/>" +
      "<input name=account                     desc='The accounts receivable account of the charge.'/>" +
      "<input name=accountid                   desc='The accounts receivable account of the charge.'/>" +
      "<input name=class                       desc='The class of the charge.'/>" +
      "<input name=classid                     desc='The class of the charge.'/>" +
      "<input name=billeddate                  desc='The date the charge was billed.'/>" +
      "<input name=duedate                     desc='The date when payment is due.'/>" +
      "<input name=overrideitemaccount         desc='An account which overrides the default account of the item.'/>" +
      "<input name=overrideitemaccountid       desc='An account which overrides the default account of the item.'/>" +
      "<input name=inventorysite               desc='The inventory site of the item. This needs QBXML version at least 10.0.'/>" +
      "<input name=inventorysiteid             desc='The inventory site of the item. This needs QBXML version at least 10.0.'/>";
  }

  /** Parts of the operations' descriptions: the connection and file inputs, and the customer and item inputs. */
  public static String connectionAndFileInputs = connectionParams + writeToFileParam;
  public static String customerAndItemInputs =
      "<input name=customername                desc='Customer name the charge is recorded under. Either customername or customerid must be specified.'/>" +
      "<input name=customerid                  desc='Customer id the charge is recorded under. Either customername or customerid must be specified.'/>" +
      "<input name=itemname                    desc='The name of the item charged. Either itemname or itemid must be specified.'/>" +
      "<input name=itemid                      desc='The id of the item charged. Either itemname or itemid must be specified.'/>";

  /** Sets the charge's properties from the inputs. */
  protected void populateRequest(RequestContext3 ctx, QbUpdateBuilder charge) throws QbException3
  {
    if (ctx.getInput("customername") != null)
      charge.setCustomerName(ctx.getInput("customername"));
    if (ctx.getInput("customerid") != null)
      charge.setCustomerId(ctx.getInput("customerid"));
    if (ctx.getInput("itemname") != null)
      charge.setItemName(ctx.getInput("itemname"));
    if (ctx.getInput("itemid") != null)
      charge.setItemId(ctx.getInput("itemid"));
    if (isValueSet(ctx.getInput("editsequence")))
      charge.config("EditSequence=" + ctx.getInput("editsequence"));
    if (ctx.getInput("referencenumber") != null)
      charge.setRefNumber(ctx.getInput("referencenumber"));
    if (ctx.getInput("date") != null)
      charge.setTxnDate(toQbDate(ctx.getInput("date")));
    if (isValueSet(ctx.getInput("quantity")))
      charge.setQuantity(ctx.getInput("quantity"));
    if (isValueSet(ctx.getInput("unitofmeasure")))
      charge.setUnitOfMeasure(ctx.getInput("unitofmeasure"));
    if (isValueSet(ctx.getInput("rate")))
      charge.setRate(ctx.getInput("rate"));
    if (isValueSet(ctx.getInput("amount")))
      charge.setAmount(ctx.getInput("amount"));
    if (ctx.getInput("description") != null)
      charge.setDescription(ctx.getInput("description"));
    if (ctx.getInput("account") != null)
      charge.setARAccountName(ctx.getInput("account"));
    if (ctx.getInput("accountid") != null)
      charge.setARAccountId(ctx.getInput("accountid"));
    if (ctx.getInput("class") != null)
      charge.setClassName(ctx.getInput("class"));
    if (ctx.getInput("classid") != null)
      charge.setClassId(ctx.getInput("classid"));
    if (ctx.getInput("billeddate") != null)
      charge.setBilledDate(toQbDate(ctx.getInput("billeddate")));
    if (ctx.getInput("duedate") != null)
      charge.setDueDate(toQbDate(ctx.getInput("duedate")));
    if (ctx.getInput("overrideitemaccount") != null)
      charge.setOverrideItemAccountName(ctx.getInput("overrideitemaccount"));
    if (ctx.getInput("overrideitemaccountid") != null)
      charge.setOverrideItemAccountId(ctx.getInput("overrideitemaccountid"));
    if (isValueSet(ctx.getInput("inventorysite")))
      charge.setInventorySiteName(ctx.getInput("inventorysite"));
    if (isValueSet(ctx.getInput("inventorysiteid")))
      charge.setInventorySiteId(ctx.getInput("inventorysiteid"));
  }

  /** Sets the custom fields given (customfield_name#, customfield_value#) on the charge added or changed. */
  protected void addCustomFields(RequestContext3 ctx, QbUpdateBuilder charge) throws QbException3
  {
    int count = ctx.getInputCount("customfield_name");
    for (int i = 0; i < count; i++)
    {
      String name = ctx.getIndexedInput("customfield_name", i);
      if (StringUtils2.isNullOrEmpty(name))
        continue;
      String value = ctx.getIndexedInput("customfield_value", i);
      charge.setCustomField(name, value == null ? "" : value);
    }
  }

  /** Writes the charge as one output item. */
  protected void processAll(RequestContext3 ctx, QbUpdateBuilder charge) throws QbException3
  {
    writeResponse(ctx, charge, "", new Vector());
  }

  /**
   * Writes the charge: one item, or one per linked transaction when outputitem is linkedtxn;
   * rows@next carries the token of the next page. Only the elements listed are written, all
   * when the list is empty.
   */
  protected void writeResponse(RequestContext3 ctx, QbUpdateBuilder charge, String next, Vector elements) throws QbException3
  {
    try
    {
      logResponse(ctx, charge);
      if ("linkedtxn".equals(ctx.getInput("outputitem")))
      {
        for (int i = 0; i < charge.getLinkedTxnCount(); i++)
        {
          writeFields(ctx, charge, elements);
          writeLinkedTxn(ctx, charge, i);
          ctx.setOutput("rows@next", next);
          ctx.endRow();
        }
        return;
      }
      writeFields(ctx, charge, elements);
      for (int i = 0; i < charge.getLinkedTxnCount(); i++)
        writeLinkedTxn(ctx, charge, i);
      ctx.setOutput("rows@next", next);
      ctx.endRow();
    }
    catch (EncodingException e)
    {
      throw new WrappedOAuthException(e);
    }
  }

  private static boolean wanted(Vector elements, String element)
  {
    return elements.isEmpty() || elements.contains(element);
  }

  private void writeFields(RequestContext3 ctx, QbUpdateBuilder charge, Vector elements) throws QbException3
  {
    if (wanted(elements, "TxnID"))
      ctx.setOutput("id", charge.getTxnId());
    if (wanted(elements, "RefNumber"))
      ctx.setOutput("referencenumber", charge.getRefNumber());
    if (wanted(elements, "CustomerRef"))
    {
      ctx.setOutput("customername", charge.getCustomerName());
      ctx.setOutput("customerid", charge.getCustomerId());
    }
    if (wanted(elements, "TxnDate") && isValueSet(charge.getTxnDate()))
      ctx.setOutput("date", charge.getTxnDate());
    if (wanted(elements, "ItemRef"))
    {
      ctx.setOutput("itemname", charge.getItemName());
      ctx.setOutput("itemid", charge.getItemId());
    }
    if (wanted(elements, "Quantity"))
      ctx.setOutput("quantity", charge.getQuantity());
    if (wanted(elements, "UnitOfMeasure"))
      ctx.setOutput("unitofmeasure", charge.getUnitOfMeasure());
    if (wanted(elements, "Rate"))
      ctx.setOutput("rate", charge.getRate());
    if (wanted(elements, "Amount"))
      ctx.setOutput("amount", charge.getAmount());
    if (wanted(elements, "BalanceRemaining"))
      ctx.setOutput("balance", charge.getBalanceRemaining());
    if (wanted(elements, "Desc"))
      ctx.setOutput("description", charge.getDescription());
    if (wanted(elements, "ARAccountRef"))
    {
      ctx.setOutput("account", charge.getARAccountName());
      ctx.setOutput("accountid", charge.getARAccountId());
    }
    if (wanted(elements, "ClassRef"))
    {
      ctx.setOutput("class", charge.getClassName());
      ctx.setOutput("classid", charge.getClassId());
    }
    if (wanted(elements, "BilledDate") && isValueSet(charge.getBilledDate()))
      ctx.setOutput("billeddate", charge.getBilledDate());
    if (wanted(elements, "DueDate") && isValueSet(charge.getDueDate()))
      ctx.setOutput("duedate", charge.getDueDate());
    if (wanted(elements, "IsPaid"))
      ctx.setOutput("ispaid", "" + charge.isPaid());
    if (wanted(elements, "OverrideItemAccountRef"))
    {
      ctx.setOutput("overrideitemaccount", charge.getOverrideItemAccountName());
      ctx.setOutput("overrideitemaccountid", charge.getOverrideItemAccountId());
    }
    if (wanted(elements, "TxnNumber"))
      ctx.setOutput("txnnumber", charge.config("TxnNumber"));
    if (wanted(elements, "TimeCreated") && isValueSet(charge.config("TimeCreated")))
      ctx.setOutput("timecreated", charge.config("TimeCreated"));
    if (wanted(elements, "TimeModified") && isValueSet(charge.config("TimeModified")))
      ctx.setOutput("timemodified", charge.config("TimeModified"));
    if (wanted(elements, "EditSequence"))
      ctx.setOutput("editsequence", charge.getEditSequence());
    if (wanted(elements, "LinkedTxn"))
      ctx.setOutput("transactioncount", "" + charge.getLinkedTxnCount());
    readCustomFieldOutputs(ctx, charge.getResponseAggregate());
  }

  private void writeLinkedTxn(RequestContext3 ctx, QbUpdateBuilder charge, int i) throws QbException3
  {
    ctx.setOutput("transactionid#", charge.getLinkedTxnId(i));
    ctx.setOutput("transactiontype#", charge.getLinkedTxnType(i));
    ctx.setOutput("transactionreferencenumber#", charge.getLinkedTxnRefNumber(i));
    ctx.setOutput("transactionlinktype#", charge.getLinkedTxnLinkType(i));
    ctx.setOutput("transactionamount#", charge.getLinkedTxnAmount(i));
    if (isValueSet(charge.getLinkedTxnDate(i)))
      ctx.setOutput("transactiondate#", charge.getLinkedTxnDate(i));
  }

  protected void logRequest(RequestContext3 ctx, QbUpdateBuilder charge) throws QbException3
  {
    String logFile = ctx.getInput("logfile");
    if (StringUtils2.isNullOrEmpty(logFile))
      return;
    String message;
    if (getRequestMode() == 1)
      message = "Update request:\r\n" + charge.getRequestAggregate() + "\r\n";
    else if (getRequestMode() == 0)
      message = "Add request:\r\n" + charge.getRequestAggregate() + "\r\n";
    else
      message = StringUtils2.getClassName(this) + " request sent\r\n";
    EventLogSink.lookup(logFile).log(3, "\r\n" + message);
  }

  protected void logResponse(RequestContext3 ctx, QbUpdateBuilder charge) throws QbException3
  {
    String logFile = ctx.getInput("logfile");
    if (!StringUtils2.isNullOrEmpty(logFile))
      EventLogSink.lookup(logFile).log(3, "\r\nResponse:\r\n" + charge.getResponseAggregate());
  }
}
