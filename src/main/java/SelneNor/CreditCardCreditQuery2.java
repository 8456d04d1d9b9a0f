package SelneNor;

/**
 * Fetches one CreditCardCredit by id. execute applies the connection options, rejects a null or
 * empty id with error 500, logs the request, loads the record with get and writes the output.
 * getDescription lists the connection inputs, the required id, outputitem and the common outputs.
 */
public class CreditCardCreditQuery2 extends CreditCardCreditRequest implements Searchable {	
    @Override
    public void execute(RequestContext3 argRef) throws QbException3 {
        CreditCardCreditRequest2 request = new CreditCardCreditRequest2();

        applyConnectionOptions(argRef, request);

        String xml = argRef.getInput("id");
        if (xml == null || xml.equals("")) {
            throw ErrorFactory2.formatException("500", "Please enter the ID of the {0} you want to retrieve.", new Object[]{"CreditCardCredit"});
        }
        // Logging happens before get, so the request is logged even when the lookup then throws.
        logRequest(argRef, request);

        request.get(xml);

        writeOutput(argRef, request);

    }

    @Override
    public String getDescription() {
        StringBuffer result = new StringBuffer();
        result.append("<rsb:info              desc='Searches CCCharge in QuickBooks by id.'>");
        result.append(connectionParams);

        result.append("<input name=id      \t\tdesc='The CCCharge ID.'  req='true' />");

        result.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,lineitem,expenseitem'/>");

        result.append(commonOutputs);
        result.append("</rsb:info>");

        return result.toString();
    }

}
