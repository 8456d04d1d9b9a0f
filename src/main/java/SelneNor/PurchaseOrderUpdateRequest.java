/*
 * Updates an existing purchase order. execute creates a session and applies the connection
 * options, then populateRequest validates the id, loads the order, optionally sets the vendor,
 * applies the address, ship-to, field and line-item inputs, sends the update and processes the
 * result. Any exception from either method is wrapped in WrappedOAuthException. getDescription
 * returns the rsb:info markup that lists the accepted inputs and outputs.
 */
package SelneNor;

public class PurchaseOrderUpdateRequest extends PurchaseOrderRequest implements Searchable {
    @Override
    public void execute(RequestContext3 qbreq) throws QbException3 {
        QbSessionWrapper session = new QbSessionWrapper();
        try {
            applyConnectionOptions(qbreq, session);
            populateRequest(qbreq, session);
        } catch (Exception ex) {
            throw new WrappedOAuthException(ex);
        }
    }

    @Override
    public String getDescription() {
        // The markup is built from the fixed inputs specific to updates plus the shared
        // connection, input, custom-field and output descriptions.
        StringBuffer builder = new StringBuffer();
        builder.append("<rsb:info                 desc='Updates a Purchase Order in QuickBooks. Not supported when using QuickBooks Online Edition.'>");
        builder.append(connectionParams);
        builder.append("<input name=id            desc='The purchase order ID. The purchase order must exist in QuickBooks.' required=true/>");
        builder.append("<input name=deleteabsentlines     desc='A comma separated list of line item or other 1-n collections that individual line items should be deleted from if they are absent in the update. Valid entries include: PurchaseOrderLineItems.' />");
        builder.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,lineitem,linkedtxn'/>");
        builder.append(inputSpec());
        builder.append(customFieldInputParams);
        builder.append(outputSpec);
        builder.append("</rsb:info>");
        return builder.toString();
    }

    private void populateRequest(RequestContext3 qbreq, QbSessionWrapper session) throws QbException3 {
        QbxmlMessageWriterN creator = new QbxmlMessageWriterN();
        try {
            // The IncludeRetElements setting is added before the order is fetched.
            if (!StringUtils2.isNullOrEmpty(qbreq.getInput("includeretelements"))) {
                session.addConfig("IncludeRetElements=" + qbreq.getInput("includeretelements"));
            }
            // A missing id stops the request before anything is sent.
            if (StringUtils2.isNullOrEmpty(qbreq.getInput("id"))) {
                throw ErrorFactory2.formatException("500", "Please enter the ID of the {0} you want to update.", new Object[]{"PurchaseOrder"});
            }
            session.get(qbreq.getInput("id"));
            // drop configuration entries that still contain unresolved '%' placeholders
            int i = 0;
            // After a removal, i is decremented so that the following increment checks the same
            // index again, which now holds the next entry. For example, with entries ["a%", "b%",
            // "c"], both entries with '%' are removed and "c" is kept.
            while (i < session.getConfigCount()) {
                if (session.getConfig(i).contains("%")) {
                    session.removeConfig(i);
                    i--;
                }
                i++;
            }
            // When both are given, the vendor name wins over vendorid. The creator receives the
            // connection options only when one of them is present.
            if (!StringUtils2.isNullOrEmpty(qbreq.getInput("vendor")) || !StringUtils2.isNullOrEmpty(qbreq.getInput("vendorid"))) {
                applyConnectionOptions(qbreq, creator);
                if (!StringUtils2.isNullOrEmpty(qbreq.getInput("vendor"))) {
                    creator.setName(qbreq.getInput("vendor"));
                    session.setVendorName(qbreq.getInput("vendor"));
                } else if (!StringUtils2.isNullOrEmpty(qbreq.getInput("vendorid"))) {
                    creator.setId(qbreq.getInput("vendorid"));
                    session.setVendorId(qbreq.getInput("vendorid"));
                }
            }
            session.setVendorAddress(buildAddressXml(qbreq, "vendor", ""));
            applyShipTo(qbreq, session, "update");
            applyFields(qbreq, session);
            applyLineItems(qbreq, session);
            logRequest(qbreq, session);
            // Custom fields are applied only after the update call, and the response is processed
            // after that.
            session.update();
            applyCustomFields(qbreq, session);
            processRequest(qbreq, session);
        } catch (Exception ex) {
            throw new WrappedOAuthException(ex);
        }
    }

    @Override
    protected int getRequestMode() {
        // Returns the fixed mode 1.
        return 1;
    }
}
