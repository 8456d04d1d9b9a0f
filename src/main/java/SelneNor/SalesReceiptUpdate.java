/*
 * Updates an existing sales receipt. execute checks that an id input is present, then hands off to
 * updateReceipt, which loads the receipt by id, chooses billing and shipping addresses, applies
 * request fields and line items, logs and sends the update, and then adds custom fields and output
 * rows. Addresses come from the customer given by customername or, failing that, customerid. When
 * neither is given, the receipt's own addresses are used as the base. Any exception in either
 * method reaches the caller wrapped in a WrappedOAuthException, so an error from updateReceipt
 * arrives wrapped twice.
 */
package SelneNor;

public class SalesReceiptUpdate extends SalesReceiptMapper implements Searchable {

    @Override
    public void execute(RequestContext3 context) throws QbException3 {
        // The request we're building
        SalesReceiptRequest req = new SalesReceiptRequest();

        try {
            applyConnectionOptions(context, req);

            // Need a receipt to update
            if (StringUtils2.isNullOrEmpty(context.getInput("id"))) {
                // The catch below catches this exception and rethrows it wrapped, so callers never
                // see the bare 500 exception.
                throw ErrorFactory2.formatException("500", "Please enter the ID of the {0} you want to update.", new Object[]{"SalesReceipt"});
            }

            // Update the SalesReceipt
            updateReceipt(context, req);
        } catch (Exception ex) {
            throw new WrappedOAuthException(ex);
        }
    }

    @Override
    public String getDescription() {
        StringBuffer sb = new StringBuffer();
        sb.append("<rsb:info                       desc='Updates a Sales Receipt in QuickBooks.'>");
        sb.append(connectionParams);
        sb.append("<input name=id              desc='The sales receipt ID. The sales receipt must exist in QuickBooks.' required=true/>");
        sb.append("<input name=customername    desc='New customer name this Sales Receipt is to be recorded under.'/>");
        sb.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,lineitem'/>");
        sb.append("<input name=deleteabsentlines     desc='A comma separated list of line item or other 1-n collections that individual line items should be deleted from if they are absent in the update. Valid entries include: SalesReceiptLineItems.' />");
        sb.append(buildInputFields());
        sb.append(connectionParams);
        sb.append(outputFields);
        sb.append("</rsb:info>");
        return sb.toString();
    }

    /**
     * Update the SalesReceipt object in QuickBooks.
     */
    private void updateReceipt(RequestContext3 context, SalesReceiptRequest req) throws QbException3 {
        CustomerBuilder cb = new CustomerBuilder();

        try {
            applyConnectionOptions(context, cb);

            if (StringUtils2.isNullOrEmpty(context.getInput("id"))) {
                throw ErrorFactory2.formatException("500", "Please enter the ID of the {0} you want to update.", new Object[]{"SalesReceipt"});
            }

            // Loads the current receipt first, so its stored addresses are available as the
            // fallback when no customer is given.
            req.get(context.getInput("id"));

            if (!StringUtils2.isNullOrEmpty(context.getInput("includeretelements"))) {
                req.setIncludeRetElements("IncludeRetElements=" + context.getInput("includeretelements"));
            }

            // Address parts
            String cusName = context.getInput("customername");
            String cusId = context.getInput("customerid");
            String billAddress;
            String shipAddress;

            // Use either customer name or customer id
            if (!StringUtils2.isNullOrEmpty(cusName) || !StringUtils2.isNullOrEmpty(cusId)) {
                // The name takes precedence when both inputs are set. With customername present,
                // customerid is ignored for both the builder and the request.
                if (!StringUtils2.isNullOrEmpty(cusName)) {
                    cb.setCustomerName(cusName);

                    // Use the provided customer name
                    req.setCustomerName(cusName);
                } else {
                    cb.setCustomerId(cusId);

                    // Use the provided customer id
                    req.setCustomerId(cusId);
                }

                // We're using the customer address
                billAddress = cb.getBillAddress();
                // Both addresses are read from the builder that was given the same customer as the
                // request.
                shipAddress = cb.getShipAddress();
            } else {
                // Use the SalesReceipt address
                billAddress = req.getBillAddress();
                shipAddress = req.getShipAddress();
            }

            // Build request address
            req.setBillAddress(buildAddressXml(context, "billing", billAddress));
            // Both addresses are rebuilt through buildAddressXml from the chosen base, tagged
            // billing or shipping respectively.
            req.setShipAddress(buildAddressXml(context, "shipping", shipAddress));

            applyRequestFields(context, req);

            applyLineItems(context, req);

            logRequest(context, req);

            // Custom fields and output rows are added only after this call returns. If it throws,
            // both steps are skipped and the error is wrapped.
            req.update();

            addCustomFields(context, req);

            addRows(context, req);
        } catch (Exception ex) {
            throw new WrappedOAuthException(ex);
        }
    }

    @Override
    protected int getRequestMode() {
        return 1;
    }
}
