/*
 * Adds a receive-payment record. getDescription builds the markup that lists the accepted inputs
 * and outputs. execute fills a QbxmlMessageWriterK from the request context, then either sends it
 * or writes it to a file. Connection options are applied first, then the fields are filled, then
 * the request is logged. Any exception raised inside execute's try block leaves it wrapped in a
 * WrappedOAuthException.
 */
package SelneNor;

public class AddReceivePayment extends ReceivePaymentAdapter implements Searchable
{

    @Override
    public String getDescription()
    {
        StringBuffer output = new StringBuffer();
        output
                .append("<rsb:info                   desc='Adds a ReceivePayment in QuickBooks.'>");
        output.append(connectionParams);
        output.append(paymentInputs);
        output.append("<input name='amount'        desc='The amount of the payment received from the Customer. This property is required.' />");
        output.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,applyto'/>");
        output.append(buildInputSpec());
        output.append(trailingInputs);
        output.append(outputSpec);
        output.append("</rsb:info>");
        return output.toString();
    }

    @Override
    protected int getRequestMode()
    {
        return 0;
    }

    @Override
    public void execute(RequestContext3 ps) throws QbException3
    {
        QbxmlMessageWriterK pmb = new QbxmlMessageWriterK();
        try
        {
            // Initialize the request and prepare for the response.

            applyConnectionOptions(ps, pmb);
            // Populate fields from the RequestContext3.

            populateRequest(ps, pmb);

            // Log the add request
            logRequest(ps, pmb);

            // A missing or empty writetofile input sends the request. Any other value saves the
            // request text to a file and sends nothing.
            if (StringUtils2.isNullOrEmpty(ps.getInput("writetofile")))
            {
                pmb.add();
                // addCustomFields runs only on the send path, after add() returns. The file path
                // never calls it.
                addCustomFields(ps, pmb);
                buildResponse(ps, pmb, "Add ReceivePayment Success.");
            }
            else
            {
                // This option is set before getRequestAggregate is read for saving.
                pmb.config("FullRequest=True");
                // Send the request.
                saveRequestToFile(ps, pmb.getRequestAggregate());
            }
        }

        catch (Exception e)
        {
            throw new WrappedOAuthException(e);
        }
    }

}
