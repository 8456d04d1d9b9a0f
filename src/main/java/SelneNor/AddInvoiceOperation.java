/*
 * Adds a QuickBooks invoice from request parameters and describes the operation's inputs and
 * outputs. execute applies connection options to a new message, then buildRequest resolves the
 * customer, copies the addresses, template, invoice fields and line items onto the message and
 * logs it. It then either submits the invoice and writes the response, or saves the full request
 * to a file. Every exception raised on that path reaches the caller wrapped in
 * WrappedOAuthException.
 */
package SelneNor;

import java.util.Locale;

/**
 * 
 * Add Invoice operation.
 */
public class AddInvoiceOperation extends InvoiceRequestHandler implements Searchable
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
			// Any failure is wrapped here, including the missing-customer error thrown by
			// buildRequest, so callers see one exception type.
			throw new WrappedOAuthException(ex);
		}
	}

	/** {@inheritDoc} */
	@Override
	public String getDescription()
	{
		StringBuffer r = new StringBuffer();

		r.append("<rsb:info               desc='Adds an Invoice in QuickBooks.'>");
		r.append(newline);

		r.append(connectionParams);

		r.append("<input name=customername  desc='Customer name this invoice is to be recorded under. Customer must exist in QuickBooks (in Customer list). Either customer or customerid must be specified.'/>");
		r.append("<input name=customerid  desc='Customer id this invoice is to be recorded under. Customer must exist in QuickBooks (in Customer list). Either customer or customerid must be specified.'/>");

		r.append("<input name=referencenumber   desc='Reference number.'/>");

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
		return 0;
	}

	private void buildRequest(RequestContext3 context, InvoiceMessage message) throws QbException3
	{
		// The builder gets the same connection options as the message and supplies the bill and
		// ship addresses used below.
		CustomerBuilder builder = new CustomerBuilder();

		applyConnectionOptions(context, builder);

		String customerName = context.getParam("customername"), customerId = context.getParam("customerid");

		// At least one of the two must be set. When both are set, the name wins and the id is
		// ignored.
		if (!isValueSet(customerName) && !isValueSet(customerId))
			throw ErrorFactory2.formatException("500", "Customer name or id is missing.");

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

		// Each address is built from the parameters for its prefix together with the address the
		// builder holds.
		message.setBillAddress(buildAddressXml(context, "billing", builder.getBillAddress()));
		message.setShipAddress(buildAddressXml(context, "shipping", builder.getShipAddress()));

		if (!StringUtils2.isEmpty(context.getParam("template")))
		{
			message.setTemplateName(context.getParam("template"));
		}

		applyInvoiceFields(context, message);
		buildLineItems(context, message);

		logRequest(context, message);

		// The default locale is used unless rcculture is given, and the chosen locale is only
		// passed to writeResponse.
		Locale locale = Locale.getDefault();
		if (!StringUtils2.isEmpty(context.getParam("rcculture")))
		{
			locale = parseLocale(context.getParam("rcculture"));
		}

		// Without writetofile the invoice is submitted first, custom fields are applied only after
		// add(), and the response is written last.
		if (StringUtils2.isEmpty(context.getParam("writetofile")))
		{
			message.add();

			addCustomFields(context, message);

			writeResponse(context, message, locale);
		}
		else
		{
			// With writetofile set, nothing is submitted; FullRequest=True is configured before
			// the request aggregate is saved to the file.
			message.config("FullRequest=True");

			saveRequestToFile(context, message.getRequestAggregate());
		}
	}
}
