package SelneNor;

public class GenericDelete extends UpdateCommand implements Searchable {

    @Override
    public void execute(RequestContext3 context) throws QbException3 {
        initRequest(context);
        NoteBuilder req = new NoteBuilder();
        prepare(request, req);
        if (!super.processRawXml(req)) {
            String id = context.getInput("id");
            if ((id == null) || (id.equals(""))) {
                throw ErrorFactory2.formatException("500", "The id must be specified.", new Object[0]);
            }
            req.delete(id);
            request.setOutput("id", id);
            request.setOutput("success", "true");
            request.pushOutput();
        }
    }

    @Override
    public String getDescription() {
        StringBuffer sb = new StringBuffer();
        sb.append("<rsb:info                          desc='Generic delete, applicable to all objects in your Quickbooks account (ListDel or TxnDel).'>");
        sb.append(QuickBooksRequestBuilder.connectionParams);
        sb.append("<rsb:input name=objectname    desc='The name of the object being deleted. It must be exactly as found in the QuickBooks SDK documentation. For instance: Vendor, JournalEntry etc.'/>");
        sb.append("<rsb:input name=objecttype    desc='The type of the object being deleted. List for list items, or Txn for transaction items.' Values='List, Txn' def='List'/>");
        sb.append("<rsb:input  name=id                desc='The id of the object to delete.'/>");
        sb.append("<rsb:input  name=rawxml            desc='The raw xml to send to Quickbooks processor. If the rawxml is set, the other inputs will be ignored and the output will be the unparsed response xml. ' />");
        sb.append("<rsb:output name=id                desc='The id of the deleted object.' />");
        sb.append("<rsb:output name=success           desc='Whether the object was deleted.' />");
        sb.append("</rsb:info>");
        return sb.toString();
    }
}
