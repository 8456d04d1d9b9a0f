package SelneNor;

/** Adds an Item to QuickBooks (the add mode of ItemQbxmlAdapter): an ItemXxxAdd of the type given. */
public class AddItem extends ItemQbxmlAdapter implements Searchable {

	/** The opening inputs of the description: the connection and the item to add. */
	private static String standardInputs = connectionParams
			+ "<input name=name            desc='The name of the item.' required=true/>"
			+ "<input name=includeretelements desc='Elements to include in the response.'/>";
	/** The outputs that close the description. */
	private static String standardOutputs = outputSpec;
	@Override
	public void execute(RequestContext3 context) throws QbException3 {
		ItemQuery itemAdd = new ItemQuery();
		try {
			applyConnectionOptions(context, itemAdd);
			if (!StringUtils2.isEmpty(context.getInput("includeretelements"))) {
				itemAdd.option("IncludeRetElements=" + context.getInput("includeretelements"));
			}

			buildRequest(context, itemAdd);
			logRequest(context, itemAdd);
			itemAdd.finishRequest();

			addCustomFields(context, itemAdd);

			processResponse(context, itemAdd);

		} catch (Exception ex) {
			throw new WrappedOAuthException(ex);
		}
	}

	@Override
	public String getDescription() {

		StringBuffer desc = new StringBuffer();
		desc.append("<rsb:info                      desc='Adds an Item in QuickBooks.'>");
		desc.append(standardInputs);
		desc.append("<input name=account            desc='Account name this item is associated with.'/>");
		desc.append(
				"<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be an entity.' default='entity' values='entity,lineitem,salestaxitem'/>");
		desc.append(customFieldInputParams);
		desc.append(inputSpec);
		desc.append("<input name=type               desc='Item type to add: Service, Inventory, NonInventory, Payment, Discount, SalesTax, SubTotal, OtherCharge, InventoryAssembly, Group, SalesTaxGroup or FixedAsset.' required=true/>");
		desc.append("<input name=cogsaccount        desc='Cost of Goods Sold account for this item.' />");
		desc.append(
				"<input name=assetaccount       desc='Inventory asset account for this item (if this is an inventory item).'/>");
		desc.append(standardOutputs);
		desc.append("</rsb:info>");
		return desc.toString();
	}

	@Override
	protected int getRequestMode() {
		return 0;
	}
}
