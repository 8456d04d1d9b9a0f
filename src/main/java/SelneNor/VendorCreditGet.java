/*
 * Fetches one VendorCredit from QuickBooks by id and describes its inputs and outputs. execute
 * builds a QbConnection, applies the context's connection options and turns on linked
 * transactions. It then checks the id, logs the request, fetches the record and passes the context
 * and connection to extractRows. getDescription returns rsb:info markup listing the id and
 * outputitem inputs and the transaction, expense-line, item-line and linked-transaction outputs.
 */
package SelneNor;

public class VendorCreditGet extends VendorCreditRequestAdapter implements Searchable {
	@Override
	public void execute(RequestContext3 context) throws QbException3 {
		// Each call creates a fresh connection, so no connection state carries over between
		// requests.
		QbConnection conn = new QbConnection();
		applyConnectionOptions(context, conn);
		// This is set before conn.get so it applies to the fetch.
		conn.setIncludeLinkedTxns(true);

		String opt = context.getParam("id");
		// A null id and an empty id are both rejected with error 500 before anything is logged or
		// sent. The {0} placeholder is filled with VendorCredit.
		if ( opt == null || opt.equals("") )
		{
			throw ErrorFactory2.formatException("500", 
				"Please enter the ID of the {0} you want to retrieve.", 
				new Object[] {"VendorCredit"});
		}
		
		// Logging happens only after the id passes validation, once the connection is fully
		// configured.
		logRequest(context, conn);
		
		// The id is passed exactly as given, with no trimming.
		conn.get(opt);
		
		// Receives the context and the connection that now holds the fetched record.
		extractRows(context, conn);
	}

	@Override
	public String getDescription() {
		// The append order is the order of entries in the returned description.
		StringBuffer buf = new StringBuffer();
		buf.append("<rsb:info              desc='Searches VendorCredit in QuickBooks by id.'>");
		// connectionParams supplies the shared connection inputs, placed ahead of the id input.
		buf.append(connectionParams);
		buf.append("<input name=id      \t\tdesc='The VendorCredit ID.'  req='true' />");
		// outputitem defaults to transaction, and its four allowed values match the output groups
		// appended below.
		buf.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,lineitem,expenseitem,linkedtxn'/>");

		// OUTPUT_TXN_FIELDS is defined outside this class and supplies the transaction-level
		// outputs.
		buf.append(OUTPUT_TXN_FIELDS);

		// The expense count comes first, then the #-suffixed expense-line fields in a single
		// string.
		buf.append("<output name=expenseitemcount     \t            desc='The count of expense lines.'/>");

		buf.append("<output name=expensememo#                      desc='A memo for this expense line.'/> <output name=expenseaccount#                   desc='The account that this expense is being charged to.'/> <output name=expenseaccountid#                 desc='The account that this expense is being charged to.'/> <output name=expenseamount#                    desc='The total amount of this expense line.'/> <output name=expensebillablestatus#            desc='The billing status of this expense line.'/> <output name=expensecustomer#              desc='The customer associated with this expense line.'/> <output name=expensecustomerid#                desc='The customer associated with this expense line.'/> <output name=expenseclass#                 desc='The class name of this expense.'/> <output name=expenseclassid#                   desc='The class id of this expense.'/> <output name=expensetaxcode#               desc='Sales tax information for this item.'/> <output name=expensetaxcodeid#                 desc='Sales tax information for this item.'/> <output name=expenselineid#                    desc='The line id of this item. The lineId can be used to update this item.'/> ");

		// Item-line outputs follow the same pattern: a count, then the #-suffixed fields.
		buf.append("<output name=itemcount                        desc='The count of line items.'/>");
		buf.append("<output name=itemname#                        desc='The item name.'/>");
		buf.append("<output name=itemid#                          desc='The item id.'/>");
		buf.append("<output name=itemgroup#                   desc='Item group name. Reference to a group of line items this item is part of.'/>");
		buf.append("<output name=itemgroupid#                     desc='Item group id. Reference to a group of line items this item is part of.'/>");
		buf.append("<output name=itemdescription#                        desc='A description of the item.'/>");
		buf.append("<output name=itemquantity#                         desc='The quantity of items or item group.'/>");
		buf.append("<output name=itemtaxcode#                 desc='Sales tax information for this item.'/>");
		buf.append("<output name=itemtaxcodeid#                   desc='Sales tax information for this item.'/>");
		buf.append("<output name=itemamount#                      desc='Total amount for this item.'/>");
		buf.append("<output name=itemunitofmeasure#               desc='Unit of measure describing the Quantity.'/>");
		buf.append("<output name=itemoverrideaccount#     \t\t\t\tdesc='An account which will override the default account for the line item.' />");
		buf.append("<output name=itemoverrideaccountid#     \t\t\tdesc='An account which will override the default account for the line item.' />");
		buf.append("<output name=itemcost#                        desc='Unit cost for item.'/>");
		buf.append("<output name=itemcustomer#                desc='The name of the customer who ordered the item.'/>");
		buf.append("<output name=itemcustomerid#                  desc='The id of the customer who ordered the item.'/>");
		buf.append("<output name=itemclass#                   desc='The class name of the item.'/>");
		buf.append("<output name=itemclassid#                     desc='The class id of the item.'/>");
		buf.append("<output name=itemlineid#                      desc='The line id of the item. This lineId can be used to update this item.'/>");
		buf.append("<output name=itembillablestatus#              desc='Billing status of this item.'/>");

		// Linked-transaction outputs; execute turns on linked transactions for every fetch.
		buf.append("<output name=transactionid#                   desc='ID of a linked transaction.'/>");
		buf.append("<output name=transactiontype#                 desc='Type of a linked transaction.'/>");
		buf.append("<output name=transactionreferencenumber#            desc='Reference number of a linked transaction.'/>");
		buf.append("<output name=transactionlinktype#             desc='Indicates the nature of a link between the transactions (based on amount value or quantity).'/>");
		buf.append("<output name=transactionamount#               desc='Amount of a linked transaction.'/>");
		buf.append("<output name=transactiondate#                 desc='Date of a linked transaction.'/>");
		// The closing tag must stay last so the info element encloses every entry.
		buf.append("</rsb:info>");

		return buf.toString();
	}
}
