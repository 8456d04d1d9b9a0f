/*
 * Builds estimate transactions on a QuickBooksConnection from request parameters and maps the
 * connection's response back into output rows. inputFields and outputFields describe the accepted
 * and produced parameters as markup strings, and names ending in '#' are per-line values.
 * buildRequest copies header values onto the connection. addLineItems creates lines from scratch
 * in request mode 0, and in mode 1 it edits existing lines by line id according to item_behavior,
 * collecting item-group lines before the loop and writing them back after it. parseResponseRows
 * either emits one row with header, line and linked-transaction values, or, when outputitem is
 * set, one row per line or linked transaction with the header fields repeated on each.
 */
package SelneNor;

import java.util.Vector;

/**
 * Estimate-specific request builder: the overridden hooks fill, read and log a
 * QuickBooksConnection for estimates, and helpers such as toQbDate, isValueSet, addAddressFields,
 * getRequestMode and the custom-field readers come from QuickBooksRequestBuilder.
 */
public class EstimateRequestBuilder extends QuickBooksRequestBuilder
{
	/**
	 * Static descriptor list, built once when the class loads, so outputAddressFields and the
	 * custom-field parameter strings it joins must be static. The billing and shipping address
	 * groups come from outputAddressFields, and entries ending in '#' repeat once per line item or
	 * linked transaction. The customFieldMode entry is an input with default XML, and it is read
	 * later by mapLineItems when group-line custom fields are extracted.
	 */
	public static String outputFields =

			"<output name=referencenumber                desc='Transaction reference number.'/>" +
			"<output name=id                       desc='Transaction ID.'/>" +

			"<output name=customername             desc='Customer name this transaction is recorded under.'/>" +
			"<output name=customerid               desc='Customer name this transaction is recorded under.'/>" +

			"<output name=date                     desc='Transaction date.'/>" +
			"<output name=memo                     desc='Memo regarding this transaction.'/>" +

			"<output name=totalamount              desc='Total amount for this transaction.'/>" +

			"<output name=message                  desc='Message to customer.'/>" +
			"<output name=messageid                desc='Message to customer.'/>" +
			"<output name=salesrep             desc='Reference to (initials of) sales rep.'/>" +
			"<output name=salesrepid               desc='Reference to (initials of) sales rep.'/>" +
			"<output name=class                    desc='A reference to the class of transaction.'/>" +
			"<output name=classid                  desc='A reference to the class of transaction.'/>" +

			"<output name=fob                      desc='Freight on board.'/>" +
			"<output name=other                    desc='Other field for any extra data on the estimate.'/>" +

		outputAddressFields("billing", "Estimate", "billing ") + 
		outputAddressFields("shipping", "Estimate", "shipping ") + 


			"<output name=subtotal                 desc='Gross subtotal. This does not include tax/amount already paid.'/>" +

			"<output name=tax                      desc='Total sales tax applied to this transaction.'/>" +
			"<output name=taxitem                 desc='The agency or group sales tax is paid to.'/>" +
			"<output name=taxitemid               desc='The agency or group sales tax is paid to.'/>" +
			"<output name=exchangerate             desc='Indicates the exchange rate for the transaction.'/>" +
			"<output name=taxpercent               desc='Percentage charged for sales tax.'/>" +


			"<output name=itemcount               desc='The count of line items.'/>" + 
			"<output name=itemid#                 desc='The item identifier.'/>" +

			"<output name=itemlineid#             desc='The line id of the item. This lineId can be used to update this item.'/>" +

			"<output name=itemunitofmeasure#      desc='Unit of measure describing the Quantity.'/>" +

			"<output name=itemclass#              desc='Reference to the class of the item.'/>" +
			"<output name=itemclassid#            desc='Reference to the class of the item.'/>" +

			"<output name=itemservicedate#        desc='For Items that represent a service, ServiceDate refers to the date of service.'/>" +
			"<output name=itemoverrideaccount#    desc='An account which will override the default account for the line item.'/>" +
			"<output name=itemoverrideaccountid#  desc='An account which will override the default account for the line item.'/>" +

			"<output name=itemratepercent#        desc='A markup or discount percentage. If RatePercent is specified instead of Rate, then this line item represents a percentage markup or discount, to be applied to the previous Item or Item group.'/>" +

			"<output name=itemname#               desc='The item name.'/>" +
			"<output name=itemid#                 desc='The item name.'/>" +
			"<output name=itemgroup#              desc='Item group name. Reference to a group of line items this item is part of.'/>" +
			"<output name=itemgroupid#            desc='Item group name. Reference to a group of line items this item is part of.'/>" +
			"<output name=itemdescription#        desc='A description of the item.'/>" +

			"<output name=itemquantity#           desc='The quantity of the Item or ItemGroup specified in this line.'/>" +
			"<output name=itemrate#               desc='The unit rate charged for this item.'/>" +
			"<output name=itemtaxcode#            desc='Sales tax information for this item (taxable or non-taxable).'/>" +
			"<output name=itemtaxcodeid#          desc='Sales tax information for this item (taxable or non-taxable).'/>" +
			"<output name=itemamount#             desc='Total amount for this item.'/>" +

			"<output name=itemmarkuprate#         desc='Item markup rate, to be applied over the base purchase cost.'/>" +
			"<output name=itemmarkupratepercent#  desc='Item markup rate, to be applied over the base purchase cost.'/>" +

			"<output name=itemother1#             desc='Standard QuickBooks Custom Field available for transaction line items.'/>" +
			"<output name=itemother2#             desc='Standard QuickBooks Custom Field available for transaction line items.'/>" +

			"<output name=iteminventorysiteid#    desc='The inventory site id of this item. This needs QBXML version at least 10.0.'/>" +
			"<output name=iteminventorysitename#  desc='The inventory site name of this item. This needs QBXML version at least 10.0.'/>" +

			EstimateRequestBuilder.itemCustomFieldOutputParams + 
			
			"<output name=transactionid#                   desc='ID of a linked transaction.'/>" +  
			"<output name=transactiontype#                 desc='Type of a linked transaction.'/>" + 
			"<output name=transactionreferencenumber#            desc='Reference number of a linked transaction.'/>" +  
			"<output name=transactionlinktype#             desc='Indicates the nature of a link between the transactions (based on amount value or quantity).'/>" + 
			"<output name=transactionamount#               desc='Amount of a linked transaction.'/>" +  
			"<output name=transactiondate#                 desc='Date of a linked transaction.'/>" + 


			"<output name=template                 desc='Template used by this transaction.'/>" +
			"<output name=templateid               desc='Template used by this transaction.'/>" +

			"<output name=isactive                 desc='Whether or not the estimate is active.'/>" +
			"<output name=istobeemailed            desc='Whether or not this email is to be emailed.'/>" +
			"<output name=istaxincluded            desc='Determines if tax is included in the transaction amount. Only available in international editions of QuickBooks.'/>" +
			"<output name=ponumber                 desc='The purchase order number.'/>" +
			"<output name=terms                    desc='A reference to terms of payment, predefined within QuickBooks.'/>" +
			"<output name=termsid                  desc='A reference to terms of payment, predefined within QuickBooks.'/>" +

			"<output name=duedate                  desc='Date when credit is due.'/>" +
			"<output name=customersalestaxname     desc='Name of the sales tax associated with the customer.'/>" +
			"<output name=customersalestaxid       desc='Id of the sales tax associated with the customer.'/>" + 

			"<output name=timecreated              desc='The time the estimate was created.'/>" +
			"<output name=timemodified             desc='The time the estimate was modified.'/>" + 
			"<output name=txnnumber                desc='The transaction number.'/>" +
			"<output name=editsequence             desc='An identifier for this copy of the object, used for versioning.'/>" + 

			"<input name=customFieldMode           desc='What format custom fields should be in. Specify either XML or JSON.' default='XML'/>" + 

			EstimateRequestBuilder.customFieldOutputParams; 

	/**
	 * Unlike outputFields this is an instance method, because its result depends on
	 * getRequestMode(): itemlineid# and item_behavior# are declared only in mode 1, the mode in
	 * which addLineItems matches existing lines by id.
	 */
	protected String inputFields()
	{
		// Address inputs come from inputAddressFields with the same billing and shipping prefixes
		// used for the outputs, so the input and output parameter names match.
		return

				"<input name=ponumber             desc='The Purchase Order number.'/>" +
				"<input name=terms                     desc='Terms of payment, predefined within QuickBooks (in Terms List).'/>" +
				"<input name=termsid                   desc='Terms of payment, predefined within QuickBooks (in Terms List).'/>" +
				"<input name=duedate                   desc='Date when credit is due (in yyyy-MM-dd, MM-dd-yy, MM-dd-yyyy, MM/dd/yy, or MM/dd/yyyy format).'/>" +
				"<input name=date                      desc='Transaction date (in yyyy-MM-dd, MM-dd-yy, MM-dd-yyyy, MM/dd/yy, or MM/dd/yyyy format).'/>" +
				inputAddressFields("billing", "Estimate", "billing ") + 
				inputAddressFields("shipping", "Estimate", "shipping ") + 
				"<input name=memo                      desc='Memo regarding this transaction.'/>" +
				"<input name=fob                       desc='Freight on board.'/>" +
				"<input name=other                     desc='Other field for any extra data on the estimate.'/>" +
				"<input name=isactive                  desc='Boolean indicating whether this object is currently enabled for use by QuickBooks.' />" +
				"<input name=istobeemailed             desc='Whether or not this email is to be emailed.'/>" +
				"<input name=istaxincluded             desc='Determines if tax is included in the transaction amount. Only available in international editions of QuickBooks.'/>" +
				"<input name=taxitem                   desc='The agency or group sales tax is paid to.'/>" +
				"<input name=taxitemid                 desc='The agency or group sales tax is paid to.'/>" +
				"<input name=message                   desc='Message to vendor/customer to appear in the invoice/salesreceipt/creditmemo. This must exist in QuickBooks (in Customer Message list).'/>" +
				"<input name=messageid                 desc='Message to vendor/customer to appear in the invoice/salesreceipt/creditmemo. This must exist in QuickBooks (in Customer Message list).'/>" +
				"<input name=salesrep                  desc='Reference to (initials of) sales rep. This must exist in QuickBooks (in Sales Rep List).'/>" +
				"<input name=salesrepid                desc='Reference to (initials of) sales rep. This must exist in QuickBooks (in Sales Rep List).'/>" +
				"<input name=class                     desc='A reference to the class of transaction.'/>" +
				"<input name=classid                   desc='A reference to the class of transaction.'/>" +
				"<input name=template                  desc='Template used by this transaction.'/>" +
				"<input name=templateid                desc='Template used by this transaction.'/>" +
				"<input name=includelinkedtxns         desc='Indicates whether to include linked transactions in the response.' />" +



				// Line item fields


				"<input name=itemname#                 desc='Item name. Item must exist in QuickBooks (in Item list).'/>" +
				"<input name=itemid#                   desc='Item name. Item must exist in QuickBooks (in Item list).'/>" +
				"<input name=itemunitofmeasure#        desc='Unit of measure describing the Quantity. Requires QuickBooks 2008 or higher.'/>" +
				"<input name=itemratepercent#          desc='A markup or discount percentage. If RatePercent is specified instead of Rate, then this line item represents a percentage markup or discount, to be applied to the previous Item or Item group.'/>" +
				"<input name=itemclass#                desc='Reference to the class of the item.'/>" +
				"<input name=itemclassid#              desc='Reference to the class of the item.'/>" +
				"<input name=itemservicedate#          desc='For Items that represent a service, ServiceDate refers to the date of service.'/>" +
				"<input name=itemoverrideaccount#      desc='An account which will override the default account for the line item.'/>" +
				"<input name=itemoverrideaccountid#    desc='An account which will override the default account for the line item.'/>" +
				"<input name=itemgroup#                desc='Item group name. Reference to a group of line items this item is part of. This must exist in QuickBooks.'/>" +
				"<input name=itemgroupid#              desc='Item group name. Reference to a group of line items this item is part of. This must exist in QuickBooks.'/>" +
				"<input name=itemdescription#          desc='A description of the item.'/>" +
				"<input name=itemrate#                 desc='The unit rate charged for this item. Enter in the form of dollars and cents (i.e. 1.00).'/>" + 
				"<input name=itemother1#               desc='Standard QuickBooks Custom Field available for transaction line items. Requires QBXML Version 6.0 or higher.'/>" + 
				"<input name=itemother2#               desc='Standard QuickBooks Custom Field available for transaction line items. Requires QBXML Version 6.0 or higher.'/>" + 
				"<input name=iteminventorysiteid#      desc='The inventory site id of this item. This needs QBXML version at least 10.0.'/>" + 
				"<input name=iteminventorysitename#    desc='The inventory site name of this item. This needs QBXML version at least 10.0.'/>" + 
				"<input name=itemamount#               desc='Item amount. Enter in the form of dollars and cents (i.e. 1.00).'/>" +
				"<input name=itemtaxcode#              desc='Item tax code name (TAX or NON or any other custom tax code the user has defined in QuickBooks).'/>" +
				"<input name=itemtaxcodeid#            desc='Item tax code name (TAX or NON or any other custom tax code the user has defined in QuickBooks).'/>" + 

				"<input name=itemquantity#             desc='The quantity of the Item or ItemGroup specified in this line.'/>" +
				( (getRequestMode() == 1)?"<input name=itemlineid#                       desc='The line id of the item. This lineId used to update this item.' />" : "" ) + 
				( (getRequestMode() == 1)?"<input name=item_behavior#  desc='The behavior for the item. This is required for updating items. There are three behaviors: Add, Delete and Update.' values='ADD,DELETE,UPDATE'/>" : "" ) + 

				"<input name=itemmarkuprate#           desc='Item markup rate, to be applied over the base purchase cost.'/>" +
				"<input name=itemmarkupratepercent#    desc='Item markup rate, to be applied over the base purchase cost.'/>";

	}

	/**
	 * Copies the estimate header parameters onto the connection. Most fields are tested with a
	 * null check only, so a parameter present with an empty value is still sent, while
	 * includelinkedtxns and isactive are skipped when blank. Header values that have no dedicated
	 * setter are passed as "Name=value" strings through conn.config.
	 */
	protected void buildRequest(RequestContext3 context, QuickBooksConnection conn) throws QbException3
	{
		try
		{
			if ( context.getParam("referencenumber") != null ) conn.setRefNumber( context.getParam("referencenumber" ) );
			// The raw text is appended to the config string, so whatever the caller supplied
			// becomes the IncludeLinkedTxns setting.
			if ( ! StringUtils2.isBlank( context.getParam("includelinkedtxns") ) ) conn.config( "IncludeLinkedTxns=" + context.getParam("includelinkedtxns") );
			// Both dates pass through toQbDate before they are set, which is where the several
			// date formats listed in inputFields are handled.
			if ( context.getParam("date") != null ) conn.setTxnDate( toQbDate( context.getParam("date") ) );
			if ( context.getParam("duedate") != null ) conn.setDueDate( toQbDate( context.getParam("duedate")) );
			if ( context.getParam("terms") != null ) conn.setTermsName( context.getParam("terms") );
			if ( context.getParam("termsid") != null ) conn.setTermsId( context.getParam("termsid") );
			if ( context.getParam("memo") != null ) conn.setMemo( context.getParam("memo") );
			if ( context.getParam("taxitem") != null ) conn.setItemSalesTaxName( context.getParam("taxitem") );
			if ( context.getParam("taxitemid") != null ) conn.setItemSalesTaxId( context.getParam("taxitemid") );
			// isBlank is used rather than a null check, so an empty isactive leaves the active
			// flag untouched instead of parsing an empty string.
			if ( ! StringUtils2.isBlank( context.getParam("isactive") ) ) conn.setActive( NumberParser.parseBool( context.getParam("isactive") ) );
			if ( context.getParam("ponumber") != null ) conn.setPONumber( context.getParam("ponumber") );
			// FOB and Other have no typed setters, so they travel as config strings, and
			// mapTransactionFields reads them back with conn.config under the same names.
			if ( context.getParam("fob") != null ) conn.config( "FOB=" + context.getParam("fob") );
			if ( context.getParam("other") != null ) conn.config( "Other=" + context.getParam("other") );
			if ( context.getParam("message") != null ) conn.setCustomerMessageName( context.getParam("message") );
			if ( context.getParam("messageid") != null ) conn.setCustomerMessageId( context.getParam("messageid") );
			if ( context.getParam("salesrep") != null ) conn.setSalesRepName( context.getParam("salesrep") );
			if ( context.getParam("salesrepid") != null ) conn.setSalesRepId( context.getParam("salesrepid") );
			if ( context.getParam("class") != null ) conn.config( "ClassName=" + context.getParam("class") );
			if ( context.getParam("classid") != null ) conn.config( "ClassId=" + context.getParam("classid") );
			if ( context.getParam("template") != null ) conn.config( "TemplateName=" + context.getParam("template") );
			if ( context.getParam("templateid") != null ) conn.config( "TemplateId=" + context.getParam("templateid") );
			if ( context.getParam("exchangerate") != null ) conn.config( "ExchangeRate=" + context.getParam("exchangerate") );
			// Both flags go through StringUtils2.toBooleanOr with false as the fallback, so config
			// receives a boolean text rather than the raw parameter.
			if ( context.getParam("istaxincluded") != null ) conn.config( "IsTaxIncluded=" + StringUtils2.toBooleanOr( context.getParam("istaxincluded"), false ) );
			if ( context.getParam("istobeemailed") != null ) conn.config( "IsToBeEmailed=" + StringUtils2.toBooleanOr( context.getParam("istobeemailed"), false ) );
		}
		catch(Exception e)
		{
			// Every exception from parsing or from the connection's setters is rethrown wrapped in
			// QbException, so callers get one exception type from header building.
			throw new QbException(e);
		}
	}

	/**
	 * Fills the connection's line items from indexed item* parameters. In mode 0 the existing
	 * lines are cleared and one line is appended per index. In mode 1 each index needs an
	 * item_behavior: ADD appends a line, UPDATE edits and DELETE removes the line whose id matches
	 * itemlineid, and item-group lines are handled through the ItemGroupLine objects collected up
	 * front. After the loop, mode 1 writes the group lines back, can drop lines missing from the
	 * request, and fails if no line is left.
	 */
	protected void addLineItems(RequestContext3 context, QuickBooksConnection conn) throws QbException3 
	{
		// Holds the id written back onto the current line at the end of the mode-1 branch: the
		// caller's itemlineid for UPDATE or DELETE, or "-1" for ADD. The same marker is checked on
		// group lines after the loop.
		String    lastItemLineId = "";

		// In update mode the existing item group lines are collected first and
		// written back after all line items have been processed.
		String[]  existingLineItemIds = null;
		// Despite its name this holds ItemGroupLine objects, each parsed from an existing group
		// line's aggregate. addOrUpdateItemLine edits them during the loop and the post-loop pass
		// writes them back.
		Vector    groupIds = new Vector();
		// Stays 0 when the request mode is neither 0 nor 1, so the main loop then does nothing.
		int       itemCount = 0;


		// Line item fields
		if ( getRequestMode() == 1 ) 
		{
			// Collect all existing line ids and item group lines.
			existingLineItemIds = new String[conn.getItemCount()];
			// Runs before any line is added or removed, so existingLineItemIds keeps the original
			// ids in their original order for the deleteabsentlines pass.
			for ( int i = 0; i < conn.getItemCount(); i++ )
			{
				existingLineItemIds[i] = conn.getItemLineId(i);

				// Only lines with a nonblank group id become ItemGroupLine objects; plain item
				// lines are recorded in existingLineItemIds only.
				if ( ! StringUtils2.isBlank( conn.getItemGroupId(i) ) )
				{
					ItemGroupLine groupLine = new ItemGroupLine();
					// Kind 2 is the same kind mapLineItems uses when it parses group lines for
					// output, and it matches the 2 passed to addOrUpdateItemLine in the loop.
					groupLine.setKind( 2 ); 
					groupLine.setQbxmlVersion( conn.getQbxmlVersion() );
					groupLine.setAggregate( conn.getItemAggregate(i) );

					// The parsed group keeps the line's current aggregate, so groups the request
					// never touches are written back unchanged after the loop.
					groupIds.add( groupLine );
				}
			}

			// Get the number of line items in the request
			itemCount = context.getCount("item_behavior");
		} 
		else if ( getRequestMode() == 0 ) 
		{
			// Get the maximum number of line items in the request
			ParamMap map = context.getParamMap();
			// In add mode the number of lines is the largest value count of any parameter whose
			// name matches item*. For example, three itemname values and two itemquantity values
			// give itemCount 3, and the third line gets no quantity.
			String[] paramNames = map.getNames("item*");


			// Reset before the scan, so a request with no item* parameters leaves zero lines after
			// clearItems.
			itemCount = 0;
			for ( int i = 0 ; i < paramNames.length; i++ ) {
				if ( map.getCount( paramNames[i] ) > itemCount ) {
					itemCount = map.getCount( paramNames[i] );
				}
			}
			// Start with no line items.
			conn.clearItems();
		}

		Vector  usedLineIds = new Vector();
		// Comma-terminated list of every line id named by UPDATE or DELETE, with existing group
		// line ids added after the loop. The deleteabsentlines check searches it with commas on
		// both sides so that ids match whole.
		String  updatedLineIds = "";



		// Each pass reads the i-th value of every item parameter, so values given for the same
		// line must sit at the same position in each list.
		for (int i = 0; i < itemCount; i++ ) 
		{

			String lineId = context.getParamAt("itemlineid", i);
			String unitOfMeasure = context.getParamAt("itemunitofmeasure", i);
			String itemClass = context.getParamAt("itemclass", i);
			String itemClassId = context.getParamAt("itemclassid", i);
			String serviceDate = context.getParamAt("itemservicedate", i);
			String overrideAccount = context.getParamAt("itemoverrideaccount", i);
			String overideAccountId = context.getParamAt("itemoverrideaccountid", i);
			String ratePercent = context.getParamAt("itemratepercent", i);
			String itemName = context.getParamAt("itemname", i);
			String itemId = context.getParamAt("itemid", i);
			String groupName = context.getParamAt("itemgroup", i);
			String groupId = context.getParamAt("itemgroupid", i);
			String desc = context.getParamAt("itemdescription", i);
			String qty = context.getParamAt("itemquantity", i);
			String rate = context.getParamAt("itemrate", i);
			if ( ! StringUtils2.isBlank( rate ) && rate.endsWith("%") )
			{
				rate = rate.substring( 0, rate.length() );
			}
			String taxCodeId = context.getParamAt("itemtaxcodeid", i);
			String taxCode = context.getParamAt("itemtaxcode", i);
			String amount = context.getParamAt("itemamount", i);

			String markupRate = context.getParamAt("itemmarkuprate", i);
			String markupRatePercent = context.getParamAt("itemmarkupratepercent", i);


			String other1 = context.getParamAt("itemother1", i);
			String other2 = context.getParamAt("itemother2", i);

			String inventorySiteId = context.getParamAt("iteminventorysiteid", i);
			String inventorySiteName = context.getParamAt("iteminventorysitename", i);
			
			// Only declared as an input in mode 1. In mode 0 it stays unread apart from this
			// lookup, and the later mode checks short-circuit before calling toUpperCase on it.
			String behavior = context.getParamAt("item_behavior", i);


			if ( ! usedLineIds.contains( lineId ) ) {
				usedLineIds.add( lineId );
			}




			// In mode 0 this stays i: the lines were cleared and one line is appended per pass, so
			// i is the index of the line just added. In mode 1 it is replaced by the matched or
			// newly appended index.
			int existingLineIndex = i;

			// From here to the end of this branch, the line is located, added or removed according
			// to item_behavior before any field is set on it.
			if ( getRequestMode() == 1 ) 
			{
				// Every line in update mode needs a behavior: ADD, UPDATE or DELETE.
				if ( StringUtils2.isBlank( behavior ) )
				{
					// Checked before any other handling, so later code in this branch can call
					// toUpperCase on behavior without a null check.
					throw ErrorFactory2.formatException("500", "The {0} must be specified for Update items.", new Object[]{ "item_behavior" } );
				}

				// Any supplied line id also counts here, so lines with a line id are first offered
				// to the group handling, not only lines that name a group.
				boolean isGroup = ( !StringUtils2.isBlank( groupName) || !StringUtils2.isBlank( groupId ) ||
						!StringUtils2.isBlank( lineId ) );

				// If addOrUpdateItemLine reports the index as handled against the collected group
				// lines, nothing else is done for it here; the change reaches the connection when
				// the groups are written back after the loop.
				if ( isGroup && addOrUpdateItemLine( groupIds, 2, context, i) ) continue;

				// Get the index of the line item that needs to be update or delete
				if ( !behavior.toUpperCase().equals("ADD") )
				{
					// Any behavior other than ADD, compared without regard to case, must name an
					// existing line, so the caller's line id is kept for the write-back at the end
					// of the branch.
					lastItemLineId = lineId;

					if ( StringUtils2.isBlank( lineId ) )
					{
						throw ErrorFactory2.formatException("500", "The {0} must be specified for update or delete line items.", new Object[]{ "itemlineid" } );

					}
					// Recorded before the lookup, so an UPDATE or DELETE id counts as mentioned
					// for deleteabsentlines.
					updatedLineIds += lineId + ",";


					// j is declared outside the loop so the check below can tell that the search
					// reached the end without finding the id.
					int j;
					for ( j = 0; j < conn.getItemCount(); j++ )
					{
						if ( lineId.equals( conn.getItemLineId( j ) )  )
						{
							existingLineIndex = j;
							break;
						}
					}

					// The id was not among the current lines, which also covers a line already
					// removed by an earlier DELETE in the same request.
					if ( j == conn.getItemCount() )
					{
						throw ErrorFactory2.formatException("500", "The line item of lineid {0} can not be found.", new Object[]{lineId} );
					}

				} else 
				{ 
					// "-1" marks the line as new.
					lastItemLineId = "-1";

					// The new line's index is the count taken before addItem. For example, with
					// three lines it is 3.
					existingLineIndex = conn.getItemCount();
					conn.addItem();
				}

				// Removing shifts the indexes of later lines, so each later UPDATE or DELETE
				// searches by line id again instead of reusing stored positions.
				if ( behavior.toUpperCase().equals("DELETE") )
				{
					conn.removeItem( existingLineIndex );
					continue; 
				} else if ( behavior.toUpperCase().equals("UPDATE") )
				{
					// For UPDATE, missing group and item references are filled from the existing
					// line, so the group-or-item choice below matches the line's current kind.
					// Only null counts as missing: an empty value is not replaced.
					if ( groupName == null ) groupName = conn.getItemGroupName( existingLineIndex );
					if ( groupId == null ) groupId = conn.getItemGroupId( existingLineIndex );
					if ( itemName == null ) itemName = conn.getItemName( existingLineIndex );
					if ( itemId == null ) itemId = conn.getItemId( existingLineIndex );
				}
				
				// Written last in this branch so that an ADD line carries the "-1" marker and an
				// edited line keeps its own id.
				conn.setItemLineId( existingLineIndex, lastItemLineId );




			} else if ( getRequestMode() == 0 ) {

				// Appended at index i, because clearItems ran before the loop.
				conn.addItem();

			}
			
			
			// A group name or group id makes the line a group line even when an item name or id is
			// also given. When none of the four is set, the value stays false and the line is
			// treated as an item.
			boolean addToItemGroup = false;

			if ( !StringUtils2.isBlank( groupName ) || !StringUtils2.isBlank( groupId ) ) 
			{
				addToItemGroup = true;
			}
			else if ( !StringUtils2.isBlank( itemName ) || !StringUtils2.isBlank( itemId ) ) 
			{
				addToItemGroup = false;
			}



			// Quantity and unit of measure apply to both group and item lines, so they are set
			// before the branch.
			if ( !StringUtils2.isBlank(qty) ) conn.setItemQuantity( existingLineIndex, qty );
			if ( isValueSet(unitOfMeasure) ) conn.setItemUnitOfMeasure( existingLineIndex, unitOfMeasure );

			// For a group line only the group reference is set; description, rates, tax and the
			// other item fields are ignored.
			if ( addToItemGroup )
			{

				// Group Information
				if ( ! StringUtils2.isBlank(groupName) ) conn.setItemGroupName( existingLineIndex, groupName );
				if ( ! StringUtils2.isBlank(groupId) ) conn.setItemGroupId( existingLineIndex, groupId );

			} else {

				// Item Information
				if ( ! StringUtils2.isBlank(itemName) ) conn.setItemName( existingLineIndex, itemName );
				// Blank names and ids are skipped, so an UPDATE that omits them keeps the values
				// backfilled from the existing line.
				if ( ! StringUtils2.isBlank(itemId) ) conn.setItemId( existingLineIndex, itemId );

				if ( isValueSet(desc) ) conn.setItemDescription( existingLineIndex, desc );

				if ( isValueSet(itemClass) ) conn.setItemClassName( existingLineIndex, itemClass );
				if ( isValueSet(itemClassId) ) conn.setItemClassId( existingLineIndex, itemClassId );

				if ( isValueSet(serviceDate) ) conn.setItemServiceDate( existingLineIndex, toQbDate(serviceDate) );
				if ( isValueSet(overrideAccount) ) conn.setItemOverrideAccountName( existingLineIndex, overrideAccount );
				if ( isValueSet(overideAccountId) ) conn.setItemOverrideAccountId( existingLineIndex, overideAccountId );

				// An explicit amount is applied only when no rate percent is given on the same
				// line.
				if ( ! StringUtils2.isBlank(amount) && StringUtils2.isBlank( ratePercent ) ) conn.setItemAmount( existingLineIndex, amount );


				if ( isValueSet(taxCode) ) conn.setItemTaxCodeName( existingLineIndex, taxCode );
				if ( isValueSet(taxCodeId) ) conn.setItemTaxCodeId( existingLineIndex, taxCodeId );

				if ( isValueSet(other1) ) conn.setItemOther1( existingLineIndex, other1 );
				if ( isValueSet(other2) ) conn.setItemOther2( existingLineIndex, other2 );


				// Inventory site fields have no typed setter and use an indexed config path such
				// as "LineItems[2].InventorySiteId=...". mapLineItems reads the same paths back.
				if ( isValueSet(inventorySiteId) ) conn.config( "LineItems[" + existingLineIndex + "].InventorySiteId=" + inventorySiteId );
				if ( isValueSet(inventorySiteName) ) conn.config( "LineItems[" + existingLineIndex + "].InventorySiteName=" + inventorySiteName );

				// When both are given, an absolute rate takes precedence over a rate percent, and
				// markup rate likewise takes precedence over markup rate percent.
				if ( ! StringUtils2.isBlank(rate) ) conn.setItemRate( existingLineIndex, rate );
				else if ( ! StringUtils2.isBlank(ratePercent) ) conn.setItemRatePercent(existingLineIndex, ratePercent);

				if ( ! StringUtils2.isBlank(markupRate) ) conn.setItemMarkupRate( existingLineIndex, markupRate );
				else if ( ! StringUtils2.isBlank( markupRatePercent ) ) conn.setItemMarkupRatePercent( existingLineIndex, markupRatePercent );
			}

			// Calculate the item amount from rate and quantity
			if ( getRequestMode() == 1 && behavior.toUpperCase().equals("UPDATE") )
			{
				// For an UPDATE without an explicit amount or rate percent, the amount is
				// recomputed from the rate and quantity now on the connection, which include any
				// values just set. For example, rate 2.50 and quantity 4 give 10.0, which goes
				// through formatAmount.
				if ( StringUtils2.isBlank( amount ) && StringUtils2.isBlank( ratePercent ) )
				{
					double myAmount = 0.0;
					double myPrice = 0.0;
					double myQty = 0.0;
					myPrice = parseAmountOrDefault( conn.getItemRate( existingLineIndex ) );
					myQty = parseAmountOrDefault( conn.getItemQuantity( existingLineIndex ) );
					// A negative rate or quantity skips the recalculation and leaves the line's
					// existing amount in place.
					if ( myPrice >= 0 && myQty >=0 )
					{
						myAmount = myPrice * myQty;
						conn.setItemAmount( existingLineIndex, formatAmount( myAmount ) );
					}
				}
			}

			
			// In add mode, per-line custom fields are placed inside the line's own aggregate; in
			// update mode addCustomFields handles them through addItemCustomFields.
			if ( getRequestMode() == 0 )
			{ 
				// Add custom fields 
				String lineXml = buildCustomFieldXml( context, "ItemCustomFields", i );



				if ( ! StringUtils2.isBlank( lineXml ) ) 
				{

					// The wrapper tag depends on the group-or-item choice made above, so the tags
					// stripped below must be the ones the aggregate actually uses.
					String itemTagName = ( addToItemGroup ) ? "<EstimateLineGroupAdd>" : "<EstimateLineAdd>"; 
					String endItemTagName = ( addToItemGroup ) ? "</EstimateLineGroupAdd>" : "</EstimateLineAdd>";

					// Index i is valid here because in mode 0 the line built on this pass sits at
					// index i.
					String xml = conn.getItemAggregate( i );

					// Cuts the opening and closing tags by their lengths, then rebuilds the line
					// with the custom-field XML just before the closing tag. For example,
					// "<EstimateLineAdd>X</EstimateLineAdd>" becomes "<EstimateLineAdd>X" +
					// lineXml + "</EstimateLineAdd>". The aggregate must start and end with
					// exactly these tags.
					conn.setItemAggregate( i, itemTagName + xml.substring(itemTagName.length(), xml.length() - endItemTagName.length() ) + lineXml + 
							endItemTagName ); 
				}

			}
		}

		// The post-loop steps run only in update mode: write group lines back, optionally drop
		// lines the request did not mention, then require at least one line.
		if ( getRequestMode() == 1 )
		{ 
			// Update all item group lines
			for ( int i = 0; i < groupIds.size(); i++ )
			{
				// The count is taken for each group before any addItem, so it is also the index of
				// a group line appended in the else branch.
				int itemcount = conn.getItemCount();
				ItemGroupLine tempGroupLine = (ItemGroupLine)groupIds.get(i);

				// A group line id of "-1" marks a group added during this request; any other id
				// names an existing line to overwrite.
				String groupLineId = tempGroupLine.getTxnLineId();

				// Existing group ids count as mentioned, so deleteabsentlines does not remove
				// groups that were collected and written back here.
				if ( !groupLineId.equals("-1") )
				{
					updatedLineIds += groupLineId + ",";
					for ( int j = 0; j < itemcount; j++ ) 
					{
						if ( groupLineId.equals( conn.getItemLineId( j ) ) )
						{ 
							// The whole aggregate of the matching line is replaced with the
							// group's current XML, which carries any edits made by
							// addOrUpdateItemLine.
							conn.setItemAggregate( j, tempGroupLine.getAggregate() );

							break; 
						}
					}
				} else 
				{
					// New groups are appended at the end, after the regular lines.
					conn.addItem();
					conn.setItemAggregate( itemcount, tempGroupLine.getAggregate() );

				}
			}

			// The option is matched case-insensitively as a substring of deleteabsentlines, so a
			// value that lists several targets still enables removal of estimate lines.
			if ( getRequestMode() == 1 && !StringUtils2.isBlank( context.getParam( "deleteabsentlines" ) ) && context.getParam( "deleteabsentlines" ).toLowerCase().contains( "estimatelineitems" ) )
			{ 
				for ( int i = 0; i < existingLineItemIds.length; i++)
				{
					String existingId = existingLineItemIds[i];
					// Pads both sides with commas so ids match whole. For example, updatedLineIds
					// "12-A,13-B," becomes ",12-A,13-B,", which contains ",13-B," but not ",3-B,".
					if ( ( "," + updatedLineIds ).indexOf( "," + existingId + "," ) == -1 )
					{
						// Remove the line that was not mentioned in the request.
						for ( int k = 0; k < conn.getItemCount(); k++)
						{
							// Lines are searched by id on every pass, because each removal shifts
							// the indexes of the lines after it.
							if ( existingId.equals( conn.getItemLineId(k) ) )
							{
								conn.removeItem( k );

								break;
							}
						}
					}
				}
			}

			// Checked after deletions and group write-back, so any combination of DELETE and
			// deleteabsentlines that leaves no line fails the request with code 500.
			if ( conn.getItemCount() == 0 )
			{
				throw ErrorFactory2.formatException( "500", "You may not delete the last Line Item in a Transaction. If you need to delete the transaction, perform a delete using the Transaction Id.", new Object[]{} );
			}
		}
	}

	/**
	 * Applies transaction-level custom fields from the paired customfield_name and
	 * customfield_value lists, then, in update mode only, line-level custom fields through
	 * addItemCustomFields. Entries with a blank name are skipped, and a missing value becomes an
	 * empty string.
	 */
	protected void addCustomFields(RequestContext3 context, QuickBooksConnection conn) throws QbException3 
	{
		int fieldCount = context.getCount("customfield_name");
		boolean isSet=false;



		// Include other transaction fields as well.
		conn.config("IncludeRetElements=TxnID,EditSequence,DataExtRet");

		// The transaction is fetched by id before any field is set, but only when at least one
		// custom field name was supplied.
		if ( fieldCount > 0 ) conn.get(conn.getTxnId());


		for (int i = 0 ; i < fieldCount; i++) {

			String name = context.getParamAt("customfield_name", i);
			if ( !StringUtils2.isBlank( name ) ) {
				String val = context.getParamAt("customfield_value", i);
				// A name without a matching value still sets the field, with an empty string.
				if (val == null) val = "";

				conn.setCustomField(name, val);
				isSet = true;
			}
		}
		// The second fetch by id runs only when at least one nonblank name was applied.
		if (isSet) conn.get(conn.getTxnId());

		// In add mode, line custom fields were already merged into the line aggregates by
		// addLineItems, so only update mode needs this step.
		if ( getRequestMode() == 1 )
		{
			addItemCustomFields( context, conn );
		}

	}

	/**
	 * An empty field list means every field is mapped, because every check in mapTransactionFields
	 * passes when the list size is zero.
	 */
	protected void parseResponse(RequestContext3 context, QuickBooksConnection conn) throws QbException3
	{

		parseResponseFields(context, conn, new Vector<String>() );
	}


	protected void parseResponseFields(RequestContext3 context, QuickBooksConnection conn, Vector<String> fieldNames) throws QbException3
	{
		parseResponseRows(context, conn, "", fieldNames);
	}

	/**
	 * Logs the response, then shapes the output rows. With outputitem "lineitem" or "linkedtxn",
	 * one row is emitted per line or linked transaction, with the header fields repeated on each.
	 * Otherwise a single row holds the header fields plus all line and linked-transaction values
	 * as indexed params. The next value is stored as rows@next on every row.
	 */
	protected void parseResponseRows(RequestContext3 context, QuickBooksConnection conn, String next, Vector<String> fieldNames) throws QbException3
	{

		logResponse(context, conn);

		String outputItem = context.getParam("outputitem" );

		// The comparison is exact and case-sensitive, so any other outputitem value falls through
		// to the single-row layout.
		if ( !StringUtils2.isBlank( outputItem ) && outputItem.equals( "lineitem" ) )
		{
			mapLineItems( context, conn, true, next, fieldNames );
		} else if ( !StringUtils2.isBlank( outputItem ) && outputItem.equals( "linkedtxn" ) )
		{
			mapLinkedTxns( context, conn, true, next, fieldNames );
		}
		else
		{

			// In the single-row layout the header fields are set first, then the per-line and
			// linked-transaction values, and endRow is called once at the end.
			mapTransactionFields(context, conn, fieldNames);


			mapLineItems( context, conn, false, next, fieldNames );
			// Add linked transactions
			mapLinkedTxns( context, conn, false, next, fieldNames );


			context.setParam("rows@next", next);
			context.endRow();
		}   
	}

	/**
	 * Copies header values from the connection into the current row. Each group of fields is gated
	 * on a response element name in fieldNames, and an empty list enables all of them. Custom
	 * fields are read at the end regardless of the list.
	 */
	private void mapTransactionFields(RequestContext3 context, QuickBooksConnection conn,
			Vector<String> fieldNames) throws QbException3 {




		int fcount = fieldNames.size();


		// fcount is computed once, so the zero-means-all rule applies consistently to every check
		// below.
		if ( fcount == 0 || fieldNames.contains( "TxnID" ) ) context.setParam("id", conn.getTxnId());
		if ( fcount == 0 || fieldNames.contains( "RefNumber" ) ) context.setParam("referencenumber", conn.getRefNumber());

		// Both the customer id and the customer name depend on the single CustomerRef element.
		if ( fcount == 0 || fieldNames.contains( "CustomerRef" ) ) context.setParam( "customerid", conn.getCustomerId() );   
		if ( fcount == 0 || fieldNames.contains( "CustomerRef" ) ) context.setParam( "customername", conn.getCustomerName() );
		// Dates are set only when nonblank, unlike most fields, which are copied even when empty.
		if ( (fcount == 0 || fieldNames.contains( "TxnDate" )) && !StringUtils2.isBlank( conn.getTxnDate() ) ) context.setParam("date", conn.getTxnDate() );
		if ( (fcount == 0 || fieldNames.contains( "DueDate" )) && !StringUtils2.isBlank( conn.getDueDate() ) ) context.setParam("duedate", conn.getDueDate() );
		if ( fcount == 0 || fieldNames.contains( "PONumber" ) ) context.setParam("ponumber", conn.getPONumber() );


		if ( fcount == 0 || fieldNames.contains( "TermsRef" ) )
		{
			context.setParam("termsid", conn.getTermsId() );
			context.setParam("terms", conn.getTermsName() );
		}
		if ( fcount == 0 || fieldNames.contains( "Memo" ) ) context.setParam("memo", conn.getMemo() );
		// The boolean is joined with an empty string, so the output is the text "true" or "false".
		if ( fcount == 0 || fieldNames.contains( "IsActive" ) ) context.setParam( "isactive", "" + conn.isActive() );
		if ( fcount == 0 || fieldNames.contains( "IsTaxIncluded" ) ) context.setParam("istaxincluded", conn.config("IsTaxIncluded") );
		if ( fcount == 0 || fieldNames.contains( "CustomerMsgRef" ) ) 
		{
			context.setParam("messageid", conn.getCustomerMessageId() );
			context.setParam("message", conn.getCustomerMessageName() );
		}
		if ( fcount == 0 || fieldNames.contains( "SalesRepRef" ) ) 
		{
			context.setParam("salesrepid", conn.getSalesRepId() );
			context.setParam("salesrep", conn.getSalesRepName() );
		}
		if ( fcount == 0 || fieldNames.contains( "ClassRef" ) ) 
		{
			context.setParam("classid", conn.config("ClassId") );
			context.setParam("class", conn.config("ClassName") );
		}
		if ( fcount == 0 || fieldNames.contains( "TemplateRef" ) ) 
		{
			context.setParam("templateid", conn.config("TemplateId") );
			context.setParam("template", conn.config("TemplateName") );
		}
		if ( fcount == 0 || fieldNames.contains( "TotalAmount" ) ) context.setParam("totalamount", conn.getTotalAmount() );



		// Billing uses the connection's bill-address getter, while shipping is read through the
		// ShippingAddress config property; both are expanded by addAddressFields under their
		// prefix.
		if ( fcount == 0 || fieldNames.contains( "BillAddress" ) ) { addAddressFields(context, "billing", conn.getBillAddress() ); }
		if ( fcount == 0 || fieldNames.contains( "ShipAddress" ) ) { addAddressFields(context, "shipping", conn.config("ShippingAddress") ); }

		if ( fcount == 0 || fieldNames.contains( "Subtotal" ) ) context.setParam( "subtotal", conn.getSubtotal() );
		if ( fcount == 0 || fieldNames.contains( "FOB" ) ) context.setParam("fob", conn.config("FOB") );
		if ( fcount == 0 || fieldNames.contains( "Other" ) ) context.setParam("other", conn.config("Other") );

		if ( fcount == 0 || fieldNames.contains( "SalesTaxTotal" ) )  context.setParam("tax", conn.getSalesTaxTotal() );
		if ( fcount == 0 || fieldNames.contains( "ItemSalesTaxRef" ) )
		{
			context.setParam("taxitemid", conn.getItemSalesTaxId() );
			context.setParam("taxitem", conn.getItemSalesTaxName() );
		}

		if ( fcount == 0 || fieldNames.contains( "SalesTaxPercentage" ) ) context.setParam("taxpercent", conn.config( "SalesTaxPercentage") );


		if ( fcount == 0 || fieldNames.contains( "EditSequence" ) ) context.setParam( "exchangerate", conn.config( "ExchangeRate") );

		if ( (fcount == 0 || fieldNames.contains( "TimeCreated" )) && ! StringUtils2.isBlank(conn.config( "TimeCreated") ) ) context.setParam( "timecreated", conn.config( "TimeCreated") );
		if ( (fcount == 0 || fieldNames.contains( "TimeModified" )) && ! StringUtils2.isBlank(conn.config( "TimeModified")  ) ) context.setParam( "timemodified", conn.config( "TimeModified") );
		if ( fcount == 0 || fieldNames.contains( "TxnNumber" ) ) context.setParam( "txnnumber", conn.config( "TransactionNumber") );


		if ( fcount == 0 || fieldNames.contains( "CustomerSalesTaxCodeRef" ) ) 
		{
			context.setParam( "customersalestaxid", conn.config( "CustomerSalesTaxId" ) );
			context.setParam( "customersalestaxname", conn.config( "CustomerSalesTaxName") );
		}

		// istobeemailed is not read through a connection getter: a NoteBuilder loads the raw
		// response XML with EnforceMaxLength turned off and returns its IsToBeEmailed value.
		if ( fcount == 0 || fieldNames.contains( "Notes" ) ) 
		{
			NoteBuilder myNote = new NoteBuilder();
			myNote.config( "EnforceMaxLength=False" );


			myNote.load( conn.getResponseAggregate() );
			context.setParam( "istobeemailed", myNote.getValue( "IsToBeEmailed" ) );
		}

		if ( fcount == 0 || fieldNames.contains( "EditSequence" ) ) 
		{
			context.setParam( "editsequence", conn.config( "EditSequence" ) );
		}
		
		if ( fcount == 0 || fieldNames.contains( "Notes" ) ) 
		{
			// The linked-transaction count and the line-item count below are both gated on the
			// Notes element.
			int linkedTxnCount = conn.getLinkedTxnCount();
			context.setParam( "transactioncount", "" + linkedTxnCount );
		}
		if ( fcount == 0 || fieldNames.contains( "Notes" ) ) 
		{
			int itemCount = conn.getItemCount();
			context.setParam( "itemcount", "" + itemCount );
		}
		



		// Runs for every field list, so custom fields are parsed from the response XML even when
		// fieldNames restricts the header fields.
		readCustomFieldOutputs(context, conn.getResponseAggregate() );
	}


	/**
	 * Sets the indexed transaction* values for each linked transaction. When onlyDisplayExtraInfo
	 * is true, each linked transaction ends its own row, with the header fields mapped again;
	 * otherwise all of them go into the caller's current row.
	 */
	private void mapLinkedTxns(RequestContext3 context, QuickBooksConnection conn,
			boolean onlyDisplayExtraInfo, String next, Vector<String> fieldNames) throws QbException3 
	{


		for ( int i = 0; i < conn.getLinkedTxnCount(); i++ )
		{
			context.setParam("transactionid#", conn.getLinkedTxnId( i ) );
			
			// The date is skipped when blank, while the other values are set as returned.
			if ( !StringUtils2.isBlank( conn.getLinkedTxnDate( i ) ) ) context.setParam("transactiondate#", conn.getLinkedTxnDate( i ) );
			context.setParam("transactionlinktype#", conn.getLinkedTxnLinkType( i ) );
			// Joining with an empty string turns each value into text before it is stored in the
			// row.
			context.setParam("transactionreferencenumber#", conn.getLinkedTxnRefNumber( i ) + "" );
			context.setParam("transactiontype#", conn.getLinkedTxnType( i ) + "" );

			context.setParam("transactionamount#", conn.getLinkedTxnAmount( i ) + "" );


			if ( onlyDisplayExtraInfo )
			{
				mapTransactionFields(context, conn, fieldNames );
				context.setParam("rows@next", next);
				context.endRow();
			}
		}
	}

	/**
	 * Sets the indexed item* values for each connection line. A line with a group name is parsed
	 * into an ItemGroupLine and expanded: the group's own values come first, then one set of
	 * values per child item. When onlyDisplayExtraInfo is true, each line, group header and child
	 * ends its own row with the header fields repeated; otherwise everything goes into the current
	 * row.
	 */
	private void mapLineItems(RequestContext3 context, QuickBooksConnection conn, 
			boolean onlyDisplayExtraInfo, String next, Vector<String> fieldNames) throws QbException3 
	{

		for ( int i = 0; i < conn.getItemCount(); i++ )
		{
			context.setParam("itemid#", conn.getItemId( i ) );
			context.setParam("itemlineid#", conn.getItemLineId( i ) );
			context.setParam("itemname#", conn.getItemName( i ) );
			context.setParam("itemgroup#", conn.getItemGroupName( i ) );
			context.setParam("itemgroupid#", conn.getItemGroupId( i ) );

			context.setParam("itemunitofmeasure#", conn.getItemUnitOfMeasure( i ) );


			context.setParam("itemratepercent#", conn.getItemRatePercent( i ) );
			context.setParam("itemclass#", conn.getItemClassName( i ) );
			context.setParam("itemclassid#", conn.getItemClassId( i ) );

			context.setParam("itemservicedate#", conn.getItemServiceDate( i ) );
			context.setParam("itemoverrideaccount#", conn.getItemOverrideAccountName( i ) );
			context.setParam("itemoverrideaccountid#", conn.getItemOverrideAccountId( i ) );

			context.setParam("itemdescription#", conn.getItemDescription( i ) );


			context.setParam("itemquantity#", conn.getItemQuantity( i ) );



			// A trailing percent sign is removed from the rate before output. For example, "5%"
			// becomes "5".
			String rate = conn.getItemRate( i );
			if ( !StringUtils2.isBlank( rate ) && rate.endsWith( "%" ) ) 
			{
				rate = rate.substring( 0, rate.length()-1 );
			}

			context.setParam("itemrate#", rate );


			context.setParam("itemtaxcode#", conn.getItemTaxCodeName( i ) );
			context.setParam("itemtaxcodeid#", conn.getItemTaxCodeId( i ) );

			context.setParam("itemother1#", conn.getItemOther1(i) );
			context.setParam("itemother2#", conn.getItemOther2( i ) );



			context.setParam("itemmarkuprate#", conn.getItemMarkupRate( i ) );
			context.setParam("itemmarkupratepercent#", conn.getItemMarkupRatePercent( i ) );



			context.setParam("iteminventorysiteid#", conn.config( "LineItems[" + i + "].InventorySiteId") );
			context.setParam("iteminventorysitename#", conn.config( "LineItems[" + i + "].InventorySiteName") );
			// Unit-of-measure set overrides use a different config path from the inventory site
			// fields, with the index after the property name, as in
			// "LineItems.OverrideUOMSetId[0]".
			context.setParam( "ItemUOMSetListID#",  conn.config( "LineItems.OverrideUOMSetId[" + i + "]" ));
			context.setParam( "ItemUOMSetFullName#",  conn.config( "LineItems.OverrideUOMSetName[" + i + "]" ));


			// If it is an item group then load dependent fields 

			if ( !StringUtils2.isBlank(conn.getItemGroupName(i)) ) 
			{
				// Group lines are recognised here by a nonblank group name, and their aggregate is
				// parsed with the same kind 2 that addLineItems uses when collecting groups.
				ItemGroupLine groupLine = new ItemGroupLine();

				groupLine.setKind( 2 ); 
				groupLine.setQbxmlVersion( conn.getQbxmlVersion() );
				groupLine.setAggregate( conn.getItemAggregate(i) );


				// The group header's amount is the group total from the parsed aggregate, not a
				// per-line amount from the connection.
				context.setParam("itemamount#", groupLine.getTotalAmount() );
				// Group-level custom fields are extracted from the group's raw aggregate, in the
				// format chosen by customFieldMode.
				context.setParam("itemcustomfields#", extractDataExtXml(context, conn.getItemAggregate(i), true, context.getParam( "customFieldMode" ) ));
				// In per-line output the group header becomes its own row before its children.
				if ( onlyDisplayExtraInfo )
				{
					mapTransactionFields(context, conn, fieldNames );
					context.setParam("rows@next", next);
					context.endRow();
				}


				// Each child item overwrites the same indexed names. The group name and id come
				// from the parent group, so every child row shows the group it belongs to.
				for ( int j = 0; j < groupLine.getItemCount(); j++)
				{
					context.setParam("itemamount#", groupLine.getItemAmount( j ) );
					context.setParam("itemid#", groupLine.getItemId( j ) );

					context.setParam("itemlineid#", groupLine.getItemTxnLineId( j ) );
					context.setParam("itemname#", groupLine.getItemName( j ) );
					context.setParam("itemgroup#", groupLine.getItemGroupName() );
					context.setParam("itemgroupid#", groupLine.getItemGroupId() );

					context.setParam("itemunitofmeasure#", groupLine.getItemUnitOfMeasure( j ) );

					context.setParam("itemratepercent#", groupLine.getItemRatePercent( j ) );
					context.setParam("itemclass#", groupLine.getItemClassName( j ) );
					context.setParam("itemclassid#", groupLine.getItemClassId( j ) );

					context.setParam("itemservicedate#", groupLine.getItemServiceDate( j ) );
					context.setParam("itemoverrideaccount#", groupLine.getItemOverrideAccountName( j ) );
					context.setParam("itemoverrideaccountid#", groupLine.getItemOverrideAccountId( j ) );
					context.setParam("itemdescription#", groupLine.getItemDescription( j ) );

					context.setParam("itemquantity#", groupLine.getItemQuantity( j ) );



					rate = groupLine.getItemRate( j );
					if ( !StringUtils2.isBlank( rate ) && rate.endsWith( "%" ) ) 
					{
						rate = rate.substring( 0, rate.length()-1 );
					}

					context.setParam("itemrate#", rate );


					context.setParam("itemtaxcode#", groupLine.getItemTaxCodeName( j ) );
					context.setParam("itemtaxcodeid#", groupLine.getItemTaxCodeId( j ) );


					context.setParam("itemother1#", groupLine.getItemOther1(j) );
					context.setParam("itemother2#", groupLine.getItemOther2( j ) );



					// Child items report blank markup values, because the group parse is not read
					// for them.
					context.setParam("itemmarkuprate#", "" );
					context.setParam("itemmarkupratepercent#", "" );


					// Custom fields for a child come from the group parse at that child's
					// position, not from the connection line.
					context.setParam("itemcustomfields#", getCustomFieldXml( context, groupLine.getCustomFields( j ) ) );
					// The print-items-in-group flag belongs to the whole group and is repeated on
					// each child.
					context.setParam("ItemIsGetPrintItemsInGroup#", "" + groupLine.isPrintItemsInGroup());


					if ( onlyDisplayExtraInfo )
					{
						mapTransactionFields(context, conn, fieldNames );
						context.setParam("rows@next", next);
						context.endRow();
					}
				}

			} else // Otherwise it is a normal item
			{
				// A plain line's custom fields and amount are read from the connection line at
				// index i.
				context.setParam("itemcustomfields#", getCustomFieldXml( context, conn.getItemAggregate(i) ) );

				context.setParam("itemamount#", conn.getItemAmount( i ) );
				if ( onlyDisplayExtraInfo )
				{
					mapTransactionFields(context, conn, fieldNames );
					context.setParam("rows@next", next);
					context.endRow();
				}
			}
		}
	}

	/**
	 * Writes the outgoing request to the event log named by the logfile parameter; nothing is
	 * logged when it is blank. Add and update modes log the full request XML under a mode label,
	 * while any other mode logs only a description of this builder.
	 */
	protected void logRequest(RequestContext3 context, QuickBooksConnection conn) throws QbException3
	{
		String logfilename = context.getParam( "logfile" ); 

		if ( !StringUtils2.isBlank(logfilename) )
		{
			String output = "";

			if ( getRequestMode() == 1 ) 
			{ 
				output += 	"Update request:\r\n" + conn.getRequestAggregate() + "\r\n";
			} else if ( getRequestMode() == 0  ) 
			{
				output+=    "Add request:\r\n" + conn.getRequestAggregate() + "\r\n";
			} else 
			{
				output+=    StringUtils2.describe(this) + " request sent:\r\n";
			}

			EventLogSink log = EventLogSink.lookup( logfilename );

			// Both request and response entries are written at level 3 with a leading line break.
			log.write( 3, "\r\n" + output ); 
		}
	}

	/**
	 * Called at the start of parseResponseRows, so the raw response XML is logged before any row
	 * is built.
	 */
	protected void logResponse(RequestContext3 context, QuickBooksConnection conn) throws QbException3
	{
		String logfilename = context.getParam( "logfile" ); 

		if ( !StringUtils2.isBlank(logfilename) )
		{           
			EventLogSink log = EventLogSink.lookup( logfilename );
			log.write( 3, "\r\nResponse:\r\n" + conn.getResponseAggregate() ); 
		}
	}






	// Record request / response to file.

	@Override
	protected void applyRecordToFile(RequestContext3 context, QuickBooksConnection conn) throws QbException3
	{
		// When recordtofile is set, its value is passed to RecordToFile wrapped in double quotes;
		// a blank value leaves recording off.
		String logFilename = context.getParam("recordtofile" ); 

		if ( !StringUtils2.isBlank(logFilename) )
		{
			conn.config( "RecordToFile=\"" + logFilename + "\"" );
		}
	}
}
