/*
 * Updates an existing item receipt. execute builds an ItemReceiptRequest2 from the connection
 * options and the inputs, requires an id, then runs the request and reads the response back
 * through the context. getDescription lists the accepted inputs and outputs, and getRequestMode
 * supplies the mode value that the base class asks for.
 */
package SelneNor;

public class ItemReceiptUpdate extends ItemReceiptRequest implements Searchable {

    @Override
    public void execute(RequestContext3 context) throws QbException3 {
        ItemReceiptRequest2 request = new ItemReceiptRequest2();
        applyConnectionOptions(context, request);

        String id = context.getInput("id");

        // Configured only when the input is non-empty; otherwise no IncludeRetElements setting is
        // passed to the request.
        if(StringUtils2.isNullOrEmpty(context.getInput("includeretelements")) == false) {
            request.config("IncludeRetElements=" + context.getInput("includeretelements"));
        }

        // A null id and an empty id both fail with error 500 before request.get is called.
        if(id == null || id.equals("")) {
            throw ErrorFactory2.formatException("500", "Please enter the ID of the {0} you want to update.", new Object[] {"ItemReceipt"});
        }

        // The order matters here: request.get(id) runs before the inputs are applied, logRequest
        // comes before buildRequest, and custom fields are added after buildRequest and before the
        // response is read.
        request.get(id);
        buildTxnRequest(context, request);
        logRequest(context, request);
        request.buildRequest();
        addCustomFields(context, request);
        readResponse(context, request);
    }

    @Override
    public String getDescription() {
         StringBuffer buffer = new StringBuffer();
        buffer.append("<rsb:info                   desc='Updates a ItemReceipt in QuickBooks.'>");
        buffer.append(connectionParams);
        buffer.append("<input name=id              desc='The ItemReceipt ID. The ItemReceipt must exist in QuickBooks.' required=true/>");
        buffer.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,lineitem,expenseitem,linkedtxn'/>");
        buffer.append("<input name=deleteabsentlines     desc='A comma separated list of line item or other 1-n collections that individual line items should be deleted from if they are absent in the update. Valid entries include: ItemReceiptLineItems, ItemReceiptExpenseItems.' />");
        buffer.append(getRequestInputs());
        buffer.append(customFieldInputParams);
        buffer.append(getExpenseInputFields());
        buffer.append(getItemInputFields());
        buffer.append(txnOutputFields);
        buffer.append(expenseOutputFields);
        buffer.append(itemOutputFields);
        buffer.append("<output name=transactionid#                   desc='ID of a linked transaction.'/><output name=transactiontype#                 desc='Type of a linked transaction.'/><output name=transactionreferencenumber#            desc='Reference number of a linked transaction.'/><output name=transactionlinktype#             desc='Indicates the nature of a link between the transactions (based on amount value or quantity).'/><output name=transactionamount#               desc='Amount of a linked transaction.'/><output name=transactiondate#                 desc='Date of a linked transaction.'/>");
        buffer.append("</rsb:info>");
        return buffer.toString();
    }

    @Override
    protected int getRequestMode() {
        return 1;
    }

}
