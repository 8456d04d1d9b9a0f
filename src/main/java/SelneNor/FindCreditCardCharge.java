/*
 * Fetches one credit card charge by its id and writes the result through writeOutput.
 * getDescription lists id as required, along with the accepted outputitem values.
 */
package SelneNor;

public class FindCreditCardCharge extends ItemExpenseTxn implements Searchable{
	@Override
	public void execute(RequestContext3 ctx) throws QbException3{
		CreditCardChargeRequest w = new CreditCardChargeRequest();
		applyConnectionOptions(ctx, w);

		String id = ctx.getInput("id");
		// A null or empty id stops the call with a 500 error before anything is logged or sent.
		// The {0} placeholder becomes "CreditCardCharge".
		if(id == null || id.equals("")){
			throw ErrorFactory2.formatException("500", "Please enter the ID of the {0} you want to retrieve.",
				new Object[] { "CreditCardCharge" });
		}

		//Add a where clause with the ID
		logRequest(ctx, w);
		// Only the id drives the lookup. No other filter inputs are read.
		w.get(id);

		// The output rows are written from w after get has returned.
		writeOutput(ctx, w);
	}

    /**
     * Returns find creditcardcharge XML schema.
     */
	@Override
	public String getDescription(){
		StringBuffer b = new StringBuffer();
		
		b.append("<rsb:info              desc='Searches CCCharge in QuickBooks by id.'>");
		b.append(connectionParams);

		b.append("<input name=id      \t\tdesc='The CCCharge ID.'  req='true' />");
		b.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,lineitem,expenseitem'/>"); 
		
		b.append(outputsInfo);
		b.append("</rsb:info>");
		
		return b.toString();
	}
}
