package SelneNor;

public class ReceivePaymentUpdater extends ReceivePaymentAdapter implements Searchable
{
  @Override
  public String getDescription()
  {
    StringBuffer buf = new StringBuffer();
    buf.append("<rsb:info                   desc='Updates a ReceivePayment in QuickBooks. Only works with versions which support QB XML 6.0 or higher. Not supported when using QuickBooks Online Edition.'>");
    buf.append(connectionStringParams + logParams + useLastSessionParam);
    buf.append("<input name=qbxmlversion    desc='The version of QBXML used. It is recommended that you set the QBXMLVersion property to correspond to the version of QuickBooks you are interacting with. The default value is 6.0.'  def='6.0' />");
    buf.append("<input name='id'      \t\t   desc='The ReceivePayment ID.' required='true' />");
    buf.append("<input name='amount'        desc='The amount of the payment received from the Customer. This property is required.' />");

    buf.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,applyto'/>");

    buf.append("<input name=deleteabsentlines     desc='A comma separated list of line item or other 1-n collections that individual line items should be deleted from if they are absent in the update. Valid entries include: ReceivePaymentsAppliedTo.' />");
    buf.append(buildInputSpec());
    buf.append(customFieldInputParams);
    buf.append(outputSpec);
    buf.append("</rsb:info>");
    return buf.toString();
  }

  @Override
  public void execute(RequestContext3 context) throws QbException3
  {
    QbxmlMessageWriterK qbxmlMessage = new QbxmlMessageWriterK();

    try
    {
      // The version check runs first, so a request below QBXML 6.0 fails before any connection
      // options are applied.
      checkMinQbxmlVersion(context.getParameter("qbxmlversion"), 6.0);
      applyConnectionOptions(context,qbxmlMessage);
      if (!StringUtils2.isEmpty(context.getParameter("includeretelements"))) {
        qbxmlMessage.config("IncludeRetElements=" + context.getParameter("includeretelements"));
      }

      // This error is raised inside the try, so it also reaches the caller wrapped in
      // WrappedOAuthException.
      if (StringUtils2.isEmpty(context.getParameter("id")))
      {
        throw ErrorFactory2.createError("500", "Please enter the ID of the {0} you want to update.", new Object[] {"ReceivePayment"});
      }
      // The existing record is loaded by id before the request fields are populated, then logged
      // and updated. Custom fields are added only after the update returns.
      qbxmlMessage.get(context.getParameter("id"));

      populateRequest(context, qbxmlMessage);

      logRequest(context, qbxmlMessage);
      qbxmlMessage.update();
      
      addCustomFields(context, qbxmlMessage);

      buildResponse(context, qbxmlMessage, "Update ReceivePayment Success.");
    }
    catch (Exception e)
    {
      throw new WrappedOAuthException(e);
    }
  }

  @Override
  protected int getRequestMode()
  {
    return 1;
  }
}
