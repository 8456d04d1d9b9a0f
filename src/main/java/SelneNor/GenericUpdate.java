/*
 * Updates any object by id through a NoteBuilder request. Unless the base class handles raw XML,
 * it fetches the current record, reads its EditSequence, clears the request, and resubmits the id,
 * that sequence and the caller's properties and extra fields. The sequence is read into a local
 * variable before clear is called, because clear resets the fetched request. getDescription lists
 * the accepted inputs as an XML block.
 */
package SelneNor;

public class GenericUpdate extends UpdateCommand implements Searchable {

    @Override
    public void execute(RequestContext3 context) throws QbException3 {
        initRequest(context);
        NoteBuilder req = new NoteBuilder();
        prepare(request, req);
        // A true result means the raw XML path already handled the request, so none of the
        // fetch-and-update steps run.
        if (!super.processRawXml(req)) {
            String id = context.getInput("id");
            // The id is read from the context input rather than the prepared request. A null or
            // empty id fails with a 500 error before anything is fetched.
            if ((id == null) || (id.equals(""))) {
                throw ErrorFactory2.formatException("500", "The id must be specified.", new Object[0]);
            }
            
            if (!StringUtils2.isNullOrEmpty(request.getInput("includeretelements")))
                req.config("IncludeRetElements=" + request.getInput("includeretelements"));
            
            req.fetch(id);
            String edit = req.getValue("EditSequence");
            req.clear();
            req.setObjectName(request.getInput("objectname"));
            req.setObjectType(request.getInput("objecttype"));
            // The id property name is built from the object type. For example, objecttype Txn
            // yields TxnID and List yields ListID.
            req.setProperty(request.getInput("objecttype") + "ID", id);
            // Sends back the EditSequence captured from the fetched record, after the clear above
            // removed everything else.
            req.setProperty("EditSequence", edit);
            // Caller-supplied properties and extra fields are applied after the identity fields,
            // on the cleared request.
            applyProperties(req);
            applyExtraFields(request, req);
            req.submit();
            writeResult("Object updated successfully.", req, false);
        }
    }

    @Override
    public String getDescription() {
        StringBuffer sb = new StringBuffer();
        sb.append("<rsb:info                          desc='Generic update, applicable to all objects in your Quickbooks account.'>");
        sb.append(QuickBooksRequestBuilder.connectionParams);
        sb.append("<rsb:input name=objectname    desc='The name of the object being added. It must be exactly as found in the QuickBooks SDK documentation. For instance: Customer, ItemService etc.'/>");
        sb.append("<rsb:input name=objecttype    desc='The type of the object being added. List for list items, or Txn for transaction items. Note that the name of the objects Id property determines the object type: List items have a ListID property, and transaction items have a TxnID property.' Values='List, Txn' def='List'/>");
        sb.append("<rsb:input  name=id                desc='The id of the object to update.'/>");
        sb.append("<rsb:input  name=property#         desc='The name of the property to update.' />");
        sb.append("<rsb:input  name=propertyvalue#    desc='The value of the property to update.' />");
        sb.append("<rsb:input  name=propertytype#     desc='The type of the property to update.' values='string,date,datetime,double,integer,boolean,aggregate' default='string'/>");
        sb.append("<rsb:input  name=rawxml            desc='The raw xml to send to Quickbooks processor. If the rawxml is set, the other properties will be ignored and the output will be the unparsed response xml. ' />");
        sb.append("<rsb:output name=output:*          desc='The output varies according to the objects.' />");
        sb.append("</rsb:info>");
        return sb.toString();
    }

    @Override
    protected int getMinArgs() {
        return 1;
    }
}
