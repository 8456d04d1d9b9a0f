/*
 * Turns named input values from a request context into an item add or update request, and turns an
 * item response back into output rows. buildRequest copies the scalar fields, either through
 * setters or as Key=value option strings, and maps the type name to a numeric code. It then edits
 * either the regular line items or, for sales tax groups, the sales-tax lines, following the
 * request mode and each row's behavior. processResponse hands off to writeRows, which logs the
 * response and then writes its rows through writeItemFields and writeLineItems.
 */
package SelneNor;

/**
 * Uses getRequestMode, readCustomFieldOutputs and customFieldOutputParams from the base class;
 * request mode 0 is treated as an add and 1 as an update throughout.
 */
public class ItemQbxmlAdapter extends QuickBooksRequestBuilder {
    /**
     * Each entry gives an input name and its description. Names ending in # are per-line values
     * that buildRequest reads by index inside its line loops. values= lists the accepted choices:
     * item_behavior must be ADD, DELETE or UPDATE exactly, because buildRequest compares it
     * case-sensitively.
     */
    public static String inputSpec =
         "<input name=isactive                  desc='Boolean indicating whether this item is active or not.' />"
        + "<input name=istaxincluded             desc='Determines if tax is included in the transaction amount. Only available in international editions of QuickBooks.'/>"
        + "<input name=parentname                desc='The Parent name of the item if this item is a subitem.'/>"
        + "<input name=datesold                  desc='Indicates Date asset was sold.'/>"
        + "<input name=totalvalue                desc='The total value of this inventory item.'/>"
        + "<input name=pricepercent              desc='A price percent for this item.'/>"
        + "<input name=description               desc='A description of the item.'/>"
        + "<input name=price                     desc='The price for the item. Enter in the form of dollars and cents (i.e. 1.00).'/>"
        + "<input name=taxcode                   desc='Whether this item is taxable (TAX or NON).'/>"
        + "<input name=taxcodeid                 desc='Whether this item is taxable (TAX or NON).'/>"
        + "<input name=purchasetaxcode           desc='This is a reference to a purchase tax code predefined within QuickBooks. Only available in international versions of QuickBooks.'/>"
        + "<input name=purchasetaxcodeid         desc='This is a reference to a purchase tax code predefined within QuickBooks. Only available in international versions of QuickBooks.'/>"
        + "<input name=purchasecost              desc='Purchase cost for this item. Enter in the form of dollars and cents (i.e. 1.00).'/>"
        + "<input name=purchasedescription       desc='Purchase description for this item.'/>"
        + "<input name=purchasedate              desc='Indicates Date asset was purchased.'/>"
        + "<input name=expenseaccount            desc='Expense account for this item.'/>"
        + "<input name=preferredvendor           desc='Preferred vendor for this item.'/>"
        + "<input name=quantityonhand            desc='Quantity in stock for this item (if this is an inventory item).'/>"
        + "<input name=reorderpoint              desc='Quantity that the user will get reminded to reorder this item (if this is an inventory item).'/>"
        + "<input name=partnumber                desc='The manufacturers Part Number for the Item. This property requires QBXML Version 7.0 or higher and is only applicable to Inventory and Non-Inventory item types.'/>"
        + "<input name=inventorydate             desc='The date when the item was converted into an inventory item.'/>"
        + "<input name=paymentmethodname         desc='The method of payment, i.e., Check, Credit Card, etc.'/>"
        + "<input name=paymentmethodid           desc='The method of payment, i.e., Check, Credit Card, etc.'/>"
        + "<input name=taxrate                   desc='The percentage rate of tax.'/>"
        + "<input name=taxvendorname             desc='The VENDOR or tax agency to whom taxes are due.'/>"
        + "<input name=taxvendorid               desc='The VENDOR or tax agency to whom taxes are due.'/>"
        + "<input name=specialitemtype           desc='The type of the item when Item Type is Unknown. Calling Add on such an item will result in an error, however Get or GetByName can get any item without causing an error.'/>"
        + "<input name=assetacquiredas           desc='Indicates whether this item was new or used when the business acquired it. If AssetAcquiredAs is left blank, it will not be sent in the request.' values='New,Old'/>"
        + "<input name=barcode                   desc='The barcode value for an item.'"
		+ "<input name=IsPrintItemsInGroup       desc='If true, a list of this groups individual items their amounts will appear on printed forms.'"
        + "<input name=vendororpayeename         desc='Name of the vendor from whom this asset was purchased.'/>"
        + "<input name=salesexpense              desc='Any expenses that were incurred during the sale of a fixed asset. This is only applicable if the asset has been sold. '/>"
        + "<input name=assetdescription          desc='Description of the asset.'/>"
        + "<input name=assetlocation             desc='Where the asset is located or has been placed into service.'/>"
        + "<input name=assetponumber             desc='The purchase order number associated with this asset.'/>"
        + "<input name=assetserialnumber         desc='The serial number of the asset.'/>"
        + "<input name=assetwarrantyexpires      desc='The date when the warranty for this asset expires.'/>"
        + "<input name=assetnotes                desc='Additional information about the asset.'/>"
        + "<input name=assetnumber               desc='The number used by the QuickBooks Fixed Asset Manager to identify this asset.'/>"
        + "<input name=assetcostbasis            desc='The total cost of the fixed asset. This can include the cost of improvements or repairs. This amount is used to figure depreciation.'/>"
        + "<input name=assetdepreciation          desc='The amount the fixed asset has lost in value since it was purchased, as of the end of the year.'/>"
        + "<input name=assetbookvalue            desc='A reasonable estimate of the sales value of the fixed asset, as of the end of the year.'/>"
        + "<input name=unitofmeasure             desc='Name of the units that the item is measured in. Requires QBXML Version 7.0 or higher.'/>"
        + "<input name=unitofmeasureid           desc='Id of the units that the item is measured in. Requires QBXML Version 7.0 or higher.'/>"
		+ "<input name=lineitemid#               desc='Id of the Line Item.' />"
		+ "<input name=lineitemname#             desc='Name of the Line Item.' />"
		+ "<input name=lineitemquantity#         desc='Quantity of the Line Item indicated by ItemName or ItemId.' />"
		+ "<input name=item_behavior#            desc='The behavior for the Line Item. This is required for updating items. There are three behaviors: Add, Delete and Update.' values='ADD,DELETE,UPDATE'/>";
		
    /**
     * Uses the same entry format as inputSpec, for the values writeItemFields and writeLineItems
     * put into the context. The lineitem#-style entries are set once per line, and the appended
     * customFieldOutputParams covers the custom-field values filled by readCustomFieldOutputs.
     */
    public static String outputSpec = 
         "<output name=id                         desc='The item ID.'/>"
        + "<output name=parentname               desc='The parent name of the item if this item is a subitem.'/>"
        + "<output name=name                     desc='The name of the item.'/>"
        + "<output name=fullname                 desc='Full item name (i.e parentname:name if this item is a subitem).'/>"
        + "<output name=type                     desc='The type of item.'/>"
        + "<output name=isactive                 desc='Whether this item is active or not.'/>"
        + "<output name=istaxincluded            desc='Determines if tax is included in the transaction amount. Only available in international editions of QuickBooks.'/>"
        + "<output name=datesold                 desc='Indicates Date asset was sold.'/>"
        + "<output name=pricepercent             desc='A price percent for this item.'/>"
        + "<output name=description              desc='A description of the item.'/>"
        + "<output name=price                    desc='The price for the item.'/>"
        + "<output name=account                  desc='Account name this item is associated with.'/>"
        + "<output name=barcode                  desc='The barcode value for an item.'"
        + "<output name=taxcode                  desc='This is a reference to a sales tax code predefined within QuickBooks.'/>"
        + "<output name=taxcodeid                desc='This is a reference to a sales tax code predefined within QuickBooks.'/>"
        + "<output name=purchasetaxcode          desc='This is a reference to a purchase tax code predefined within QuickBooks. Only available in international versions of QuickBooks.'/>"
        + "<output name=purchasetaxcodeid        desc='This is a reference to a purchase tax code predefined within QuickBooks. Only available in international versions of QuickBooks.'/>"
        + "<output name=averagecost              desc='The average purchase cost for this inventory item.'/>"
        + "<output name=purchasecost             desc='Purchase cost for this item.'/>"
        + "<output name=purchasedescription      desc='Purchase description for this item.'/>"
        + "<output name=purchasedate             desc='Indicates Date asset was purchased.'/>"
        + "<output name=assetaccount             desc='Inventory asset account for this item if it is an inventory item.'/>"
        + "<output name=COGSaccount              desc='Cost of Goods Sold account for this item.'/>"
        + "<output name=expenseaccount           desc='Expense account for this item.'/>"
        + "<output name=preferredvendor          desc='Preferred vendor for this item.'/>"
        + "<output name=quantityonhand           desc='Quantity in stock for this inventory item.'/>"
        + "<output name=reorderpoint             desc='Quantity that the user will get reminded to reorder this inventory item.'/>"
        + "<output name=partnumber               desc='The manufacturers Part Number for the Item. This property requires QBXML Version 7.0 or higher and is only applicable to Inventory and Non-Inventory item types.'/>"
        + "<output name=quantityonorder          desc='The number of these items that have been ordered from vendors, but not received.'/>"
        + "<output name=quantityonsalesorder     desc='The number of these items that have been ordered by customers, but not delivered.'/>"
        + "<output name=inventorydate            desc='The date when the item was converted into an inventory item.'/>"
        + "<output name=paymentmethodname        desc='The method of payment, i.e., Check, Credit Card, etc.'/>"
        + "<output name=paymentmethodid          desc='The method of payment, i.e., Check, Credit Card, etc.'/>"
        + "<output name=taxrate                  desc='The percentage rate of tax.'/>"
        + "<output name=taxvendorname            desc='The VENDOR or tax agency to whom taxes are due.'/>"
        + "<output name=taxvendorid              desc='The VENDOR or tax agency to whom taxes are due.'/>"
        + "<output name=specialitemtype          desc='The type of the item when Item Type is Unknown. Calling Add on such an item will result in an error, however Get or GetByName can get any item without causing an error.'/>"
        + "<output name=assetacquiredas          desc='Indicates whether this item was new or used when the business acquired it. If AssetAcquiredAs is left blank, it will not be sent in the request.' values='New,Old'/>"
        + "<output name=IsPrintItemsInGroup      desc='If true, a list of this groups individual items their amounts will appear on printed forms.'"
        + "<output name=vendororpayeename        desc='Name of the vendor from whom this asset was purchased.'/>"
        + "<output name=salesexpense             desc='Any expenses that were incurred during the sale of a fixed asset. This is only applicable if the asset has been sold. '/>"
        + "<output name=assetdescription         desc='Description of the asset.'/>"
        + "<output name=assetlocation            desc='Where the asset is located or has been placed into service.'/>"
        + "<output name=assetponumber            desc='The purchase order number associated with this asset.'/>"
        + "<output name=assetserialnumber        desc='The serial number of the asset.'/>"
        + "<output name=assetwarrantyexpires     desc='The date when the warranty for this asset expires.'/>"
        + "<output name=assetnotes               desc='Additional information about the asset.'/>"
        + "<output name=assetnumber              desc='The number used by the QuickBooks Fixed Asset Manager to identify this asset.'/>"
        + "<output name=assetcostbasis           desc='The total cost of the fixed asset. This can include the cost of improvements or repairs. This amount is used to figure depreciation.'/>"
        + "<output name=assetdepreciation        desc='The amount the fixed asset has lost in value since it was purchased, as of the end of the year.'/>"
        + "<output name=assetbookvalue           desc='A reasonable estimate of the sales value of the fixed asset, as of the end of the year.'/>"
        + "<output name=unitofmeasure            desc='Name of the units that the item is measured in. Requires QBXML Version 7.0 or higher.'/>"
        + "<output name=unitofmeasureid          desc='Id of the units that the item is measured in. Requires QBXML Version 7.0 or higher.'/>"
        + "<output name=timecreated              desc='The time the item was created.'/>"
        + "<output name=timemodified             desc='The time the item was modified.'/>"
        + "<output name=sublevel                 desc='The number of ancestors this Item has.'/>"
        + "<output name=editsequence             desc='An identifier for this copy of the object, used for versioning.'/>"
        + "<output name=itemcount                desc='The number of line items associated with the item.' />"
		+ "<output name=lineitemid#              desc='Id of the Line Item.' />"
		+ "<output name=lineitemname#            desc='Name of the Line Item.' />"
        + "<output name=lineitemquantity#        desc='Quantity of the Line Item indicated by ItemName or ItemId.' />"
        + customFieldOutputParams;
    
    /**
     * Fills qbRequest from the context in a fixed order: type code first, then flag options,
     * scalar fields and finally the line collection. The line step needs the type to be settled,
     * because a sales tax group edits sales-tax lines instead of line items.
     */
    protected void buildRequest(RequestContext3 context, ItemQuery qbRequest) throws QbException3  {
        try {
        
			// item type codes: 0 unknown ... 12 fixed asset, 11 is the sales tax group
			if (!StringUtils2.isEmpty(context.getValue("type")))
			{
				// Lower-casing makes "Inventory" and "INVENTORY" both map to code 2. A name
				// missing from this list sets no code, so the request keeps whatever type it
				// already had.
				String type = context.getValue("type").toLowerCase();
				
				if (type != null)
				{
					if (type.equals("unknown")) {
						qbRequest.setType(0);
					} else
					if (type.equals("service")) {
						qbRequest.setType(1);
					} else
					if (type.equals("inventory")) {
						qbRequest.setType(2);
					} else
					if (type.equals("noninventory")) {
						qbRequest.setType(3);
					} else
					if (type.equals("payment")) {
						qbRequest.setType(4);
					} else
					if (type.equals("discount")) {
						qbRequest.setType(5);
					} else
					if (type.equals("salestax")) {
						qbRequest.setType(6);
					} else
					if (type.equals("subtotal")) {
						qbRequest.setType(7);
					} else
					if (type.equals("othercharge")) {
						qbRequest.setType(8);
					} else
					if (type.equals("inventoryassembly")) {
						qbRequest.setType(9);
					} else
					if (type.equals("group")) {
						qbRequest.setType(10);
					} else
					if (type.equals("salestaxgroup")) {
						qbRequest.setType(11);
					} else
					if (type.equals("fixedasset")) {
						qbRequest.setType(12);
					}
				}
			}
			
			// The value is only lower-cased, not validated, so "True" is sent as IsActive=true and
			// any other text passes through unchanged.
			if (!StringUtils2.isEmpty(context.getValue("isactive"))) {
                qbRequest.option("IsActive=" + context.getValue("isactive").toLowerCase());
            }
            
			
            // toBoolean falls back to false here, so an unparseable value such as "maybe" is sent
            // as TaxIncluded=0, not skipped.
            if (!StringUtils2.isEmpty(context.getValue("istaxincluded"))) {
                qbRequest.option(StringUtils2.toBoolean(context.getValue("istaxincluded"), false) ? "TaxIncluded=1" : "TaxIncluded=0");
            }
			
            // Setting a barcode always sends two extra barcode options set to False alongside the
            // value; without a barcode input, no barcode option is sent at all.
            if (!StringUtils2.isEmpty(context.getValue("barcode"))) {
                qbRequest.option("BarCode.BarCodeValue=" + context.getValue("barcode"));
                qbRequest.option("BarCode.AssignEvenIfUsed=False");
                qbRequest.option("BarCode.AllowOverride=False");
            }
				
            
            // These checks test for null, not emptiness, so an empty string supplied for a field
            // is still passed to its setter. This differs from the isEmpty tests used above for
            // type, isactive, istaxincluded and barcode.
            if (context.getValue("name") != null) qbRequest.setName(context.getValue("name"));
            if (context.getValue("description") != null) qbRequest.setDescription(context.getValue("description"));
            if (context.getValue("parentname") != null) qbRequest.setParentName(context.getValue("parentname"));
            if (context.getValue("parentid") != null) qbRequest.setParentId(context.getValue("parentid"));
            if (context.getValue("account") != null) qbRequest.setAccount(context.getValue("account"));
            if (context.getValue("accountid") != null) qbRequest.setAccountId(context.getValue("accountid"));
            if (context.getValue("datesold") != null) qbRequest.setDateSold(context.getValue("datesold"));
            if (context.getValue("price") != null) qbRequest.setPrice(context.getValue("price"));
            if (context.getValue("pricepercent") != null) qbRequest.setPricePercent(context.getValue("pricepercent"));
            if (context.getValue("taxcode") != null) qbRequest.setTaxCode(context.getValue("taxcode"));
            if (context.getValue("taxcodeid") != null) qbRequest.setTaxCodeId(context.getValue("taxcodeid"));
            // Fields with no dedicated setter are sent as "Key=value" strings through option, with
            // the value appended verbatim. writeItemFields reads many of the same keys back with
            // option("Key").
            if (context.getValue("purchasetaxcode") != null) qbRequest.option("PurchaseTaxCodeName=" + context.getValue("purchasetaxcode"));
            if (context.getValue("purchasetaxcodeid") != null) qbRequest.option("PurchaseTaxCodeId=" + context.getValue("purchasetaxcodeid"));
            if (context.getValue("purchasecost") != null) qbRequest.setPurchaseCost(context.getValue("purchasecost"));
            if (context.getValue("purchasedate") != null) qbRequest.setPurchaseDate(context.getValue("purchasedate"));
            if (context.getValue("purchasedescription") != null) qbRequest.setPurchaseDescription(context.getValue("purchasedescription"));
            if (context.getValue("expenseaccount") != null) qbRequest.setExpenseAccount(context.getValue("expenseaccount"));
            if (context.getValue("expenseaccountid") != null) qbRequest.setExpenseAccountId(context.getValue("expenseaccountid"));
            if (context.getValue("preferredvendor") != null) qbRequest.setPreferredVendor(context.getValue("preferredvendor"));
            if (context.getValue("preferredvendorid") != null) qbRequest.setPreferredVendorId(context.getValue("preferredvendorid"));
            if (context.getValue("COGSaccount") != null) qbRequest.setCogsAccount(context.getValue("COGSaccount"));
            if (context.getValue("COGSaccountid") != null) qbRequest.setCogsAccountId(context.getValue("COGSaccountid"));
            if (context.getValue("assetaccount") != null) qbRequest.setAssetAccount(context.getValue("assetaccount"));
            if (context.getValue("assetaccountid") != null) qbRequest.setAssetAccountId(context.getValue("assetaccountid"));
            if (context.getValue("quantityonhand") != null) qbRequest.setQuantityOnHand(context.getValue("quantityonhand"));
            if (context.getValue("reorderpoint") != null) qbRequest.setReorderPoint(context.getValue("reorderpoint"));
            if (context.getValue("inventorydate") != null) qbRequest.option("InventoryDate=" + context.getValue("inventorydate"));
            if (context.getValue("partnumber") != null) qbRequest.option("PartNumber=" + context.getValue("partnumber"));
            if (context.getValue("paymentmethodname") != null) qbRequest.option("PaymentMethodName=" + context.getValue("paymentmethodname"));
            if (context.getValue("paymentmethodid") != null) qbRequest.option("PaymentMethodId=" + context.getValue("paymentmethodid"));
            if (context.getValue("taxrate") != null) qbRequest.option("TaxRate=" + context.getValue("taxrate"));
            if (context.getValue("taxvendorname") != null) qbRequest.option("TaxVendorName=" + context.getValue("taxvendorname"));
            if (context.getValue("taxvendorid") != null) qbRequest.option("TaxVendorId=" + context.getValue("taxvendorid"));
            if (context.getValue("specialitemtype") != null) qbRequest.option("SpecialItemType=" + context.getValue("specialitemtype"));
            if (context.getValue("assetacquiredas") != null) qbRequest.option("AssetAcquiredAs=" + context.getValue("assetacquiredas"));
            if (context.getValue("IsPrintItemsInGroup") != null) qbRequest.option("IsPrintItemsInGroup=" + context.getValue("IsPrintItemsInGroup"));
            if (context.getValue("vendororpayeename") != null) qbRequest.option("VendorOrPayeeName=" + context.getValue("vendororpayeename"));
            if (context.getValue("salesexpense") != null) qbRequest.option("SalesExpense=" + context.getValue("salesexpense"));
            if (context.getValue("assetdescription") != null) qbRequest.option("AssetDescription=" + context.getValue("assetdescription"));
            if (context.getValue("assetlocation") != null) qbRequest.option("AssetLocation=" + context.getValue("assetlocation"));
            if (context.getValue("assetponumber") != null) qbRequest.option("AssetPONumber=" + context.getValue("assetponumber"));
            if (context.getValue("assetserialnumber") != null) qbRequest.option("AssetSerialNumber=" + context.getValue("assetserialnumber"));
            if (context.getValue("assetwarrantyexpires") != null) qbRequest.option("AssetWarrantyExpires=" + context.getValue("assetwarrantyexpires"));
            if (context.getValue("assetnotes") != null) qbRequest.option("AssetNotes=" + context.getValue("assetnotes"));
            if (context.getValue("assetnumber") != null) qbRequest.option("AssetNumber=" + context.getValue("assetnumber"));
            if (context.getValue("assetcostbasis") != null) qbRequest.option("AssetCostBasis=" + context.getValue("assetcostbasis"));
            if (context.getValue("assetdepreciation") != null) qbRequest.option("AssetDepreciation=" + context.getValue("assetdepreciation"));
            if (context.getValue("assetbookvalue") != null) qbRequest.option("AssetBookValue=" + context.getValue("assetbookvalue"));
            if (context.getValue("unitofmeasure") != null) qbRequest.option("UnitOfMeasureName=" + context.getValue("unitofmeasure"));
            if (context.getValue("unitofmeasureid") != null) qbRequest.option("UnitOfMeasureId=" + context.getValue("unitofmeasureid"));
            if (context.getValue("totalvalue") != null) qbRequest.setTotalValue(context.getValue("totalvalue"));
			
			// The line loops run over the longer of the id and name lists. For example, 3
			// lineitemid values and 2 lineitemname values give count 3, and row 2 then has an id
			// but no name.
			int lineitemidCount   = context.getCount("lineitemid");
			int lineitemnameCount   = context.getCount("lineitemname");
			
			int count;
			
			count = (lineitemidCount > lineitemnameCount ? lineitemidCount : lineitemnameCount);
						
			// Decides which line collection to edit. An explicit type input wins; without one, a
			// request already carrying type code 11, such as an item loaded for update, is still
			// treated as a sales tax group.
			String itemtype = "";
			if (!StringUtils2.isEmpty(context.getValue("type"))) {
				itemtype = context.getValue("type").toLowerCase();
			} else {
				if (qbRequest.getType() == 11) {
					itemtype = "salestaxgroup";
				}
			}
			
			// request mode 0 is an add, 1 an update
			if (!itemtype.toLowerCase().equals("salestaxgroup")) {
				// In add mode the regular line list is emptied first. After that, row i always
				// lands at position i, because exactly one line is appended per row.
				if (this.getRequestMode() == 0)
				{
					qbRequest.clearLineItems();
				}
				// Each pass handles one input row. lineitemid, lineitemname, lineitemquantity and
				// item_behavior are matched by the same index i.
				for (int i = 0; i < count; i++)
				{
					String lineitemid     = context.getValue("lineitemid",       i);
					String lineitemname   = context.getValue("lineitemname",     i);
					String quantity       = context.getValue("lineitemquantity", i);
					String item_behavior  = context.getValue("item_behavior",    i);
					
					// lineCount is the position the row's values are written to. It starts at the
					// row index, which is the right position in add mode and in any mode other
					// than 0 or 1, where no line is added or removed.
					int lineCount = i;
					
									
					if (this.getRequestMode() == 0)
					{
						qbRequest.addLineItem();
					}
					else
					if (this.getRequestMode() == 1)
					{
						// In update mode each row's behavior decides the target. DELETE removes a
						// line and skips the field writes, ADD appends a new line, and UPDATE
						// edits an existing line.
						if (item_behavior.equals("DELETE"))
						{
							// With an id given, lineCount is reset to -1 and the search below must
							// find a line with that exact id. If none matches, nothing is removed.
							// Without an id, lineCount stays at the row index i, so unless the
							// search matches, line i is the one removed.
							if (!StringUtils2.isEmpty(lineitemid)) lineCount = -1;
							for ( int ii = 0; ii < qbRequest.getLineItemCount(); ii++) {
								if ( qbRequest.getLineItemId(ii).equals(lineitemid) ) {
									lineCount = ii;
									break;
								}
							}
							if (lineCount >= 0) qbRequest.removeLineItem(lineCount);
							// The row has no fields left to write once its line is deleted, so the
							// loop moves on without touching id, name or quantity.
							continue;
						}
						else if (item_behavior.equals("ADD"))
						{
							// The new line's position is the count taken before appending. With 2
							// existing lines, lineCount becomes 2 and the list grows to 3 lines.
							lineCount = qbRequest.getLineItemCount();
							qbRequest.addLineItem();
						}
						else if (item_behavior.equals("UPDATE"))
						{
							// Uses the same lookup as DELETE. An id with no matching line skips
							// the row, so an unknown id changes nothing instead of writing to a
							// wrong position.
							if (!StringUtils2.isEmpty(lineitemid)) lineCount = -1;
							for ( int ii = 0; ii < qbRequest.getLineItemCount(); ii++) {
								if ( qbRequest.getLineItemId(ii).equals(lineitemid) ) {
									lineCount = ii;
									break;
								}
							}
							if (lineCount < 0) continue;
						}
					}
											
					// Only non-empty values are written, so an UPDATE row that gives just a new
					// quantity keeps the line's existing id and name.
					if (!StringUtils2.isEmpty(lineitemid))    {
						qbRequest.setLineItemId(lineCount,         lineitemid);
					}
					if (!StringUtils2.isEmpty(lineitemname)) {
						qbRequest.setLineItemName(lineCount,       lineitemname);
					}
					if (!StringUtils2.isEmpty(quantity)) {
						qbRequest.setLineItemQuantity(lineCount,   quantity);
					}
				}
			} else {
				// Sales tax group branch. It follows the same add and update rules as the
				// line-item branch but works on sales-tax lines, and it never reads or writes
				// lineitemquantity.
				if (this.getRequestMode() == 0)
				{
					qbRequest.clearSalesTaxLines();
				}
				for (int i = 0; i < count; i++)
				{
					String lineitemid     = context.getValue("lineitemid",       i);
					String lineitemname   = context.getValue("lineitemname",     i);
					String item_behavior  = context.getValue("item_behavior",    i);
					
					int lineCount = i;
					if (this.getRequestMode() == 0)
					{
						qbRequest.addSalesTaxLine();
					}
					else
					if (this.getRequestMode() == 1)
					{
						// DELETE, ADD and UPDATE behave as in the line-item branch: id lookup with
						// -1 meaning not found, appending at the current count, and skipping
						// unmatched updates.
						if (item_behavior.equals("DELETE"))
						{
							if (!StringUtils2.isEmpty(lineitemid)) lineCount = -1;
							for ( int ii = 0; ii < qbRequest.getSalesTaxLineCount(); ii++) {
								if ( qbRequest.getSalesTaxLineId(ii).equals(lineitemid) ) {
									lineCount = ii;
									break;
								}
							}
							if (lineCount >= 0) qbRequest.removeSalesTaxLine(lineCount);
							continue;
						}
						else if (item_behavior.equals("ADD"))
						{
							lineCount = qbRequest.getSalesTaxLineCount();
							qbRequest.addSalesTaxLine();
						}
						else if (item_behavior.equals("UPDATE"))
						{
							if (!StringUtils2.isEmpty(lineitemid)) lineCount = -1;
							for ( int ii = 0; ii < qbRequest.getSalesTaxLineCount(); ii++) {
								if ( qbRequest.getSalesTaxLineId(ii).equals(lineitemid) ) {
									lineCount = ii;
									break;
								}
							}
							if (lineCount < 0) continue;
						}
					}
											
					// Only the id and name are set on a sales-tax line, and an empty value leaves
					// the line's existing one in place.
					if (!StringUtils2.isEmpty(lineitemid))    {
						qbRequest.setSalesTaxLineId(lineCount,         lineitemid);
					}
					if (!StringUtils2.isEmpty(lineitemname)) {
						qbRequest.setSalesTaxLineName(lineCount,       lineitemname);
					}
				}
			}
				
			return;
        }
        catch(Exception ex) {
            // Any exception raised while building, including one thrown by the request object,
            // reaches the caller as a WrappedOAuthException around the original.
            throw new WrappedOAuthException(ex);
        }    
    }
    
	/**
	 * Adds one custom field for each customfield_name entry, taking customfield_value at the same
	 * index. Every call also sets the IncludeRetElements option, so it applies even when no custom
	 * fields are given.
	 */
	protected void addCustomFields(RequestContext3 context, ItemQuery request) throws QbException3  {

		int count   = context.getCount("customfield_name");
		boolean updatePerformed = false;
		
		request.option("IncludeRetElements=ListID,EditSequence,DataExtRet");
		
		// Runs only when at least one customfield_name entry exists, and then re-assigns the
		// request's own id before any field is added.
		if ( count > 0 )
		{
			request.setId( request.getId() );
		}
		
		for (int i = 0; i < count; i++) {
			String fieldName = context.getValue("customfield_name",  i);
			// An empty field name skips the entry. A missing value is sent as an empty string, so
			// a name with no matching value still adds a field.
			if (!StringUtils2.isEmpty(fieldName)) {
				String fieldValue = context.getValue("customfield_value", i);
				if (fieldValue == null) fieldValue = "";
				request.addCustomField(fieldName, fieldValue);
				updatePerformed = true;
			}
		}
		
		// updatePerformed is true only if at least one entry had a non-empty name, so a list made
		// up only of blank names leads to just the first re-assignment above.
		if ( updatePerformed ) {
			request.setId( request.getId() );
		}
		
	}
	
    /**
     * Writes the response with an empty rows@next value, which is passed through to every row
     * written.
     */
    protected void processResponse(RequestContext3 context, ItemQuery response) throws QbException3  {
        writeRows(context, response, "");
    }
    
    /**
     * Logs the response first, then chooses the row shape. outputitem "lineitem" gives one row per
     * line; anything else, including no value, gives exactly one row for the item.
     */
    protected void writeRows(RequestContext3 context, ItemQuery response, String next) throws QbException3  {
        try {
        
            logResponse(context, response);

			String outputItem = context.getValue("outputitem");
			
			// In line-item mode, writeLineItems writes each item's fields itself before every row.
			// An item with no lines therefore produces no rows at all.
			if (!StringUtils2.isEmpty(outputItem) && (outputItem.equals("lineitem")) )
			{
				writeLineItems(context, response, true, next);
			}
			else
			{
				// In single-row mode the line values are still set in the context for every line,
				// but only one row is ended, after all lines have been set. For example, 3 lines
				// give 1 row, while outputitem=lineitem gives 3 rows.
				writeItemFields(context, response);
				writeLineItems(context, response, false, next);
				context.setValue("rows@next", next);
				context.nextRow();
			}
            return;
            
        }
        catch(Exception ex) {
            throw new WrappedOAuthException(ex);
        }
    }

    /**
     * Copies the item-level fields from the response into the context. It is called once per row,
     * so in line-item mode every line row repeats the same item values.
     */
    private void writeItemFields(RequestContext3 context, ItemQuery response) throws QbException3 {
    
       	context.setValue("id",             response.getId());
        context.setValue("parentname",       response.getParentName());
        context.setValue("parentid",       response.getParentId());
        context.setValue("name",           response.getName());
        context.setValue("fullname",       response.option("FullName"));
        context.setValue("description",    response.getDescription());
        
		// This is the reverse of the mapping in buildRequest, producing capitalized names such as
		// code 9 giving "InventoryAssembly". A code outside 0 to 12 leaves type unset for the row.
		switch (response.getType()) {
			case 0:     context.setValue("type", "Unknown"); break;
			case 1:      context.setValue("type", "Service"); break;
			case 2:     context.setValue("type", "Inventory"); break;
			case 3:    context.setValue("type", "NonInventory"); break;
			case 4:    context.setValue("type", "Payment"); break;
			case 5:    context.setValue("type", "Discount"); break;
			case 6:    context.setValue("type", "SalesTax"); break;
			case 7:     context.setValue("type", "SubTotal"); break;
			case 8:   context.setValue("type", "OtherCharge"); break;
			case 9:     context.setValue("type", "InventoryAssembly"); break;
			case 10:    context.setValue("type", "Group"); break;
			case 11:   context.setValue("type", "SalesTaxGroup"); break;
			case 12:     context.setValue("type", "FixedAsset"); break;
		}

        context.setValue("price",          "" + response.getPrice());
        
        // Date fields are written only when non-empty, so an item without a sale date leaves
        // datesold untouched. The same rule applies to purchasedate, inventorydate,
        // assetwarrantyexpires, timecreated and timemodified.
        if (!StringUtils2.isEmpty( response.getDateSold() ) )
		{
			context.setValue("datesold",  response.getDateSold());
		}
        context.setValue("account",        response.getAccount());
        context.setValue("accountid",      response.getAccountId());
        context.setValue("taxcode",        response.getTaxCode());
        context.setValue("taxcodeid",      response.getTaxCodeId());
		context.setValue("purchasetaxcode",  response.option("PurchaseTaxCodeName"));
		context.setValue("purchasetaxcodeid",  response.option("PurchaseTaxCodeId"));
        // The stored flag "0" or "1" is turned into "false" or "true". Any other value is copied
        // through as text, with "" + giving the string form of whatever option returns.
        if (response.option("IsActive").equals("0")) {
			context.setValue("isactive", "false");
		} else
		if (response.option("IsActive").equals("1")) {
			context.setValue("isactive", "true");
		} else {
			context.setValue("isactive", "" + response.option("IsActive"));
		}
		// The barcode is read from the option key BarCodeValue, while buildRequest sends it as
		// BarCode.BarCodeValue. TaxIncluded is copied as the raw stored value, not converted to
		// true or false.
		context.setValue("barcode", response.option("BarCodeValue"));
		context.setValue("istaxincluded", "" + response.option("TaxIncluded"));
		
		context.setValue("averagecost",    "" + response.option("InventoryAverageCost"));
		context.setValue("purchasecost",    response.getPurchaseCost());
		if (! StringUtils2.isEmpty( response.getPurchaseDate() ) )
		{
			context.setValue("purchasedate",    response.getPurchaseDate());
		}
		context.setValue("purchasedescription",    response.getPurchaseDescription());
        context.setValue("assetaccount",     response.getAssetAccount());
        context.setValue("assetaccountid",    response.getAssetAccountId());
        context.setValue("COGSaccount",      response.getCogsAccount());
        context.setValue("COGSaccountid",     response.getCogsAccountId());
        context.setValue("expenseaccount",   response.getExpenseAccount());
        context.setValue("expenseaccountid",  response.getExpenseAccountId());
        context.setValue("preferredvendor", response.getPreferredVendor());
        context.setValue("preferredvendorid", response.getPreferredVendorId());
        context.setValue("quantityonhand",  response.getQuantityOnHand());
        context.setValue("reorderpoint",    response.getReorderPoint());
		context.setValue("pricepercent",    response.getPricePercent());
		context.setValue("quantityonorder",  response.option("InventoryQuantityOnOrder") );
		context.setValue("quantityonsalesorder",  response.option("InventoryQuantityOnSalesOrder") );
		if (! StringUtils2.isEmpty( response.option("InventoryDate")) )
		{
			context.setValue("inventorydate",    response.option("InventoryDate") );
		}
		context.setValue("partnumber",    response.option("PartNumber") );
		context.setValue("paymentmethodname",    response.option("PaymentMethodName") );
		context.setValue("paymentmethodid",    response.option("PaymentMethodId") );
		context.setValue("taxrate",    response.option("TaxRate") );
		context.setValue("taxvendorname",    response.option("TaxVendorName") );
		context.setValue("taxvendorid",    response.option("TaxVendorId") );
		context.setValue("specialitemtype",    response.option("SpecialItemType") );
		context.setValue("assetacquiredas",    response.option("AssetAcquiredAs") );
		context.setValue("vendororpayeename",    response.option("VendorOrPayeeName") );
		context.setValue("salesexpense",    response.option("SalesExpense") );
		// Uses the same "0"/"1" to false/true conversion as isactive.
		if (response.option("IsPrintItemsInGroup").equals("0")) {
			context.setValue("IsPrintItemsInGroup", "false");
		} else
		if (response.option("IsPrintItemsInGroup").equals("1")) {
			context.setValue("IsPrintItemsInGroup", "true");
		} else {
			context.setValue("IsPrintItemsInGroup", "" + response.option("IsPrintItemsInGroup"));
		}
		
		context.setValue("assetdescription",    response.option("AssetDescription") );
		context.setValue("assetlocation",    response.option("AssetLocation") );
		context.setValue("assetponumber",    response.option("AssetPONumber") );
		context.setValue("assetserialnumber",    response.option("AssetSerialNumber") );
		if (!StringUtils2.isEmpty( response.option("AssetWarrantyExpires") ) )
		{
			context.setValue("assetwarrantyexpires",    response.option("AssetWarrantyExpires") );
		}
		context.setValue("assetnotes",    response.option("AssetNotes") );
		context.setValue("assetnumber",    response.option("AssetNumber") );
		context.setValue("assetcostbasis",    response.option("AssetCostBasis") );
		context.setValue("assetdepreciation",    response.option("AssetDepreciation") );
		context.setValue("assetbookvalue",    response.option("AssetBookValue") );		
		context.setValue("unitofmeasure",    response.option("UnitOfMeasureName") );
	    context.setValue("unitofmeasureid",    response.option("UnitOfMeasureId") );
		context.setValue("editsequence",    response.option("EditSequence") );
		context.setValue("sublevel",    response.option("Sublevel") );
		
		if (!StringUtils2.isEmpty( response.option("TimeCreated") ) )
		{
			context.setValue("timecreated",    response.option("TimeCreated") );
		}
		if (!StringUtils2.isEmpty( response.option("TimeModified") ) )
		{
			context.setValue("timemodified",    response.option("TimeModified") );
		}
		
		// itemcount is the size of the regular line-item list reported by the response.
		int count = response.getLineItemCount();
        context.setValue("itemcount",  "" + count);
		
		// Custom-field outputs are read from the raw response XML, not from accessor methods.
		readCustomFieldOutputs(context, response.getResponseXml());
		
    }							
	
    /**
     * Sets the per-line id and name, plus quantity for regular lines, once for each line. When
     * outputRows is true, each line also repeats the item fields and ends its own row, with
     * rows@next set to next.
     */
    private void writeLineItems(RequestContext3 context, ItemQuery response, boolean outputRows, String next) throws QbException3 {
                
		// Type code 11 marks a sales tax group, whose lines come from the sales-tax accessors and
		// carry no quantity, matching how buildRequest edits them.
		if ( response.getType() == 11 ) {
			for (int i = 0; i < response.getSalesTaxLineCount(); i++) {
				context.setValue("lineitemid#",   response.getSalesTaxLineId(i));
				context.setValue("lineitemname#", response.getSalesTaxLineName(i));
				if (outputRows) { 
					writeItemFields(context, response);
					context.setValue("rows@next", next);
					context.nextRow();
				}
			}
		} else {
			for (int i = 0; i < response.getLineItemCount(); i++) {
				context.setValue("lineitemid#",   response.getLineItemId(i));
				context.setValue("lineitemname#", response.getLineItemName(i));
				context.setValue("lineitemquantity#", response.getLineItemQuantity(i));
				if (outputRows) { 
					writeItemFields(context, response);
					context.setValue("rows@next", next);
					context.nextRow();
				}
			}
		}
    }
    
    /**
     * Logs only when a logfile is given. Add and update requests include the full request text;
     * any other mode logs just a one-line description of this object.
     */
    protected void logRequest(RequestContext3 context, ItemQuery request) throws QbException3 {
        String logfile = context.getValue("logfile");
        if (!StringUtils2.isEmpty(logfile)) {
            String logMsg = "";
            if (getRequestMode() == 1) {
                logMsg += "Update request:\r\n" + request.getRequest() + "\r\n";
            } else
            if (getRequestMode() == 0) {
                logMsg += "Add request:\r\n" + request.getRequest() + "\r\n";
            } else {
                logMsg += StringUtils2.describe(this) + " request sent\r\n";            
            }
            // Every entry is written at level 3 and starts with a line break, so consecutive
            // request and response entries stay separated in the log.
            EventLogSink.lookup(logfile).write(3, "\r\n" + logMsg);
        }
    }
    
    protected void logResponse(RequestContext3 context, ItemQuery response) throws QbException3 {
        String logfile = context.getValue("logfile");
        if (!StringUtils2.isEmpty(logfile)) {
            // Logs the complete response XML at the same level as requests. writeRows calls this
            // before writing any output.
            EventLogSink.lookup(logfile).write(3, "\r\nResponse:\r\n" + response.getResponseXml());
        }
    }
    
}
