package SelneNor;

/**
 * Adds a customer in QuickBooks (the qbAddCustomer operation): the steps of {@link CustomerSync}
 * in add mode, so that the customer's fields go out as a CustomerAdd and the customer added is
 * written out with its new id.
 */
public class AddCustomer extends CustomerSync implements Searchable
{
	/**
	 * Runs the customer add.
	 */
	@Override
	public void execute(RequestContext3 qbContext) throws QbException3
	{
		CustomerBuilder qbRequest = new CustomerBuilder();
		try
		{
			init(qbContext, qbRequest);

			if (StringUtils2.isEmpty(qbContext.getInput("name")))
			{
				throw ErrorFactory2.formatException("500", "Customer name is missing.", new Object[0]);
			}

			if (!StringUtils2.isEmpty(qbContext.getInput("includeretelements")))
			{
				qbRequest.config("IncludeRetElements=" + qbContext.getInput("includeretelements"));
			}

			applyNameInputs(qbContext, qbRequest);
			applyContactInputs(qbContext, qbRequest);
			applyCompanyInputs(qbContext, qbRequest);
			applyAccountInputs(qbContext, qbRequest);
			qbRequest.setBillAddress(buildAddressXml(qbContext, "billing", qbRequest.getBillAddress()));
			qbRequest.setShipAddress(buildAddressXml(qbContext, "shipping", qbRequest.getShipAddress()));
			applyTermsInputs(qbContext, qbRequest);
			qbRequest.closeMainSection();
			applyShipToInputs(qbContext, qbRequest);
			applyCustomInputs(qbContext, qbRequest);
		}
		catch (Exception ee)
		{
			throw new WrappedOAuthException(ee);
		}
	}

	/**
	 * Returns information about this operation.
	 */
	@Override
	public String getDescription()
	{
		StringBuffer xml = new StringBuffer();
		xml.append("<rsb:info                   desc='Adds a Customer in QuickBooks.'>");
		xml.append(commonInputsInfo);
		xml.append("<input name=name            desc='The name of the customer.' required=true/>");
		xml.append("<input name='outputitem'    desc='The type of item to output. Unless otherwise specified, each output item will be an entity.' default='entity' values='entity,shipto,note,contact'/>");
		xml.append(getFieldInputsInfo());
		xml.append(outputsInfo);
		xml.append(trailingInfo);
		xml.append("</rsb:info>");
		return xml.toString();
	}

	/**
	 * The request mode of adds.
	 */
	@Override
	protected int getRequestMode()
	{
		return 0;
	}
}
