package SelneNor;

/** Adds a BillPaymentCreditCard to QuickBooks: the addition of AddBillPayment paid by credit card. */
public class AddBillPaymentCreditCard extends AddBillPayment {

	@Override
	protected void applyPaymentType(RequestContext3 ctx, BillPaymentData w, String methodName) throws QbException3 {
		super.applyPaymentType(ctx, w, "creditcard");
	}
}
