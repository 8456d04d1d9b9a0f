/*
 * Updates an existing BillPayment. getDescription publishes the command's inputs as an rsb:info
 * block. execute fetches the record by id, applies the request's "check" fields, sends the update,
 * then applies custom fields and reports success, and any failure leaves as a
 * WrappedOAuthException.
 */
package SelneNor;

public class UpdateBillPaymentCommand extends BillPaymentRequest implements Searchable {
    
    public String getDescription() {
        StringBuffer b = new StringBuffer();
        
        b.append("<rsb:info                   desc='Updates a BillPayment in QuickBooks. Not supported when using QuickBooks Online Edition.'>");
        // The shared connection and return-element input fragments come before this command's own
        // inputs.
        b.append(connectionParams + includeRetElementsInput);
        b.append("<input name=qbxmlversion    desc='The version of QBXML used. " +
                "It is recommended that you set the QBXMLVersion property to correspond to the version of QuickBooks you are interacting with. The default value is 6.0.'  def='6.0' />");
        b.append("<input name='id'      \t\t desc='The BillPayment ID.' required='true' />");
        b.append("<input name=deleteabsentlines     desc='A comma separated list of line item or other 1-n collections " +
                "that individual line items should be deleted from if they are absent in the update. " +
                "Valid entries include: BillPaymentChecksAppliedTo, BillPaymentCreditCardsAppliedTo.' />");
        b.append("<input name='outputitem'           " +
                "desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' " +
                "default='transaction' values='transaction,applyto'/>");
        b.append(this.inputSpec());
        b.append(customFieldInputParams);
        b.append(this.outputSpec);
        b.append("</rsb:info>");
        
        return b.toString();
    }
    
    
    public void execute(RequestContext3 context) throws QbException3{
        BillPaymentData req = new BillPaymentData();
        
        try {
            // Checks the requested qbxmlversion against the minimum of 6.0 before the request is
            // configured.
            this.checkMinQbxmlVersion(context.getParam("qbxmlversion"), 6.0);
            
            req.setPaymentMethod(0);
            applyConnectionOptions(context, req);
            
            // Optional included return fields
            if (!StringUtils2.isEmpty(context.getParam("includeretelements"))) {
                req.config("IncludeRetElements=" + context.getParam("includeretelements"));
            }
            
            // An empty id stops here with code 500. The catch below wraps that exception like any
            // other.
            if(StringUtils2.isEmpty(context.getParam("id")))
                throw ErrorFactory2.formatException("500", "Please enter the ID of the {0} you want to update.", new Object[]{"BillPayment"});
            
            // The record is fetched by id before any field is applied to it.
            req.get(context.getParam("id"));
            
            // apply the fields with request element "check"
            applyFields(context, req, "check");
            
            logRequest(context, req);
            
            // Custom fields are applied only after update returns.
            req.update();
            
            //apply CustomFields
            applyCustomFields(context, req);
            
            applyRequest(context, req, "Update BillPayment Success.");
        } catch (Exception e) {
            // Every exception is wrapped, including the one raised for a missing id.
            throw new WrappedOAuthException(e);
        }
        
    }
    
    @Override
    protected int getRequestMode() {
        // This command always reports request mode 1.
        return 1;
    }
    
}
