/*
 * Updates an existing VendorCredit record. execute sets up a QbConnection from the request, loads
 * the record by the required id, applies the request fields, sends the update and then writes the
 * custom fields and result rows. getDescription returns the rsb:info markup that lists the
 * operation's inputs and outputs.
 */
package SelneNor;

public class VendorCreditUpdate extends VendorCreditRequestAdapter implements Searchable {

	@Override
	public void execute(RequestContext3 ic) throws QbException3 {
		QbConnection m = new QbConnection();
		super.applyConnectionOptions(ic, m);
		String id = ic.getParam("id");		
		// IncludeRetElements is passed on as a config string only when the request gives a
		// non-blank value.
		if (!StringUtils2.isBlank(ic.getParam("includeretelements"))) {
			m.config("IncludeRetElements=" + ic.getParam("includeretelements"));
		}
		// Checked after the connection options are applied and before anything is fetched; only
		// null or empty fails, so an id of spaces passes here.
		if( id == null || id.equals("") ){
			throw ErrorFactory2.formatException("500", "Please enter the ID of the {0} you want to update.", new Object[]{"VendorCredit"} );
		}
		// Loads the record with this id into m, so the request fields below are applied on top of
		// it.
		m.get(id); // listID
		super.addRequestFields(ic, m);		
		super.logRequest( ic, m );
		m.update();
		// Custom fields and output rows are handled only after update returns.
		super.addCustomFields( ic, m );
		super.extractRows( ic, m );
	}

	@Override
	public String getDescription() {
		StringBuffer buff = new StringBuffer();
		// The markup is one string: the info tag, the shared connection inputs, then the id,
		// outputitem and deleteabsentlines inputs.
		buff
				.append("<rsb:info                   desc='Updates a VendorCredit in QuickBooks.'>")
				.append(super.connectionParams)
				.append("<input name=id              desc='The VendorCredit ID. The VendorCredit must exist in QuickBooks.' required=true/>")
				.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,lineitem,expenseitem,linkedtxn'/>")
				.append(
						"<input name=deleteabsentlines     desc='A comma separated list of line item or other 1-n collections that individual line items should be deleted from if they are absent in the update. Valid entries include: VendorCreditLineItems, VendorCreditExpenseItems.' />");

		// The base class supplies the header, custom field, expense and item inputs, then the
		// shared transaction outputs.
		buff.append(super.buildHeaderInputs());
		buff.append(super.customFieldInputParams);
		buff.append(super.buildExpenseInputs());
		buff.append(super.buildItemInputs());
		buff.append(super.OUTPUT_TXN_FIELDS);

		// Expense line outputs; per their descriptions, names ending in # are per line, counted by
		// expenseitemcount.
		buff
				.append(
						"<output name=expenseitemcount     \t            desc='The count of expense lines.'/>")
				.append(
						"<output name=expensememo#                      desc='A memo for this expense line.'/> ")
				.append(
						"<output name=expenseaccount#                   desc='The account that this expense is being charged to.'/> ")
				.append(
						"<output name=expenseaccountid#                 desc='The account that this expense is being charged to.'/> ")
				.append(
						"<output name=expenseamount#                    desc='The total amount of this expense line.'/> ")
				.append(
						"<output name=expensebillablestatus#            desc='The billing status of this expense line.'/> ")
				.append(
						"<output name=expensecustomer#              desc='The customer associated with this expense line.'/> ")
				.append(
						"<output name=expensecustomerid#                desc='The customer associated with this expense line.'/> ")
				.append(
						"<output name=expenseclass#                 desc='The class name of this expense.'/> ")
				.append(
						"<output name=expenseclassid#                   desc='The class id of this expense.'/> ")
				.append(
						"<output name=expensetaxcode#               desc='Sales tax information for this item.'/> ")
				.append(
						"<output name=expensetaxcodeid#                 desc='Sales tax information for this item.'/> ")
				.append(
						"<output name=expenselineid#                    desc='The line id of this item. The lineId can be used to update this item.'/> ");
		// Item line outputs, counted by itemcount, in the same # form.
		buff
				.append(
						"<output name=itemcount                        desc='The count of line items.'/>")
				.append(
						"<output name=itemname#                        desc='The item name.'/>")
				.append(
						"<output name=itemid#                          desc='The item id.'/>")
				.append(
						"<output name=itemgroup#                   desc='Item group name. Reference to a group of line items this item is part of.'/>")
				.append(
						"<output name=itemgroupid#                     desc='Item group id. Reference to a group of line items this item is part of.'/>")
				.append(
						"<output name=itemdescription#                        desc='A description of the item.'/>")
				.append(
						"<output name=itemquantity#                         desc='The quantity of items or item group.'/>")
				.append(
						"<output name=itemtaxcode#                 desc='Sales tax information for this item.'/>")
				.append(
						"<output name=itemtaxcodeid#                   desc='Sales tax information for this item.'/>")
				.append(
						"<output name=itemamount#                      desc='Total amount for this item.'/>")
				.append(
						"<output name=itemunitofmeasure#               desc='Unit of measure describing the Quantity.'/>")
				.append(
						"<output name=itemoverrideaccount#     \t\t\t\tdesc='An account which will override the default account for the line item.' />")
				.append(
						"<output name=itemoverrideaccountid#     \t\t\tdesc='An account which will override the default account for the line item.' />")
				.append(
						"<output name=itemcost#                        desc='Unit cost for item.'/>")
				.append(
						"<output name=itemcustomer#                desc='The name of the customer who ordered the item.'/>")
				.append(
						"<output name=itemcustomerid#                  desc='The id of the customer who ordered the item.'/>")
				.append(
						"<output name=itemclass#                   desc='The class name of the item.'/>")
				.append(
						"<output name=itemclassid#                     desc='The class id of the item.'/>")
				.append(
						"<output name=itemlineid#                      desc='The line id of the item. This lineId can be used to update this item.'/>")
				.append(
						"<output name=itembillablestatus#              desc='Billing status of this item.'/>");
		// Linked transaction outputs; unlike the two groups above, this group has no count output.
		buff
				.append(
						"<output name=transactionid#                   desc='ID of a linked transaction.'/>")
				.append(
						"<output name=transactiontype#                 desc='Type of a linked transaction.'/>")
				.append(
						"<output name=transactionreferencenumber#            desc='Reference number of a linked transaction.'/>")
				.append(
						"<output name=transactionlinktype#             desc='Indicates the nature of a link between the transactions (based on amount value or quantity).'/>")
				.append(
						"<output name=transactionamount#               desc='Amount of a linked transaction.'/>")
				.append(
						"<output name=transactiondate#                 desc='Date of a linked transaction.'/>");
		// Closes the rsb:info element opened by the first append; the string is returned as built.
		buff.append("</rsb:info>");
		return buff.toString();
	}

	@Override
	protected int getRequestMode() {
		return 1;
	}
}
