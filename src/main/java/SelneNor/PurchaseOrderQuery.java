/*
 * Retrieves one purchase order by id. It applies connection options to a new session wrapper, asks
 * for linked transactions, checks the id, logs and fetches the record, then calls processRequest.
 * A not-found failure ends quietly, and any other exception is wrapped. getDescription returns
 * markup describing the inputs.
 */
package SelneNor;

public class PurchaseOrderQuery extends PurchaseOrderRequest implements Searchable {
    @Override
    public void execute(RequestContext3 context) throws QbException3 {
        QbSessionWrapper sessionWrapper = new QbSessionWrapper();
        try {
            this.applyConnectionOptions(context, sessionWrapper);            
            sessionWrapper.setIncludeLinkedTxns(true);

            // look up the single purchase order by id
            if (StringUtils2.isBlank(context.getParam("id"))) {
                // This is thrown inside the try, so it also passes through the catch and is
                // wrapped unless isNotFoundException accepts it.
                throw ErrorFactory2.formatException("500", "Please enter the ID of the {0} you want to retrieve.", new Object[] {"PurchaseOrder"});
            }  
            logRequest(context, sessionWrapper);
            sessionWrapper.get(context.getParam("id"));
            processRequest(context, sessionWrapper);            
        }
        catch (Exception ex) {
            if (!isNotFoundException(ex)) {
                throw new WrappedOAuthException(ex); 
            }
            // otherwise don't return an error
        }
    }
    
    @Override
    public String getDescription() {
        StringBuffer buf = new StringBuffer();
        
        buf.append("<rsb:info                   desc='Gets a single Purchase Order in QuickBooks. Not supported when using QuickBooks Online Edition.'>");
        buf.append(connectionParams);
        buf.append("<input name=id              desc='Purchase Order ID.' required=true/>");
        buf.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,lineitem,linkedtxn'/>");
        buf.append(outputSpec);
        buf.append("</rsb:info>");
        
        return buf.toString();
    }   


}
