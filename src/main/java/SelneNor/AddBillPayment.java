/*
 * Builds a bill payment message from the request inputs and either sends it as an add or saves the
 * full request to a file. getDescription returns the matching input and output schema.
 */
package SelneNor;

public class AddBillPayment extends BillPaymentRequest implements Searchable{
	@Override
	protected int getRequestMode(){
		// Reports request mode 0 to the inherited request code.
		return 0;
	}

	@Override
	public void execute(RequestContext3 ctx) throws QbException3{
		BillPaymentData w = new BillPaymentData();
		applyConnectionOptions(ctx, w);

		applyPaymentType(ctx, w, "check");
		// The request is logged before the branch, so it is logged whether the message is later
		// sent or only saved.
		logRequest(ctx, w);

		// A missing or blank writetofile input sends the add. Any non-empty value skips both add
		// and custom fields and saves the full request instead.
		if(StringUtils2.isNullOrEmpty(ctx.getInput("writetofile"))){
			w.add();
			applyCustomFields(ctx, w);
			applyRequest(ctx, w, "Add BillPayment Success.");
		}else{
			w.config("FullRequest=True");
			saveRequestToFile(ctx, w.getRequestAggregate());
		}
	}

    /**
     * Returns add bill payment XML schema.
     */
	@Override
	public String getDescription(){
		StringBuffer b = new StringBuffer();
		
		b.append("<rsb:info                   desc='Adds a BillPayment in QuickBooks.'>");
		
		b.append(connectionParams);
		b.append(paymentInputSpec);
		b.append("<input name='outputitem'           desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,applyto'/>"); 
		b.append(inputSpec());
		b.append(customFieldInputParams);
		
		b.append(outputSpec);
		b.append("</rsb:info>");
		
		return b.toString();
	}
}
