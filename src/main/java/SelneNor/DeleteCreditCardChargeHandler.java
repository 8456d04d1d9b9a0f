/*
 * Deletes one credit card charge by its transaction ID. It validates the id parameter, issues the
 * delete through a CreditCardChargeRequest configured with the request's connection options, and
 * marks success on the request. getDescription returns the rsb:info markup listing the input and
 * the outputs.
 */
package SelneNor;

public class DeleteCreditCardChargeHandler extends ItemExpenseTxn implements
    Searchable {

  @Override
  public void execute(RequestContext3 request) throws QbException3 {

    CreditCardChargeRequest req = new CreditCardChargeRequest();
    applyConnectionOptions(request, req);

    String cccID = request.getParam("id");

    // A missing or empty id fails with code 500 before any request is built further or sent.
    if (cccID == null || cccID.equals(""))
      throw ErrorFactory2.formatException("500", "Please enter the ID of the {0} you want to delete.",
          new Object[] { "CreditCardCharge" });

    req.useTxnId(cccID);

    logRequest(request, req);

    req.delete();

    // The id output echoes the input id.
    request.setParam("id", request.getParam("id"));
    request.setParam("success", "true");

    request.finish();
  }

  @Override
  public String getDescription() {
    StringBuffer buf = new StringBuffer();

    buf.append("<rsb:info ");
    buf.append("                  desc='Deletes a single Credit card charge from QuickBooks.'>");
    buf.append(connectionParams);

    buf
        .append("<input name=id              desc='CCCharge ID. CCCharge must exist in QuickBooks.' required=true/>");

    buf.append("<output name=id             desc='ID of the deleted CCCharge.' />");
    buf
        .append("<output name=success        desc='Boolean indicating that the CCCharge has been successfully deleted from QuickBooks.'/>");

    buf.append("</rsb:info>");

    return buf.toString();
  }
}
