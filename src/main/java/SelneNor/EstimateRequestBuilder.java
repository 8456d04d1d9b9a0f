package SelneNor;

import java.util.Vector;

public class EstimateRequestBuilder extends QuickBooksRequestBuilder
{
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

	protected String inputFields()
	{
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

	protected void buildRequest(RequestContext3 param1, QuickBooksConnection param2) throws QbException3
	{
		try
		{
			if ( param1.getParam("referencenumber") != null ) param2.setEncoding( param1.getParam("referencenumber" ) );
			if ( ! StringUtils2.isBlank( param1.getParam("includelinkedtxns") ) ) param2.getDecodedValue( "IncludeLinkedTxns=" + param1.getParam("includelinkedtxns") );
			if ( param1.getParam("date") != null ) param2.setOptions( toQbDate( param1.getParam("date") ) );
			if ( param1.getParam("duedate") != null ) param2.setCompanyFile( toQbDate( param1.getParam("duedate")) );
			if ( param1.getParam("terms") != null ) param2.setCharset( param1.getParam("terms") );
			if ( param1.getParam("termsid") != null ) param2.setLanguage( param1.getParam("termsid") );
			if ( param1.getParam("memo") != null ) param2.setLogPath( param1.getParam("memo") );
			if ( param1.getParam("taxitem") != null ) param2.setPath( param1.getParam("taxitem") );
			if ( param1.getParam("taxitemid") != null ) param2.setServer( param1.getParam("taxitemid") );
			if ( ! StringUtils2.isBlank( param1.getParam("isactive") ) ) param2.setAutoCommit( NumberParser.parseBool( param1.getParam("isactive") ) );
			if ( param1.getParam("ponumber") != null ) param2.setDsnValue( param1.getParam("ponumber") );
			if ( param1.getParam("fob") != null ) param2.getDecodedValue( "FOB=" + param1.getParam("fob") );
			if ( param1.getParam("other") != null ) param2.getDecodedValue( "Other=" + param1.getParam("other") );
			if ( param1.getParam("message") != null ) param2.setPassword( param1.getParam("message") );
			if ( param1.getParam("messageid") != null ) param2.setUserName( param1.getParam("messageid") );
			if ( param1.getParam("salesrep") != null ) param2.setSchema( param1.getParam("salesrep") );
			if ( param1.getParam("salesrepid") != null ) param2.setVersion( param1.getParam("salesrepid") );
			if ( param1.getParam("class") != null ) param2.getDecodedValue( "ClassName=" + param1.getParam("class") );
			if ( param1.getParam("classid") != null ) param2.getDecodedValue( "ClassId=" + param1.getParam("classid") );
			if ( param1.getParam("template") != null ) param2.getDecodedValue( "TemplateName=" + param1.getParam("template") );
			if ( param1.getParam("templateid") != null ) param2.getDecodedValue( "TemplateId=" + param1.getParam("templateid") );
			if ( param1.getParam("exchangerate") != null ) param2.getDecodedValue( "ExchangeRate=" + param1.getParam("exchangerate") );
			if ( param1.getParam("istaxincluded") != null ) param2.getDecodedValue( "IsTaxIncluded=" + StringUtils2.toBooleanOr( param1.getParam("istaxincluded"), false ) );
			if ( param1.getParam("istobeemailed") != null ) param2.getDecodedValue( "IsToBeEmailed=" + StringUtils2.toBooleanOr( param1.getParam("istobeemailed"), false ) );
		}
		catch(Exception e)
		{
			throw new QbException(e);
		}
	}

	protected void addLineItems(RequestContext3 param1, QuickBooksConnection param2) throws QbException3 
	{
		String    lastItemLineId = "";

		// In update mode the existing item group lines are collected first and
		// written back after all line items have been processed.
		String[]  existingLineItemIds = null;
		Vector    groupIds = new Vector();
		int       itemCount = 0;


		// Line item fields
		if ( getRequestMode() == 1 ) 
		{
			// Collect all existing line ids and item group lines.
			existingLineItemIds = new String[param2.getItemCount()];
			for ( int i = 0; i < param2.getItemCount(); i++ )
			{
				existingLineItemIds[i] = param2.getItemValue(i);

				if ( ! StringUtils2.isBlank( param2.getItemIndex(i) ) )
				{
					ItemGroupLine groupLine = new ItemGroupLine();
					groupLine.setKind( 2 ); 
					groupLine.setLocale( param2.getLocale() );
					groupLine.setItemsXml( param2.getItemName(i) );

					groupIds.add( groupLine );
				}
			}

			// Get the number of line items in the request
			itemCount = param1.getCount("item_behavior");
		} 
		else if ( getRequestMode() == 0 ) 
		{
			// Get the maximum number of line items in the request
			ParamMap map = param1.getParamMap();
			String[] paramNames = map.getNames("item*");


			itemCount = 0;
			for ( int i = 0 ; i < paramNames.length; i++ ) {
				if ( map.getCount( paramNames[i] ) > itemCount ) {
					itemCount = map.getCount( paramNames[i] );
				}
			}
			// Start with no line items.
			param2.clearItems();
		}

		Vector  usedLineIds = new Vector();
		String  updatedLineIds = "";



		for (int i = 0; i < itemCount; i++ ) 
		{

			String lineId = param1.getParamAt("itemlineid", i);
			String unitOfMeasure = param1.getParamAt("itemunitofmeasure", i);
			String itemClass = param1.getParamAt("itemclass", i);
			String itemClassId = param1.getParamAt("itemclassid", i);
			String serviceDate = param1.getParamAt("itemservicedate", i);
			String overrideAccount = param1.getParamAt("itemoverrideaccount", i);
			String overideAccountId = param1.getParamAt("itemoverrideaccountid", i);
			String ratePercent = param1.getParamAt("itemratepercent", i);
			String itemName = param1.getParamAt("itemname", i);
			String itemId = param1.getParamAt("itemid", i);
			String groupName = param1.getParamAt("itemgroup", i);
			String groupId = param1.getParamAt("itemgroupid", i);
			String desc = param1.getParamAt("itemdescription", i);
			String qty = param1.getParamAt("itemquantity", i);
			String rate = param1.getParamAt("itemrate", i);
			if ( ! StringUtils2.isBlank( rate ) && rate.endsWith("%") )
			{
				rate = rate.substring( 0, rate.length() );
			}
			String taxCodeId = param1.getParamAt("itemtaxcodeid", i);
			String taxCode = param1.getParamAt("itemtaxcode", i);
			String amount = param1.getParamAt("itemamount", i);

			String markupRate = param1.getParamAt("itemmarkuprate", i);
			String markupRatePercent = param1.getParamAt("itemmarkupratepercent", i);


			String other1 = param1.getParamAt("itemother1", i);
			String other2 = param1.getParamAt("itemother2", i);

			String inventorySiteId = param1.getParamAt("iteminventorysiteid", i);
			String inventorySiteName = param1.getParamAt("iteminventorysitename", i);
			
			String behavior = param1.getParamAt("item_behavior", i);


			if ( ! usedLineIds.contains( lineId ) ) {
				usedLineIds.add( lineId );
			}




			int existingLineIndex = i;

			if ( getRequestMode() == 1 ) 
			{
				// Every line in update mode needs a behavior: ADD, UPDATE or DELETE.
				if ( StringUtils2.isBlank( behavior ) )
				{
					throw ErrorFactory2.formatException("500", "The {0} must be specified for Update items.", new Object[]{ "item_behavior" } );
				}

				boolean isGroup = ( !StringUtils2.isBlank( groupName) || !StringUtils2.isBlank( groupId ) ||
						!StringUtils2.isBlank( lineId ) );

				if ( isGroup && addOrUpdateItemLine( groupIds, 2, param1, i) ) continue;

				// Get the index of the line item that needs to be update or delete
				if ( !behavior.toUpperCase().equals("ADD") )
				{
					lastItemLineId = lineId;

					if ( StringUtils2.isBlank( lineId ) )
					{
						throw ErrorFactory2.formatException("500", "The {0} must be specified for update or delete line items.", new Object[]{ "itemlineid" } );

					}
					updatedLineIds += lineId + ",";


					int j;
					for ( j = 0; j < param2.getItemCount(); j++ )
					{
						if ( lineId.equals( param2.getItemValue( j ) )  )
						{
							existingLineIndex = j;
							break;
						}
					}

					if ( j == param2.getItemCount() )
					{
						throw ErrorFactory2.formatException("500", "The line item of lineid {0} can not be found.", new Object[]{lineId} );
					}

				} else 
				{ 
					lastItemLineId = "-1";

					existingLineIndex = param2.getItemCount();
					param2.addItem();
				}

				if ( behavior.toUpperCase().equals("DELETE") )
				{
					param2.removeItem( existingLineIndex );
					continue; 
				} else if ( behavior.toUpperCase().equals("UPDATE") )
				{
					if ( groupName == null ) groupName = param2.getItemColumn( existingLineIndex );
					if ( groupId == null ) groupId = param2.getItemIndex( existingLineIndex );
					if ( itemName == null ) itemName = param2.getItemType( existingLineIndex );
					if ( itemId == null ) itemId = param2.getItemLength( existingLineIndex );
				}
				
				param2.setItemValue( existingLineIndex, lastItemLineId );




			} else if ( getRequestMode() == 0 ) {

				param2.addItem();

			}
			
			
			boolean addToItemGroup = false;

			if ( !StringUtils2.isBlank( groupName ) || !StringUtils2.isBlank( groupId ) ) 
			{
				addToItemGroup = true;
			}
			else if ( !StringUtils2.isBlank( itemName ) || !StringUtils2.isBlank( itemId ) ) 
			{
				addToItemGroup = false;
			}



			if ( !StringUtils2.isBlank(qty) ) param2.setItemPrecision( existingLineIndex, qty );
			if ( isValueSet(unitOfMeasure) ) param2.setItemNullable( existingLineIndex, unitOfMeasure );

			if ( addToItemGroup )
			{

				// Group Information
				if ( ! StringUtils2.isBlank(groupName) ) param2.setItemColumn( existingLineIndex, groupName );
				if ( ! StringUtils2.isBlank(groupId) ) param2.setItemIndex( existingLineIndex, groupId );

			} else {

				// Item Information
				if ( ! StringUtils2.isBlank(itemName) ) param2.setItemType( existingLineIndex, itemName );
				if ( ! StringUtils2.isBlank(itemId) ) param2.setItemLength( existingLineIndex, itemId );

				if ( isValueSet(desc) ) param2.setItemScale( existingLineIndex, desc );

				if ( isValueSet(itemClass) ) param2.setItemFlags( existingLineIndex, itemClass );
				if ( isValueSet(itemClassId) ) param2.setItemOrdinal( existingLineIndex, itemClassId );

				if ( isValueSet(serviceDate) ) param2.setItemTarget( existingLineIndex, toQbDate(serviceDate) );
				if ( isValueSet(overrideAccount) ) param2.setItemStatus( existingLineIndex, overrideAccount );
				if ( isValueSet(overideAccountId) ) param2.setItemLabel( existingLineIndex, overideAccountId );

				if ( ! StringUtils2.isBlank(amount) && StringUtils2.isBlank( ratePercent ) ) param2.setItemSource( existingLineIndex, amount );


				if ( isValueSet(taxCode) ) param2.setItemKind( existingLineIndex, taxCode );
				if ( isValueSet(taxCodeId) ) param2.setItemMode( existingLineIndex, taxCodeId );

				if ( isValueSet(other1) ) param2.setItemAlias( existingLineIndex, other1 );
				if ( isValueSet(other2) ) param2.setItemTable( existingLineIndex, other2 );


				if ( isValueSet(inventorySiteId) ) param2.getDecodedValue( "LineItems[" + existingLineIndex + "].InventorySiteId=" + inventorySiteId );
				if ( isValueSet(inventorySiteName) ) param2.getDecodedValue( "LineItems[" + existingLineIndex + "].InventorySiteName=" + inventorySiteName );

				if ( ! StringUtils2.isBlank(rate) ) param2.setItemDefault( existingLineIndex, rate );
				else if ( ! StringUtils2.isBlank(ratePercent) ) param2.setItemDescription(existingLineIndex, ratePercent);

				if ( ! StringUtils2.isBlank(markupRate) ) param2.setItemSchema( existingLineIndex, markupRate );
				else if ( ! StringUtils2.isBlank( markupRatePercent ) ) param2.setItemCatalog( existingLineIndex, markupRatePercent );
			}

			// Calculate the item amount from rate and quantity
			if ( getRequestMode() == 1 && behavior.toUpperCase().equals("UPDATE") )
			{
				if ( StringUtils2.isBlank( amount ) && StringUtils2.isBlank( ratePercent ) )
				{
					double myAmount = 0.0;
					double myPrice = 0.0;
					double myQty = 0.0;
					myPrice = parseAmountOrDefault( param2.getItemDefault( existingLineIndex ) );
					myQty = parseAmountOrDefault( param2.getItemPrecision( existingLineIndex ) );
					if ( myPrice >= 0 && myQty >=0 )
					{
						myAmount = myPrice * myQty;
						param2.setItemSource( existingLineIndex, formatAmount( myAmount ) );
					}
				}
			}

			
			if ( getRequestMode() == 0 )
			{ 
				// Add custom fields 
				String lineXml = buildCustomFieldXml( param1, "ItemCustomFields", i );



				if ( ! StringUtils2.isBlank( lineXml ) ) 
				{

					String itemTagName = ( addToItemGroup ) ? "<EstimateLineGroupAdd>" : "<EstimateLineAdd>"; 
					String endItemTagName = ( addToItemGroup ) ? "</EstimateLineGroupAdd>" : "</EstimateLineAdd>";

					String xml = param2.getItemName( i );

					param2.setItemName( i, itemTagName + xml.substring(itemTagName.length(), xml.length() - endItemTagName.length() ) + lineXml + 
							endItemTagName ); 
				}

			}
		}

		if ( getRequestMode() == 1 )
		{ 
			// Update all item group lines
			for ( int i = 0; i < groupIds.size(); i++ )
			{
				int itemcount = param2.getItemCount();
				ItemGroupLine tempGroupLine = (ItemGroupLine)groupIds.get(i);

				String groupLineId = tempGroupLine.getGroupLineId();

				if ( !groupLineId.equals("-1") )
				{
					updatedLineIds += groupLineId + ",";
					for ( int j = 0; j < itemcount; j++ ) 
					{
						if ( groupLineId.equals( param2.getItemValue( j ) ) )
						{ 
							param2.setItemName( j, tempGroupLine.getXml() );

							break; 
						}
					}
				} else 
				{
					param2.addItem();
					param2.setItemName( itemcount, tempGroupLine.getXml() );

				}
			}

			if ( getRequestMode() == 1 && !StringUtils2.isBlank( param1.getParam( "deleteabsentlines" ) ) && param1.getParam( "deleteabsentlines" ).toLowerCase().contains( "estimatelineitems" ) )
			{ 
				for ( int i = 0; i < existingLineItemIds.length; i++)
				{
					String existingId = existingLineItemIds[i];
					if ( ( "," + updatedLineIds ).indexOf( "," + existingId + "," ) == -1 )
					{
						// Remove the line that was not mentioned in the request.
						for ( int k = 0; k < param2.getItemCount(); k++)
						{
							if ( existingId.equals( param2.getItemValue(k) ) )
							{
								param2.removeItem( k );

								break;
							}
						}
					}
				}
			}

			if ( param2.getItemCount() == 0 )
			{
				throw ErrorFactory2.formatException( "500", "You may not delete the last Line Item in a Transaction. If you need to delete the transaction, perform a delete using the Transaction Id.", new Object[]{} );
			}
		}
	}

	protected void addCustomFields(RequestContext3 param1, QuickBooksConnection param2) throws QbException3 
	{
		int fieldCount = param1.getCount("customfield_name");
		boolean isSet=false;



		// Include other transaction fields as well.
		param2.getDecodedValue("IncludeRetElements=TxnID,EditSequence,DataExtRet");

		if ( fieldCount > 0 ) param2.setCommandText(param2.getEncoding());


		for (int i = 0 ; i < fieldCount; i++) {

			String name = param1.getParamAt("customfield_name", i);
			if ( !StringUtils2.isBlank( name ) ) {
				String val = param1.getParamAt("customfield_value", i);
				if (val == null) val = "";

				param2.setParameter(name, val);
				isSet = true;
			}
		}
		if (isSet) param2.setCommandText(param2.getEncoding());

		if ( getRequestMode() == 1 )
		{
			addItemCustomFields( param1, param2 );
		}

	}

	protected void parseResponse(RequestContext3 param1, QuickBooksConnection param2) throws QbException3
	{

		parseResponseFields(param1, param2, new Vector<String>() );
	}


	protected void parseResponseFields(RequestContext3 param1, QuickBooksConnection param2, Vector<String> fieldNames) throws QbException3
	{
		parseResponseRows(param1, param2, "", fieldNames);
	}

	protected void parseResponseRows(RequestContext3 param1, QuickBooksConnection param2, String next, Vector<String> fieldNames) throws QbException3
	{

		logResponse(param1, param2);

		String outputItem = param1.getParam("outputitem" );

		if ( !StringUtils2.isBlank( outputItem ) && outputItem.equals( "lineitem" ) )
		{
			mapLineItems( param1, param2, true, next, fieldNames );
		} else if ( !StringUtils2.isBlank( outputItem ) && outputItem.equals( "linkedtxn" ) )
		{
			mapLinkedTxns( param1, param2, true, next, fieldNames );
		}
		else
		{

			mapTransactionFields(param1, param2, fieldNames);


			mapLineItems( param1, param2, false, next, fieldNames );
			// Add linked transactions
			mapLinkedTxns( param1, param2, false, next, fieldNames );


			param1.setParam("rows@next", next);
			param1.endRow();
		}   
	}

	private void mapTransactionFields(RequestContext3 param1, QuickBooksConnection param2,
			Vector<String> fieldNames) throws QbException3 {




		int fcount = fieldNames.size();


		if ( fcount == 0 || fieldNames.contains( "TxnID" ) ) param1.setParam("id", param2.getEncoding());
		if ( fcount == 0 || fieldNames.contains( "RefNumber" ) ) param1.setParam("referencenumber", param2.getMode());

		if ( fcount == 0 || fieldNames.contains( "CustomerRef" ) ) param1.setParam( "customerid", param2.getUserName() );   
		if ( fcount == 0 || fieldNames.contains( "CustomerRef" ) ) param1.setParam( "customername", param2.getCompanyFile() );
		if ( (fcount == 0 || fieldNames.contains( "TxnDate" )) && !StringUtils2.isBlank( param2.getOptions() ) ) param1.setParam("date", param2.getOptions() );
		if ( (fcount == 0 || fieldNames.contains( "DueDate" )) && !StringUtils2.isBlank( param2.getAppName() ) ) param1.setParam("duedate", param2.getAppName() );
		if ( fcount == 0 || fieldNames.contains( "PONumber" ) ) param1.setParam("ponumber", param2.getDsn() );


		if ( fcount == 0 || fieldNames.contains( "TermsRef" ) )
		{
			param1.setParam("termsid", param2.getLanguage() );
			param1.setParam("terms", param2.getCharset() );
		}
		if ( fcount == 0 || fieldNames.contains( "Memo" ) ) param1.setParam("memo", param2.getStatusText() );
		if ( fcount == 0 || fieldNames.contains( "IsActive" ) ) param1.setParam( "isactive", "" + param2.isConnected() );
		if ( fcount == 0 || fieldNames.contains( "IsTaxIncluded" ) ) param1.setParam("istaxincluded", param2.getDecodedValue("IsTaxIncluded") );
		if ( fcount == 0 || fieldNames.contains( "CustomerMsgRef" ) ) 
		{
			param1.setParam("messageid", param2.getPassword() );
			param1.setParam("message", param2.getCompanyName() );
		}
		if ( fcount == 0 || fieldNames.contains( "SalesRepRef" ) ) 
		{
			param1.setParam("salesrepid", param2.getVersion() );
			param1.setParam("salesrep", param2.getSchema() );
		}
		if ( fcount == 0 || fieldNames.contains( "ClassRef" ) ) 
		{
			param1.setParam("classid", param2.getDecodedValue("ClassId") );
			param1.setParam("class", param2.getDecodedValue("ClassName") );
		}
		if ( fcount == 0 || fieldNames.contains( "TemplateRef" ) ) 
		{
			param1.setParam("templateid", param2.getDecodedValue("TemplateId") );
			param1.setParam("template", param2.getDecodedValue("TemplateName") );
		}
		if ( fcount == 0 || fieldNames.contains( "TotalAmount" ) ) param1.setParam("totalamount", param2.getHost() );



		if ( fcount == 0 || fieldNames.contains( "BillAddress" ) ) { addAddressFields(param1, "billing", param2.getDatabase() ); }
		if ( fcount == 0 || fieldNames.contains( "ShipAddress" ) ) { addAddressFields(param1, "shipping", param2.getDecodedValue("ShippingAddress") ); }

		if ( fcount == 0 || fieldNames.contains( "Subtotal" ) ) param1.setParam( "subtotal", param2.getRole() );
		if ( fcount == 0 || fieldNames.contains( "FOB" ) ) param1.setParam("fob", param2.getDecodedValue("FOB") );
		if ( fcount == 0 || fieldNames.contains( "Other" ) ) param1.setParam("other", param2.getDecodedValue("Other") );

		if ( fcount == 0 || fieldNames.contains( "SalesTaxTotal" ) )  param1.setParam("tax", param2.getCatalog() );
		if ( fcount == 0 || fieldNames.contains( "ItemSalesTaxRef" ) )
		{
			param1.setParam("taxitemid", param2.getServer() );
			param1.setParam("taxitem", param2.getPath() );
		}

		if ( fcount == 0 || fieldNames.contains( "SalesTaxPercentage" ) ) param1.setParam("taxpercent", param2.getDecodedValue( "SalesTaxPercentage") );


		if ( fcount == 0 || fieldNames.contains( "EditSequence" ) ) param1.setParam( "exchangerate", param2.getDecodedValue( "ExchangeRate") );

		if ( (fcount == 0 || fieldNames.contains( "TimeCreated" )) && ! StringUtils2.isBlank(param2.getDecodedValue( "TimeCreated") ) ) param1.setParam( "timecreated", param2.getDecodedValue( "TimeCreated") );
		if ( (fcount == 0 || fieldNames.contains( "TimeModified" )) && ! StringUtils2.isBlank(param2.getDecodedValue( "TimeModified")  ) ) param1.setParam( "timemodified", param2.getDecodedValue( "TimeModified") );
		if ( fcount == 0 || fieldNames.contains( "TxnNumber" ) ) param1.setParam( "txnnumber", param2.getDecodedValue( "TransactionNumber") );


		if ( fcount == 0 || fieldNames.contains( "CustomerSalesTaxCodeRef" ) ) 
		{
			param1.setParam( "customersalestaxid", param2.getDecodedValue( "CustomerSalesTaxId" ) );
			param1.setParam( "customersalestaxname", param2.getDecodedValue( "CustomerSalesTaxName") );
		}

		if ( fcount == 0 || fieldNames.contains( "Notes" ) ) 
		{
			NoteBuilder myNote = new NoteBuilder();
			myNote.addOption( "EnforceMaxLength=False" );


			myNote.setText( param2.getTimeZone() );
			param1.setParam( "istobeemailed", myNote.getValue( "IsToBeEmailed" ) );
		}

		if ( fcount == 0 || fieldNames.contains( "EditSequence" ) ) 
		{
			param1.setParam( "editsequence", param2.getDecodedValue( "EditSequence" ) );
		}
		
		if ( fcount == 0 || fieldNames.contains( "Notes" ) ) 
		{
			int linkedTxnCount = param2.getTableCount();
			param1.setParam( "transactioncount", "" + linkedTxnCount );
		}
		if ( fcount == 0 || fieldNames.contains( "Notes" ) ) 
		{
			int itemCount = param2.getItemCount();
			param1.setParam( "itemcount", "" + itemCount );
		}
		



		readCustomFieldOutputs(param1, param2.getTimeZone() );
	}


	private void mapLinkedTxns(RequestContext3 param1, QuickBooksConnection param2,
			boolean onlyDisplayExtraInfo, String next, Vector<String> fieldNames) throws QbException3 
	{


		for ( int i = 0; i < param2.getTableCount(); i++ )
		{
			param1.setParam("transactionid#", param2.getTableType( i ) );
			
			if ( !StringUtils2.isBlank( param2.getTableName( i ) ) ) param1.setParam("transactiondate#", param2.getTableName( i ) );
			param1.setParam("transactionlinktype#", param2.getTableSchema( i ) );
			param1.setParam("transactionreferencenumber#", param2.getTableCatalog( i ) + "" );
			param1.setParam("transactiontype#", param2.getTableRemarks( i ) + "" );

			param1.setParam("transactionamount#", param2.getTableAmount( i ) + "" );


			if ( onlyDisplayExtraInfo )
			{
				mapTransactionFields(param1, param2, fieldNames );
				param1.setParam("rows@next", next);
				param1.endRow();
			}
		}
	}

	private void mapLineItems(RequestContext3 param1, QuickBooksConnection param2, 
			boolean onlyDisplayExtraInfo, String next, Vector<String> fieldNames) throws QbException3 
	{

		for ( int i = 0; i < param2.getItemCount(); i++ )
		{
			param1.setParam("itemid#", param2.getItemLength( i ) );
			param1.setParam("itemlineid#", param2.getItemValue( i ) );
			param1.setParam("itemname#", param2.getItemType( i ) );
			param1.setParam("itemgroup#", param2.getItemColumn( i ) );
			param1.setParam("itemgroupid#", param2.getItemIndex( i ) );

			param1.setParam("itemunitofmeasure#", param2.getItemNullable( i ) );


			param1.setParam("itemratepercent#", param2.getItemDescription( i ) );
			param1.setParam("itemclass#", param2.getItemFlags( i ) );
			param1.setParam("itemclassid#", param2.getItemOrdinal( i ) );

			param1.setParam("itemservicedate#", param2.getItemTarget( i ) );
			param1.setParam("itemoverrideaccount#", param2.getItemStatus( i ) );
			param1.setParam("itemoverrideaccountid#", param2.getItemLabel( i ) );

			param1.setParam("itemdescription#", param2.getItemScale( i ) );


			param1.setParam("itemquantity#", param2.getItemPrecision( i ) );



			String rate = param2.getItemDefault( i );
			if ( !StringUtils2.isBlank( rate ) && rate.endsWith( "%" ) ) 
			{
				rate = rate.substring( 0, rate.length()-1 );
			}

			param1.setParam("itemrate#", rate );


			param1.setParam("itemtaxcode#", param2.getItemKind( i ) );
			param1.setParam("itemtaxcodeid#", param2.getItemMode( i ) );

			param1.setParam("itemother1#", param2.getItemAlias(i) );
			param1.setParam("itemother2#", param2.getItemTable( i ) );



			param1.setParam("itemmarkuprate#", param2.getItemSchema( i ) );
			param1.setParam("itemmarkupratepercent#", param2.getItemCatalog( i ) );



			param1.setParam("iteminventorysiteid#", param2.getDecodedValue( "LineItems[" + i + "].InventorySiteId") );
			param1.setParam("iteminventorysitename#", param2.getDecodedValue( "LineItems[" + i + "].InventorySiteName") );
			param1.setParam( "ItemUOMSetListID#",  param2.getDecodedValue( "LineItems.OverrideUOMSetId[" + i + "]" ));
			param1.setParam( "ItemUOMSetFullName#",  param2.getDecodedValue( "LineItems.OverrideUOMSetName[" + i + "]" ));


			// If it is an item group then load dependent fields 

			if ( !StringUtils2.isBlank(param2.getItemColumn(i)) ) 
			{
				ItemGroupLine groupLine = new ItemGroupLine();

				groupLine.setKind( 2 ); 
				groupLine.setLocale( param2.getLocale() );
				groupLine.setItemsXml( param2.getItemName(i) );


				param1.setParam("itemamount#", groupLine.getGroupAmount() );
				param1.setParam("itemcustomfields#", extractDataExtXml(param1, param2.getItemName(i), true, param1.getParam( "customFieldMode" ) ));
				if ( onlyDisplayExtraInfo )
				{
					mapTransactionFields(param1, param2, fieldNames );
					param1.setParam("rows@next", next);
					param1.endRow();
				}


				for ( int j = 0; j < groupLine.getLineCount(); j++)
				{
					param1.setParam("itemamount#", groupLine.getAmount( j ) );
					param1.setParam("itemid#", groupLine.getItemId( j ) );

					param1.setParam("itemlineid#", groupLine.getLineId( j ) );
					param1.setParam("itemname#", groupLine.getName( j ) );
					param1.setParam("itemgroup#", groupLine.getGroupName() );
					param1.setParam("itemgroupid#", groupLine.getGroupId() );

					param1.setParam("itemunitofmeasure#", groupLine.getUnitOfMeasure( j ) );

					param1.setParam("itemratepercent#", groupLine.getRatePercent( j ) );
					param1.setParam("itemclass#", groupLine.getClassName( j ) );
					param1.setParam("itemclassid#", groupLine.getClassId( j ) );

					param1.setParam("itemservicedate#", groupLine.getServiceDate( j ) );
					param1.setParam("itemoverrideaccount#", groupLine.getOverrideAccount( j ) );
					param1.setParam("itemoverrideaccountid#", groupLine.getOverrideAccountId( j ) );
					param1.setParam("itemdescription#", groupLine.getDescription( j ) );

					param1.setParam("itemquantity#", groupLine.getQuantity( j ) );



					rate = groupLine.getRate( j );
					if ( !StringUtils2.isBlank( rate ) && rate.endsWith( "%" ) ) 
					{
						rate = rate.substring( 0, rate.length()-1 );
					}

					param1.setParam("itemrate#", rate );


					param1.setParam("itemtaxcode#", groupLine.getTaxCode( j ) );
					param1.setParam("itemtaxcodeid#", groupLine.getTaxCodeId( j ) );


					param1.setParam("itemother1#", groupLine.getOther1(j) );
					param1.setParam("itemother2#", groupLine.getOther2( j ) );



					param1.setParam("itemmarkuprate#", "" );
					param1.setParam("itemmarkupratepercent#", "" );


					param1.setParam("itemcustomfields#", getCustomFieldXml( param1, groupLine.getCustomFields( j ) ) );
					param1.setParam("ItemIsGetPrintItemsInGroup#", "" + groupLine.isPrintItemsInGroup());


					if ( onlyDisplayExtraInfo )
					{
						mapTransactionFields(param1, param2, fieldNames );
						param1.setParam("rows@next", next);
						param1.endRow();
					}
				}

			} else // Otherwise it is a normal item
			{
				param1.setParam("itemcustomfields#", getCustomFieldXml( param1, param2.getItemName(i) ) );

				param1.setParam("itemamount#", param2.getItemAmount( i ) );
				if ( onlyDisplayExtraInfo )
				{
					mapTransactionFields(param1, param2, fieldNames );
					param1.setParam("rows@next", next);
					param1.endRow();
				}
			}
		}
	}

	protected void logRequest(RequestContext3 param1, QuickBooksConnection param2) throws QbException3
	{
		String logfilename = param1.getParam( "logfile" ); 

		if ( !StringUtils2.isBlank(logfilename) )
		{
			String output = "";

			if ( getRequestMode() == 1 ) 
			{ 
				output += 	"Update request:\r\n" + param2.getRetryCount() + "\r\n";
			} else if ( getRequestMode() == 0  ) 
			{
				output+=    "Add request:\r\n" + param2.getRetryCount() + "\r\n";
			} else 
			{
				output+=    StringUtils2.describe(this) + " request sent:\r\n";
			}

			EventLogSink log = EventLogSink.lookup( logfilename );

			log.write( 3, "\r\n" + output ); 
		}
	}

	protected void logResponse(RequestContext3 param1, QuickBooksConnection param2) throws QbException3
	{
		String logfilename = param1.getParam( "logfile" ); 

		if ( !StringUtils2.isBlank(logfilename) )
		{           
			EventLogSink log = EventLogSink.lookup( logfilename );
			log.write( 3, "\r\nResponse:\r\n" + param2.getTimeZone() ); 
		}
	}






	// Record request / response to file.

	@Override
	protected void applyRecordToFile(RequestContext3 param1, QuickBooksConnection param2) throws QbException3
	{
		String logFilename = param1.getParam("recordtofile" ); 

		if ( !StringUtils2.isBlank(logFilename) )
		{
			param2.getDecodedValue( "RecordToFile=\"" + logFilename + "\"" );
		}
	}
}
