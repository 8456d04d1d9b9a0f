/*
 * Deletes one Deposit record by its id and reports the result as a single output row holding id
 * and success. getDescription advertises these inputs and outputs in rsb:info markup next to the
 * shared connection parameters.
 */
package SelneNor;

public class DepositDeleteOperation
      extends DepositRequestHandler implements Searchable {
  public DepositDeleteOperation() {
  }

  @Override
  public void execute(RequestContext3 context) throws QbException3 {
    DepositRecord deposit = new DepositRecord();
    applyConnectionOptions(context, deposit);

    String id = context.getInput("id");

    // A null or empty id is rejected before any record is changed, and the {0} placeholder is
    // filled with "Deposit".
    if (id == null || id.equals("")) {
      throw ErrorFactory2.throwException("500",
          "Please enter the ID of the {0} you want to delete.",
          new Object[] {"Deposit"});
    }

    deposit.setId(id);
    logRequest(context, deposit);

    // The outputs are added only after delete returns, so a failing delete throws and pushes no
    // row.
    deposit.delete();

    // Output the deleted ID.
    context.addOutput("id", context.getInput("id"));
    context.addOutput("success", "true");

    context.pushRow();
  }

  @Override
  public String getDescription() {
    StringBuffer buf = new StringBuffer();
    buf.append("<rsb:info                   desc='Deletes a single Deposit from QuickBooks.'>");
    buf.append(connectionParams);
    buf.
          append("<input name=id              desc='Deposit ID. Deposit must exist in QuickBooks.' required=true/>");
    buf.
          append("<output name=id             desc='ID of the deleted Deposit.' />");

    buf.append("<output name=success        desc='Boolean indicating that the Deposit has been successfully deleted from QuickBooks.'/>");
    buf.append("</rsb:info>");
    return buf.toString();
  }
}
