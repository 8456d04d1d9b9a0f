/*
 * Builds and runs a customer update from the inputs of a request context. execute creates a
 * CustomerBuilder and lets the inherited init prepare it. buildUpdateRequest then checks the ID
 * and copies the name, contact, company, account, address, terms, ship-to and custom inputs into
 * the builder in a fixed order. getDescription returns the rsb:info XML listing the accepted
 * inputs.
 */
package SelneNor;

/**
 * Updates a customer in QuickBooks.
 */
public class CustomerUpdateRequest extends CustomerSync implements Searchable
{
	/**
	 * Runs the customer update.
	 */
	@Override
	public void execute(RequestContext3 qbContext) throws QbException3 
	{
		CustomerBuilder qbRequest = new CustomerBuilder();
		try
		{
			init(qbContext, qbRequest);

			buildUpdateRequest(qbContext, qbRequest);
		}
		catch (Exception ee)
		{
			// Any exception from init or the build, including the one for a missing ID, reaches
			// the caller as a WrappedOAuthException.
			throw new WrappedOAuthException(ee);
		}
	}




	/**
	 * Returns information about this operation.
	 * @return String The information string.
	 */
	@Override
	public String getDescription()
	{
		StringBuffer xml = new StringBuffer();

		xml.append("<rsb:info                   desc='Updates a Customer in QuickBooks.'>");

		xml.append(commonInputsInfo);
		xml.append("<input name=id              desc='The customer ID. The customer must exist in QuickBooks Customer list.' required=true/>");
		xml.append("<input name='includejobs'   desc='Whether or not to include jobs among the results.' values='FALSE,TRUE' />");
		xml.append("<input name=editsequence    desc='Quickbooks assigned value used for versioning. If set, the request will only be accepted if the editsequence is current, preventing the op from overwriting data entered by another user since the editsequence was last obtained. If not set, changes entered here will overwrite any conflicting data.' required=false/>");
		xml.append("<input name=name            desc='The name of the customer.' />");
		xml.append("<input name=deleteabsentlines     desc='A comma separated list of line item or other 1-n collections that individual line items should be deleted from if they are absent in the update. Valid entries include: CustomerShippingAddresses.' />");     
		xml.append("<input name='outputitem'    desc='The type of item to output. Unless otherwise specified, each output item will be an entity.' default='entity' values='entity,shipto,note,contact'/>");

		// The per-field inputs sit between the fixed inputs and the outputs block, so the closing
		// tag wraps all of them.
		xml.append(getFieldInputsInfo());

		xml.append(outputsInfo);
		xml.append(trailingInfo);
		xml.append("</rsb:info>");

		return xml.toString();
	}




	/**
	 * Fills the update request from the inputs.
	 * @param context The request context.
	 * @param qbRequest The qbRequest to build.
	 */
	private void buildUpdateRequest(RequestContext3 context, CustomerBuilder qbRequest) throws QbException3
	{
		try
		{
			// The ID is the only input checked here; when it is empty, the call fails with code
			// "500" before anything is set on the builder.
			if (StringUtils2.isEmpty(context.getInput("id")))
			{
				throw ErrorFactory2.formatException("500", "Please enter the ID of the {0} you want to update.", new Object[]{"Customer"});
			}

			// The setting is added only when the input is given; for example, "Name,Phone" becomes
			// "IncludeRetElements=Name,Phone".
			if (!StringUtils2.isEmpty(context.getInput("includeretelements")))
			{
				qbRequest.config("IncludeRetElements=" + context.getInput("includeretelements"));
			}

			qbRequest.setCustomerId(context.getInput("id"));

			applyNameInputs(context, qbRequest);

			applyContactInputs(context, qbRequest);

			applyCompanyInputs(context, qbRequest);

			applyAccountInputs(context, qbRequest);

			// Each address is built from the builder's current address plus the billing or
			// shipping inputs, and the result replaces it.
			qbRequest.setBillAddress(buildAddressXml(context, "billing", qbRequest.getBillAddress()));

			qbRequest.setShipAddress(buildAddressXml(context, "shipping", qbRequest.getShipAddress()));

			applyTermsInputs(context, qbRequest);

			// The main section closes after the terms inputs, so the ship-to and custom inputs are
			// applied after it.
			qbRequest.closeMainSection();

			applyShipToInputs(context, qbRequest);

			applyCustomInputs(context, qbRequest);
		}
		catch (Exception ee)
		{
			throw new WrappedOAuthException(ee);
		}
	}




	/**
	 * @internal
	 * Returns the request mode used for updates.
	 */
	@Override
	protected int getRequestMode()
	{
		return 1;		
	}
}
