package SelneNor;

/** Adds an ItemReceipt to QuickBooks (the add mode of ItemReceiptRequest). */
public class AddItemReceipt extends ItemReceiptRequest implements Searchable {

    @Override
    public void execute(RequestContext3 context) throws QbException3 {
        ItemReceiptRequest2 request = new ItemReceiptRequest2();
        applyConnectionOptions(context, request);

        buildTxnRequest(context, request);
        logRequest(context, request);
        try {
            request.add();
        } catch (EncodingException e) {
            throw new WrappedOAuthException(e);
        }
        addCustomFields(context, request);
        readResponse(context, request);
    }

    @Override
    public String getDescription() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<rsb:info                   desc='Adds an ItemReceipt in QuickBooks.'>");
        buffer.append(connectionParams);
        buffer.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,lineitem,expenseitem,linkedtxn'/>");
        buffer.append(getRequestInputs());
        buffer.append(customFieldInputParams);
        buffer.append(getExpenseInputFields());
        buffer.append(getItemInputFields());
        buffer.append(txnOutputFields);
        buffer.append(expenseOutputFields);
        buffer.append(itemOutputFields);
        buffer.append("</rsb:info>");
        return buffer.toString();
    }

    @Override
    protected int getRequestMode() {
        return 0;
    }
}
