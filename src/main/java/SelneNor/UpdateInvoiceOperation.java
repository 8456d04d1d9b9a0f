package SelneNor;

import java.util.Locale;

/**
 * Update Invoice operation (qbUpdateInvoice): the invoice of the id given is read, the fields
 * and line items given change it (line items by their item_behavior: ADD, UPDATE or DELETE), and
 * it is sent as an InvoiceMod.
 */
public class UpdateInvoiceOperation extends InvoiceRequestHandler implements Searchable
{
	/** {@inheritDoc} */
	@Override
	public void execute(RequestContext3 context) throws QbException3
	{
		InvoiceMessage message = new InvoiceMessage();
		try
		{
			applyConnectionOptions(context, message);

			buildRequest(context, message);
		}
		catch (Exception ex)
		{
			throw new WrappedOAuthException(ex);
		}
	}

	/** {@inheritDoc} */
	@Override
	public String getDescription()
	{
		StringBuffer r = new StringBuffer();

		r.append("<rsb:info               desc='Updates an Invoice in QuickBooks.'>");
		r.append(newline);

		r.append(connectionParams);

		r.append("<input name=id            desc='The invoice ID. The invoice must exist in QuickBooks.' required=true/>");
		r.append("<input name=customername  desc='New customer name this invoice is to be recorded under. Customer must exist in QuickBooks (in Customer list).'/>");
		r.append("<input name=customerid    desc='New customer id this invoice is to be recorded under. Customer must exist in QuickBooks (in Customer list).'/>");
		r.append("<input name=deleteabsentlines     desc='A comma separated list of line item or other 1-n collections that individual line items should be deleted from if they are absent in the update. Valid entries include: InvoiceLineItems.' />");
		r.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,lineitem,linkedtxn'/>");
		r.append("<input name='rcculture'          desc='The remote connector culture to use for converting strings to doubles. This may not match the current machine (which will change how values come back from QB).' />");

		r.append(inputFields());
		r.append(optionInputs);
		r.append(OUTPUT_FIELDS);

		r.append("</rsb:info>");

		return r.toString();
	}

	/** {@inheritDoc} */
	@Override
	protected int getRequestMode()
	{
		return 1;
	}

	private void buildRequest(RequestContext3 context, InvoiceMessage message) throws QbException3
	{
		try
		{
			if (StringUtils2.isEmpty(context.getParam("id")))
				throw ErrorFactory2.formatException("500", "Please enter the ID of the {0} you want to update.", new Object[] { "Invoice" });

			// the invoice is read whole (with its lines); the elements asked for are those of the InvoiceMod reply
			message.get(context.getParam("id"));

			if (!StringUtils2.isEmpty(context.getParam("includeretelements")))
				message.config("IncludeRetElements=" + context.getParam("includeretelements"));

			String customerName = context.getParam("customername"), customerId = context.getParam("customerid");
			String billTo = message.getBillAddress(), shipTo = message.getShipAddress();

			// A new customer brings its addresses
			if (isValueSet(customerName) || isValueSet(customerId))
			{
				CustomerBuilder builder = new CustomerBuilder();
				applyConnectionOptions(context, builder);
				if (isValueSet(customerName))
				{
					builder.setCustomerName(customerName);
					message.setCustomerName(customerName);
				}
				else
				{
					builder.setCustomerId(customerId);
					message.setCustomerId(customerId);
				}
				billTo = builder.getBillAddress();
				shipTo = builder.getShipAddress();
			}

			message.setBillAddress(buildAddressXml(context, "billing", billTo));
			message.setShipAddress(buildAddressXml(context, "shipping", shipTo));

			applyInvoiceFields(context, message);
			buildLineItems(context, message);

			logRequest(context, message);

			Locale locale = Locale.getDefault();
			if (!StringUtils2.isEmpty(context.getParam("rcculture")))
				locale = parseLocale(context.getParam("rcculture"));

			message.update();

			addCustomFields(context, message);

			writeResponse(context, message, locale);
		}
		catch (Exception ex)
		{
			throw new WrappedOAuthException(ex);
		}
	}
}
