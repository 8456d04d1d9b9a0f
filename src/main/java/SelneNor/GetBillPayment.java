/*
 * Fetches one bill payment record by the required id input and writes it out through applyRequest;
 * getDescription lists the id and outputitem inputs it accepts.
 */
package SelneNor;

public class GetBillPayment extends BillPaymentRequest implements Searchable {
   @Override
   public String getDescription() {
      StringBuffer buffer = new StringBuffer();
      buffer.append("<rsb:info             desc='Gets a single BillPayment in QuickBooks by ID.'>");
      buffer.append(connectionParams);
      buffer.append("<input name=id        desc='BillPayment ID.' required=true/>");
      buffer.append("<input name='outputitem'           desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,applyto'/>");
      buffer.append(outputSpec);
      buffer.append("</rsb:info>");
      return buffer.toString();
   }

   @Override
   public void execute(RequestContext3 context) throws QbException3 {
      BillPaymentData query = new BillPaymentData();

      try {
         // Connection options are applied before the id check, and the missing-id error is thrown
         // inside the try, so it passes through the same catch as lookup failures.
         this.applyConnectionOptions(context, query);
         if(StringUtils2.isNullOrEmpty(context.getInput("id"))) {
            throw ErrorFactory2.formatException("500", "Please enter the ID of the {0} you want to retrieve.", new Object[]{"BillPayment"});
         }

         this.logRequest(context, query);
         query.get(context.getInput("id"));
         this.applyRequest(context, query, "Get BillPayment Success.");
      } catch (Exception e) {
         // Not-found errors are swallowed so an unknown id yields no output; anything else is
         // rethrown wrapped.
         if(!this.isNotFoundException(e)) {
            throw new WrappedOAuthException(e);
         }
      }

   }
}
