/*
 * Deletes one bill payment identified by the id input and reports that id and a success flag;
 * getDescription returns the rsb:info markup describing those inputs and outputs.
 */
package SelneNor;

public class DeleteBillPayment extends BillPaymentRequest implements Searchable {

  @Override
  public String getDescription() {
    StringBuffer schema = new StringBuffer();
    schema.append("<rsb:info                  desc='Deletes a single BillPayment from QuickBooks. Not supported when using QuickBooks Online Edition.'>");
    schema.append(connectionParams);
    schema.append("<input name=id              desc='BillPayment ID. BillPayment must exist in QuickBooks.' required=true/>");
    schema.append("<output name=id             desc='ID of the deleted BillPayment.' />");
    schema.append("<output name=success        desc='Boolean indicating that the BillPayment has been successfully deleted from QuickBooks.'/>");
    schema.append("</rsb:info>");
    return schema.toString();
  }

  @Override
  public void execute(RequestContext3 ctx) throws QbException3 {
    BillPaymentData delete = new BillPaymentData();

    try {
      applyConnectionOptions(ctx, delete);
      delete.setPaymentMethod(1);

      // An empty id fails before any lookup; the catch below wraps this error like any other.
      if(StringUtils2.isEmpty(ctx.getValue("id"))) throw ErrorFactory2.formatException("500", "Please enter the ID of the {0} you want to delete.",
        new Object[]{ "BillPayment" });

      // Loads the record by id before logging and deleting it; an exception from any step skips
      // the outputs below.
      delete.get(ctx.getValue("id"));
      logRequest(ctx, delete);
      delete.delete();
      ctx.setValue("id", ctx.getValue("id"));
      ctx.setValue("success", "true");
      ctx.flush();
    } catch(Exception ex) {
      throw new WrappedOAuthException(ex);
    }
  }
}
