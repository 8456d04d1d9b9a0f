/*
 * Handles a request for one customer. It fills a CustomerBuilder with connection options, logs it,
 * sets either the customer id or the name, and then adds the output fields. getDescription returns
 * the markup that declares this handler's inputs, with the shared connectionParams and
 * outputFields text placed inside it.
 */
package SelneNor;

public class CustomerInfoHandler extends BaseTag implements Searchable {

    @Override
    public void execute(RequestContext3 ctx) throws QbException3 {
        CustomerBuilder request = new CustomerBuilder();
        try {
            applyConnectionOptions(ctx, request);
            logRequest(ctx, request);
    
            // Id takes precedence: when both id and name are non-blank, only the id is set, and
            // name is read only when id is blank.
            if (!StringUtils2.isBlank(ctx.getParam("id"))) {
                request.setCustomerId(ctx.getParam("id"));
                addOutputFields(ctx, request);
            }
            else if (!StringUtils2.isBlank(ctx.getParam("name"))) {
                request.setCustomerName(ctx.getParam("name"));
                addOutputFields(ctx, request);
            }
            else
                throw ErrorFactory2.formatException("500", "Either id or name must be provided.");

        }
        catch (Exception e) {
            // The missing-parameter error is thrown inside the try, so it also reaches this catch.
            // Exceptions that isNotFoundException accepts are dropped and execute returns
            // normally; every other exception is rethrown inside a WrappedOAuthException.
            if (!isNotFoundException(e)) {
                throw new WrappedOAuthException(e);
            }
        }

    }
    
    /**
     * The describe() method provides the information about the handler.
     */
    @Override
    public String getDescription() {

        StringBuffer desc = new StringBuffer();

        // The connection and output field fragments are spliced in around the fixed input
        // declarations, and the closing rsb:info tag has to be appended last.
        desc.append("<rsb:info                  desc='Gets a single Customer in QuickBooks.'>");
        desc.append(connectionParams);
        desc.append("<input name='id'      \t\t " +
                                    " desc='The customer ID. Either id or name must be provided.' />");
        desc.append("<input name='name'    \t\t " +
                                    " desc='The customer name. Either id or name must be provided.' />");
        desc.append("<input name='includejobs'  desc='Whether or not to include jobs among the results.' " +
                            "values='TRUE, FALSE' Default='FALSE' />");
        desc.append("<input name='simplifyaggregates' desc='A boolean indicating if aggregates outputs should be simplified.' default='true'/>");
        desc.append("<input name='outputitem'   desc='The type of item to output. Unless otherwise specified, each output item will be an entity.'" +
                                " default='entity' values='note,entity,shipto,customer,contact'/>");

        desc.append(outputFields);
        desc.append("</rsb:info>");

        return desc.toString();
    }

}
