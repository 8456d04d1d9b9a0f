/*
 * Command that updates an item. execute reads the id, an optional new name and response options
 * from the request context into an ItemQuery. It then builds, logs and finishes the request, adds
 * custom fields and processes the response, wrapping any failure in WrappedOAuthException.
 * getDescription assembles the markup that lists the accepted inputs and outputs from shared
 * fragments plus item-specific entries.
 */
package SelneNor;

public class UpdateItemCommand extends ItemQbxmlAdapter implements Searchable {

	/** The opening of the description: the operation, the connection and the item to update. */
	private static String standardInputs = "<rsb:info                   desc='Updates an Item in QuickBooks.'>"
			+ connectionParams
			+ "<input name=id              desc='The ID of the item to update.' required=true/>"
			+ "<input name=newname         desc='A new name for the item.'/>"
			+ "<input name=includeretelements desc='Elements to include in the response.'/>";
	/** The outputs that close the description. */
	private static String standardOutputs = outputSpec + "</rsb:info>";
	@Override
	public void execute(RequestContext3 context) throws QbException3 {
		ItemQuery itemAdd = new ItemQuery();
		try {
			applyConnectionOptions(context, itemAdd);
			// The option is added only for a non-empty value, in the form
			// IncludeRetElements=<value>.
			if (!StringUtils2.isEmpty(context.getInput("includeretelements"))) {
				itemAdd.option("IncludeRetElements=" + context.getInput("includeretelements"));
			}

			// A missing or empty id fails before any request is built, with code 500 and a message
			// naming Item.
			if (StringUtils2.isEmpty(context.getInput("id"))) {
				throw ErrorFactory2.formatException("500", "Please enter the ID of the {0} you want to update.",
						new Object[] { "Item" });
			}
			itemAdd.setId(context.getInput("id"));

			// Only null is skipped here, so an empty newname still sets an empty name, unlike the
			// stricter id check.
			if (context.getInput("newname") != null) {
				itemAdd.setName(context.getInput("newname"));
			}

			// The request is built, logged and finished before custom fields are added and the
			// response is processed.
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

		// standardInputs and standardOutputs carry their own rsb:info tags and their own id and
		// newname entries, which appear alongside the entries added here.
		StringBuffer desc = new StringBuffer();
		desc.append("<rsb:info                      desc='Updates an Item in QuickBooks.'>");
		desc.append(standardInputs);
		desc.append("<input name=id                 desc='The item ID. The item must exist in QuickBooks Item list.' required=true/>");
		desc.append("<input name=newname            desc='The new item new name if you want to change this as well.'/>");
		desc.append("<input name=account            desc='Account name this item is associated with.'/>");
		desc.append(
				"<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be an entity.' default='entity' values='entity,lineitem,salestaxitem'/>");
		desc.append(customFieldInputParams);
		desc.append(inputSpec);
		desc.append("<input name=type               desc='Item type to update.' />");
		desc.append("<input name=cogsaccount        desc='Cost of Goods Sold account for this item.' />");
		desc.append(
				"<input name=assetaccount       desc='Inventory asset account for this item (if this is an inventory item).'/>");
		desc.append(standardOutputs);
		desc.append("</rsb:info>");
		return desc.toString();
	}

	@Override
	protected int getRequestMode() {
		return 1;
	}
}
