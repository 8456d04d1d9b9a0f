/*
 * Translates between a request context of named, possibly indexed parameters and a
 * SalesOrderRequest for QuickBooks sales orders. buildInputXml and outputXml describe the accepted
 * inputs and the produced outputs. setRequestFields and setLineItems copy context parameters onto
 * the request, addCustomFields applies custom field values, and processOutput turns the response
 * into result rows. getRequestMode() picks the behaviour: 0 is the add path (logged as "Add
 * request"), which rebuilds every line from the input, and 1 is the update path (logged as "Update
 * request"), which edits existing lines by line id under a per-line item_behavior. The outputitem
 * parameter decides whether rows are emitted per order, per line item or per linked transaction.
 */
package SelneNor;

import java.util.Vector;

/**
 * The class declares no instance fields, so any state passed between its methods lives only in the
 * RequestContext3 and SalesOrderRequest objects handed to each call.
 */
public class SalesOrderMapper extends QuickBooksRequestBuilder {
    /**
     * Static list of output descriptors, assembled once at class load from literals plus the
     * inherited helpers for billing and shipping address fields and for line-level and order-level
     * custom fields. Names ending in # are the per-line and per-linked-transaction values that
     * writeLineItems and writeLinkedTxns set inside their loops; the other names correspond to
     * order-level values.
     */
    public static String outputXml = "<output name=referencenumber"
            + "           desc='Transaction reference number.'/>"
            + "<output name=id"
            + "                      desc='Transaction ID.'/>"
            + "<output name=customername"
            + "            desc='Customer name this transaction is recorded under.'/>"
            + "<output name=customerid"
            + "              desc='Customer id this transaction is recorded under.'/>"
            + "<output name=date"
            + "                    desc='Transaction date.'/>"
            + "<output name=shipmethod"
            + "                 desc='Shipping method.'/>"
            + "<output name=shipmethodid"
            + "               desc='Shipping method.'/>"
            + "<output name=shipdate"
            + "                desc='Shipping date.'/>"
            + "<output name=memo"
            + "                    desc='Memo regarding this transaction.'/>"
            + "<output name=fob"
            + "                     desc='Freight on board.' />"
            + "<output name=totalamount"
            + "             desc='Total amount for this transaction.'/>"
            + "<output name=message"
            + "                 desc='A reference to a predefined message that will appear to the customer.'/>"
            + "<output name=messageid"
            + "               desc='A reference to a predefined message that will appear to the customer.'/>"
            + "<output name=salesrep"
            + "            desc='Reference to (initials of) sales rep.'/>"
            + "<output name=salesrepid"
            + "              desc='Reference to (initials of) sales rep.'/>"
            + "<output name=class"
            + "                   desc='A reference to the class of transaction.'/>"
            + "<output name=classid"
            + "                 desc='A reference to the class of transaction.'/>"
            + outputAddressFields( "billing", "SalesOrder", "billing " )
            + outputAddressFields( "shipping", "SalesOrder", "shipping " )
            + "<output name=subtotal"
            + "                desc='Gross subtotal. This doesnt include tax/amount already paid.'/>"
            + "<output name=tax"
            + "                     desc='Total sales tax applied to this transaction.'/>"
            + "<output name=taxitem"
            + "                 desc='The agency or group sales tax is paid to.'/>"
            + "<output name=taxitemid"
            + "               desc='The agency or group sales tax is paid to.'/>"
            + "<output name=taxpercent"
            + "              desc='Percentage charged for sales tax.'/>"
            + "<output name=itemcount"
            + "               desc='The count of line items.'/>"
            + "<output name=itemid#"
            + "                 desc='Item id.'/>"
            + "<output name=itemname#"
            + "               desc='Item name.'/>"
            + "<output name=itemunitofmeasure#"
            + "      desc='Unit of measure describing the Quantity.'/>"
            + "<output name=itemratepercent#"
            + "        desc='A markup or discount percentage.'/>"
            + "<output name=itemclass#"
            + "              desc='Reference to the class of the item.'/>"
            + "<output name=itemclassid#"
            + "            desc='Reference to the class of the item.'/>"
            + "<output name=iteminvoicedamount#"
            + "     desc='The amount of this sales order line that has been invoiced.'/>"
            + "<output name=itemmanuallyclosed#"
            + "     desc='Manually closed of the item.'/>"
            + "<output name=itemlineid#"
            + "             desc='The line id of the item. This lineId can be used to update this item.'/>"
            + "<output name=itemgroup#"
            + "              desc='Item group name. Reference to a group of line items this item is part of.'/>"
            + "<output name=itemgroupid#"
            + "            desc='Item group id. Reference to a group of line items this item is part of.'/>"
            + "<output name=itemdescription#"
            + "        desc='Item description.'/>"
            + "<output name=itemquantity#"
            + "           desc='Item quantity.'/>"
            + "<output name=itemrate#"
            + "               desc='Item rate.'/>"
            + "<output name=itemother1#"
            + "             desc='Standard QuickBooks Custom Field available for transaction line items.'/>"
            + "<output name=itemother2#"
            + "             desc='Standard QuickBooks Custom Field available for transaction line items.'/>"
            + "<output name=itemtaxcode#"
            + "            desc='Sales tax information for this item (taxable or non-taxable).'/>"
            + "<output name=itemtaxcodeid#"
            + "          desc='Sales tax information for this item (taxable or non-taxable).'/>"
            + "<output name=iteminventorysiteid#"
            + "    desc='The inventory site id of this item. This needs QBXML version at least 10.0.'/>"
            + "<output name=iteminventorysitename#"
            + "  desc='The inventory site name of this item. This needs QBXML version at least 10.0.'/>"
            + "<output name=itemserialnumber#"
            + "       desc='The serial number of this item. This needs QBXML version at least 11.0.'/>"
            + "<output name=itemlotnumber#"
            + "          desc='The lot number of this item. This needs QBXML version at least 11.0.'/>"
            + itemCustomFieldOutputParams
            + "<output name=itemamount#"
            + "             desc='Total amount for this item.'/>"
            + "<output name=transactionid#"
            + "          desc='ID of a linked transaction.'/>"
            + "<output name=transactiontype#"
            + "        desc='Type of a linked transaction.'/>"
            + "<output name=transactionreferencenumber#"
            + "            desc='Reference number of a linked transaction.'/>"
            + "<output name=transactionlinktype#"
            + "     desc='Indicates the nature of a link between the transactions (based on amount value or quantity).'/>"
            + "<output name=transactionamount#"
            + "       desc='Amount of a linked transaction.'/>"
            + "<output name=transactiondate#"
            + "         desc='Date of a linked transaction.'/>"
            + "<output name=template"
            + "                 desc='Template used by this transaction.'/>"
            + "<output name=templateid"
            + "               desc='Template used by this transaction.'/>"
            + "<output name=ponumber"
            + "                 desc='Purchase Order number.'/>"
            + "<output name=txnnumber"
            + "                desc='The transaction number.'/>"
            + "<output name=terms"
            + "                    desc='Payment terms.'/>"
            + "<output name=termsid"
            + "                  desc='Payment terms.'/>"
            + "<output name=other"
            + "                    desc='Pre-defined QuickBooks Custom Field.' />"
            + "<output name=duedate"
            + "                  desc='Date when payment is due.'/>"
            + "<output name=includelinkedtxns"
            + "        desc='Indicates whether to include linked transactions in the response.'/>"
            + "<output name=customertaxcode"
            + "          desc='The tax code specific to this customer.'/>"
            + "<output name=customertaxcodeid"
            + "        desc='The tax code specific to this customer.'/>"
            + "<output name=istobeprinted"
            + "            desc='Whether this invoice is to be printed.'/>"
            + "<output name=istobeemailed"
            + "            desc='Whether this invoice is to be emailed.'/>"
            + "<output name=ismanuallyclosed"
            + "         desc='Whether this Sales Order is manually closed.'/>"
            + "<output name=isfullyinvoiced"
            + "          desc='Whether this Sales Order is fully invoiced.'/>"
            + "<output name=istaxincluded"
            + "            desc='Determines if tax is included in the transaction amount. Only available in international editions of QuickBooks.'/>"
            + "<output name=timecreated"
            + "              desc='The time the Sales Order was created.'/>"
            + "<output name=timemodified"
            + "             desc='The time the Sales Order was modified.'/>"
            + "<output name=editsequence"
            + "             desc='An identifier for this copy of the object, used for versioning.'/>"
            + customFieldOutputParams;

    /**
     * Builds the input descriptors on each call rather than once, because four entries depend on
     * getRequestMode(). In mode 1 it adds ismanuallyclosed, itemlineid#, item_behavior# (values
     * ADD, DELETE, UPDATE) and itemmanuallyclosed#, which are the inputs the update path of
     * setLineItems and setRequestFields relies on. Entries ending in # are indexed per line item.
     * customFieldMode is the input writeLineItems reads when formatting group-line custom fields.
     */
    protected String buildInputXml() {
        return "<input name=ponumber"
                + "                  desc='Purchase Order number.'/>"
                + "<input name=terms"
                + "                     desc='Terms of payment, predefined within QuickBooks (Terms List).'/>"
                + "<input name=termsid"
                + "                   desc='Terms of payment, predefined within QuickBooks (Terms List).'/>"
                + "<input name=duedate"
                + "                   desc='Date when payment is due (in yyyy-MM-dd, MM-dd-yy, MM-dd-yyyy, MM/dd/yy, or MM/dd/yyyy format).'/>"
                + "<input name=includelinkedtxns"
                + "         desc='Indicates whether to include linked transactions in the response.'/>"
                + "<input name=istobeprinted"
                + "             desc='Whether this invoice is to be printed.' />"
                + "<input name=istobeemailed"
                + "             desc='Whether this invoice is to be emailed.'/>"
                + "<input name=istaxincluded"
                + "             desc='Determines if tax is included in the transaction amount. Only available in international editions of QuickBooks.'/>"
                + "<input name=other"
                + "                     desc='Pre-defined QuickBooks Custom Field.' />"
                + "<input name=fob"
                + "                       desc='Freight on board.' />"
                + "<input name=taxitem"
                + "                   desc='The agency or group sales tax is paid to.'/>"
                + "<input name=taxitemid"
                + "                 desc='The agency or group sales tax is paid to.'/>"
                + ((getRequestMode() == 1) ? "<input name=ismanuallyclosed"
                + "          desc='Whether this Sales Order is manually closed.' />"
                : "")
                + "<input name=date"
                + "                      desc='Transaction date (in yyyy-MM-dd, MM-dd-yy, MM-dd-yyyy, MM/dd/yy, or MM/dd/yyyy format).'/>"
                + "<input name=shipmethod"
                + "                   desc='Shipping method. This must exist in QuickBooks (in Ship Via List).'/>"
                + "<input name=shipmethodid"
                + "                 desc='Shipping method. This must exist in QuickBooks (in Ship Via List).'/>"
                + "<input name=shipdate"
                + "                  desc='Shipping date (in yyyy-MM-dd, MM-dd-yy, MM-dd-yyyy, MM/dd/yy, or MM/dd/yyyy format).'/>"
                + inputAddressFields( "billing", "SalesOrder", "billing " )
                + inputAddressFields( "shipping", "SalesOrder", "shipping " )
                + "<input name=memo"
                + "                      desc='Memo regarding this transaction.'/>"
                + "<input name=message"
                + "                   desc='Message to customer to appear in the invoice/salesreceipt/creditmemo. This must exist in QuickBooks (in Customer Message list).'/>"
                + "<input name=messageid"
                + "                 desc='Message to customer to appear in the invoice/salesreceipt/creditmemo. This must exist in QuickBooks (in Customer Message list).'/>"
                + "<input name=salesrep"
                + "                  desc='Reference to (initials of) sales rep. This must exist in QuickBooks (in Sales Rep List).'/>"
                + "<input name=salesrepid"
                + "                desc='Reference to (initials of) sales rep. This must exist in QuickBooks (in Sales Rep List).'/>"
                + "<input name=class"
                + "                     desc='A reference to the class of transaction.'/>"
                + "<input name=classid"
                + "                   desc='A reference to the class of transaction.'/>"
                + "<input name=template"
                + "                  desc='Template used by this transaction.'/>"
                + "<input name=templateid"
                + "                desc='Template used by this transaction.'/>"
                + "<input name=itemname#"
                + "                 desc='The name of the item. The item must exist in QuickBooks (in Item list).'/>"
                + ((getRequestMode() == 1) ? "<input name=itemlineid#"
                + "              desc='The line id of the item. This lineId can be used to update this item.'/>"
                : "")
                + ((getRequestMode() == 1) ? "<input name=item_behavior#"
                + "  desc='The behavior for the item. This is required for updating items. There are three behaviors: Add, Delete and Update.'"
                + " values='ADD,DELETE,UPDATE'/>"
                : "")
                + "<input name=itemunitofmeasure#"
                + "        desc='Unit of measure describing the Quantity. Requires QBXML Version 7.0 or higher.'/>"
                + "<input name=itemratepercent#"
                + "          desc='A markup or discount percentage.'/>"
                + "<input name=itemclass#"
                + "                desc='Reference to the class of the item.'/>"
                + "<input name=itemclassid#"
                + "              desc='Reference to the class of the item.'/>"
                + ((getRequestMode() == 1) ? "<input name=itemmanuallyclosed#"
                + "      desc='Manually closed of the item.' />"
                : "")
                + "<input name=itemgroup#"
                + "                desc='Item group name. Reference to a group of line items this item is part of. This must exist in QuickBooks.'/>"
                + "<input name=itemgroupid#"
                + "              desc='Item group id. Reference to a group of line items this item is part of. This must exist in QuickBooks.'/>"
                + "<input name=itemdescription#"
                + "          desc='Item description.'/>"
                + "<input name=itemother1#"
                + "               desc='Standard QuickBooks Custom Field available for transaction line items. Requires QBXML Version 6.0 or higher.'/>"
                + "<input name=itemother2#"
                + "               desc='Standard QuickBooks Custom Field available for transaction line items. Requires QBXML Version 6.0 or higher.'/>"
                + "<input name=itemrate#"
                + "                 desc='Item rate. Enter in the form of dollars and cents (i.e. 1.00).'/>"
                + "<input name=itemamount#"
                + "               desc='Item amount. Enter in the form of dollars and cents (i.e. 1.00).'/>"
                + "<input name=iteminventorysiteid#"
                + "      desc='The inventory site id of this item. This needs QBXML version at least 10.0.'/>"
                + "<input name=iteminventorysitename#"
                + "    desc='The inventory site name of this item. This needs QBXML version at least 10.0.'/>"
                + "<input name=itemserialnumber#"
                + "         desc='The serial number of this item. This needs QBXML version at least 11.0. You can specify either itemserialnumber or itemlotnumber.'/>"
                + "<input name=itemlotnumber#"
                + "            desc='The lot number of this item. This needs QBXML version at least 11.0. You can specify either itemserialnumber or itemlotnumber.'/>"
                + "<input name=itemtaxcode#"
                + "              desc='Item tax code name (TAX or NON or any other custom tax code the user has defined in QuickBooks).'/>"
                + "<input name=itemtaxcodeid#"
                + "            desc='Item tax code id.'/>"
                + "<input name=itempricelevel#"
                + "           desc='Item price level name. This must exist in QuickBooks (Price Level list).'/>"
                + "<input name=itempricelevelid#"
                + "         desc='Item price level id. This must exist in QuickBooks (Price Level list).'/>"
                + "<input name=itemquantity#"
                + "             desc='Item quantity.'/>"
                + "<input name=customFieldMode"
                + "           desc='What format custom fields should be in. Specify either "
                + "XML "
                + "or JSON.' default='XML'/>";
    }

    /**
     * Applies the indexed customfield_name and customfield_value pairs to the request, then, on
     * the update path only, the per-line custom fields through addItemCustomFields.
     * IncludeRetElements is configured to TxnID, EditSequence and DataExtRet before any retrieval.
     * The transaction is re-read by its id before values are set, and again afterwards when at
     * least one value was applied.
     */
    protected void addCustomFields( RequestContext3 requestContext, SalesOrderRequest req )
            throws QbException3 {
        // Custom fields
        boolean mustRequery = false;
        // With a count of zero neither re-read happens and the loop is skipped, but
        // addItemCustomFields still runs in mode 1.
        int customFieldsCount = requestContext.count( "customfield_name" );
        req.config( "IncludeRetElements=TxnID,EditSequence,DataExtRet" );
        if (customFieldsCount > 0) {
            // The first re-read depends only on the count of names, not on whether any of them is
            // non-empty.
            req.get( req.getTxnId() );
        }
        for (int i = 0; i < customFieldsCount; i++) {
            String cfName = requestContext.getIndexed( "customfield_name", i );
            // Empty or missing names are skipped and do not trigger the second re-read; for
            // example names ["Color", "", "Size"] apply two custom fields and set mustRequery.
            if (!StringUtils2.isEmpty( cfName )) {
                String cfValue = requestContext.getIndexed( "customfield_value", i );
                // A missing value at the same index is passed as an empty string rather than
                // skipping the field, so a name without a value still calls setCustomField.
                if (cfValue == null) {
                    cfValue = "";
                }
                req.setCustomField( cfName, cfValue );
                mustRequery = true;
            }
        }
        // The second re-read runs only after at least one setCustomField call; when every supplied
        // name was empty it is skipped.
        if (mustRequery) {
            req.get( req.getTxnId() );
        }
        // Line-level custom fields are handled here only on the update path; on the add path
        // setLineItems splices them into each line aggregate instead.
        if (getRequestMode() == 1) {
            addItemCustomFields( requestContext, req );
        }

    }

    /**
     * Passes an empty selection list, which writeHeaderFields treats as a request to write every
     * header group.
     */
    protected void processOutput( RequestContext3 requestContext, SalesOrderRequest req )
            throws QbException3 {
        Vector<String> dummy = new Vector<String>();
        processOutputFields( requestContext, req, dummy );
    }

    /**
     * Produces rows for the given selection with an empty row path; outputFields holds QBXML
     * element names such as TxnID or RefNumber, not the lowercase output names.
     */
    protected void processOutputFields( RequestContext3 requestContext, SalesOrderRequest req, Vector<String> outputFields )
            throws QbException3 {
        processRecords( requestContext, req, "", outputFields );
    }

    /**
     * Logs the response, then chooses the row shape from outputitem. With "lineitem" each line
     * item, and each item inside a group line, becomes its own row carrying the header fields;
     * with "linkedtxn" each linked transaction becomes a row; any other value, or none, writes
     * header, linked-transaction and line values and closes a single row here. Every exception,
     * including QbException3 from the writers, leaves wrapped in WrappedOAuthException.
     */
    protected void processRecords( RequestContext3 requestContext, SalesOrderRequest req, String rowPath,
                                   Vector<String> outputFields ) throws QbException3 {
        try {
            logResponse( requestContext, req );
            //here we check to see if the user specified outputItem or default outputItem
            String outputItem = requestContext.get( "outputitem" );
            // Matching uses equals, so it is exact and case-sensitive; "LineItem" falls through to
            // the single-row branch.
            if (!StringUtils2.isEmpty( outputItem ) && outputItem.equals( "lineitem" )) {
                //here we start at the lineItem level, and only return them
                writeLineItems( requestContext, req, true, rowPath, outputFields );

            } else if (!StringUtils2.isEmpty( outputItem ) && outputItem.equals( "linkedtxn" )) {
                //here we start at the linkedTrans level, and only return them
                writeLinkedTxns( requestContext, req, true, rowPath, outputFields );

            } else {
                //here we start at the parent level, and ignore outputItem
                writeHeaderFields( requestContext, req, outputFields );
                // isLine false tells both writers not to close rows themselves, so nothing is
                // emitted until rows@next is set and nextRow is called below.
                writeLinkedTxns( requestContext, req, false, rowPath, outputFields );
                writeLineItems( requestContext, req, false, rowPath, outputFields );
                // Every row in this class is closed the same way: rows@next is set to rowPath,
                // then nextRow is called.
                requestContext.set( "rows@next", rowPath );
                requestContext.nextRow();
            }
        } catch (Exception e) {
            throw new WrappedOAuthException( e );
        }
    }


    /**
     * Writes the order-level outputs for the current row. With an empty selection every group is
     * written; otherwise a group is written only when its QBXML element name is in the list, and
     * one name can yield several outputs, as CustomerRef yields customerid and customername.
     * includelinkedtxns is written unconditionally, and custom field outputs are read from the
     * response XML at the end whatever the selection.
     */
    private void writeHeaderFields(RequestContext3 requestContext, SalesOrderRequest req,
                                   Vector<String> selectFields) throws QbException3 {
        int selectFieldCount = selectFields.size();

        if (selectFieldCount == 0 || selectFields.contains( "TxnID" )) {
            requestContext.set( "id", req.getTxnId() );
        }
        if (selectFieldCount == 0 || selectFields.contains( "RefNumber" )) {
            requestContext.set( "referencenumber", req.getRefNumber() );
        }
        if (selectFieldCount == 0 || selectFields.contains( "CustomerRef" )) {
            requestContext.set( "customerid", req.getCustomerId() );
            requestContext.set( "customername", req.getCustomerName() );
        }
        // Dates are written only when non-empty, so an order without a ship or due date makes no
        // set call for those outputs rather than writing an empty string.
        if (selectFieldCount == 0 || selectFields.contains( "TxnDate" )) {
            if (!StringUtils2.isEmpty( req.getTxnDate() )) {
                requestContext.set( "date", req.getTxnDate() );
            }
        }
        if (selectFieldCount == 0 || selectFields.contains( "ShipDate" )) {
            if (!StringUtils2.isEmpty( req.getShipDate() )) {
                requestContext.set( "shipdate", req.getShipDate() );
            }
        }
        if (selectFieldCount == 0 || selectFields.contains( "DueDate" )) {
            if (!StringUtils2.isEmpty( req.getDueDate() )) {
                requestContext.set( "duedate", req.getDueDate() );
            }
        }
        if (selectFieldCount == 0 || selectFields.contains( "Other" )) {
            requestContext.set( "other", req.getOther() );
        }
        requestContext.set( "includelinkedtxns", StringUtils2.valueOf( req.getIncludeLinkedTxns() ) );
        if (selectFieldCount == 0 || selectFields.contains( "ShipMethodRef" )) {
            requestContext.set( "shipmethodid", req.getShipMethodId() );
            requestContext.set( "shipmethod", req.getShipMethodName() );
        }
        if (selectFieldCount == 0 || selectFields.contains( "Memo" )) {
            requestContext.set( "memo", req.getMemo() );
        }
        // fob is written under the BillAddress selection and is read from the FOB configuration
        // value rather than a typed getter.
        if (selectFieldCount == 0 || selectFields.contains( "BillAddress" )) {
            requestContext.set( "fob", req.config( "FOB" ) );
        }
        if (selectFieldCount == 0 || selectFields.contains( "SalesRepRef" )) {
            requestContext.set( "salesrepid", req.getSalesRepId() );
            requestContext.set( "salesrep", req.getSalesRepName() );
        }
        if (selectFieldCount == 0 || selectFields.contains( "ClassRef" )) {
            // Several values come from req.config lookups by bare name, such as ClassId or
            // TemplateName; setRequestFields writes the same settings with "Name=value" strings.
            requestContext.set( "classid", req.config( "ClassId" ) );
            requestContext.set( "class", req.config( "ClassName" ) );
        }
        if (selectFieldCount == 0 || selectFields.contains( "PONumber" )) {
            requestContext.set( "ponumber", req.getPoNumber() );
        }
        if (selectFieldCount == 0 || selectFields.contains( "TermsRef" )) {
            requestContext.set( "termsid", req.getTermsId() );
            requestContext.set( "terms", req.getTermsName() );
        }
        if (selectFieldCount == 0 || selectFields.contains( "TemplateRef" )) {
            requestContext.set( "templateid", req.config( "TemplateId" ) );
            requestContext.set( "template", req.config( "TemplateName" ) );
        }
        if (selectFieldCount == 0 || selectFields.contains( "CurrencyRef" )) {
            requestContext.set( "currencyid", req.config( "CurrencyId" ) );
            requestContext.set( "currencyname", req.config( "CurrencyName" ) );
        }
        if (selectFieldCount == 0 || selectFields.contains( "ExchangeRate" )) {
            requestContext.set( "exchangerate", req.config( "ExchangeRate" ) );
        }
        if (selectFieldCount == 0 || selectFields.contains( "IsTaxIncluded" )) {
            requestContext.set( "istaxincluded", req.config( "IsTaxIncluded" ) );
        }
        // This IsToBeEmailed value is followed further down by a second write under the same
        // selection, and that later value is the one left in istobeemailed.
        if (selectFieldCount == 0 || selectFields.contains( "IsToBeEmailed" )) {
            requestContext.set( "istobeemailed", req.config( "IsToBeEmailed" ) );
        }
        if (selectFieldCount == 0 || selectFields.contains( "TotalAmountInHomeCurrency" )) {
            requestContext.set( "totalamountinhomecurrency", req.config( "TotalAmountInHomeCurrency" ) );
        }
        if (selectFieldCount == 0 || selectFields.contains( "SalesTaxTotal" )) {
            requestContext.set( "tax", req.getSalesTaxTotal() );
        }
        if (selectFieldCount == 0 || selectFields.contains( "ItemSalesTaxRef" )) {
            requestContext.set( "taxitemid", req.getItemSalesTaxId() );
            requestContext.set( "taxitem", req.getItemSalesTaxName() );
        }
        if (selectFieldCount == 0 || selectFields.contains( "SalesTaxPercentage" )) {
            requestContext.set( "taxpercent", req.config( "SalesTaxPercentage" ) );
        }
        if (selectFieldCount == 0 || selectFields.contains( "CustomerSalesTaxCodeRef" )) {
            requestContext.set( "customertaxcodeid", req.config( "CustomerSalesTaxId" ) );
            requestContext.set( "customertaxcode", req.config( "CustomerSalesTaxName" ) );
        }
        if (selectFieldCount == 0 || selectFields.contains( "TxnNumber" )) {
            requestContext.set( "txnnumber", req.config( "TransactionNumber" ) );
        }
        if (selectFieldCount == 0 || selectFields.contains( "TimeCreated" )) {
            if (!StringUtils2.isEmpty( req.config( "TimeCreated" ) )) {
                requestContext.set( "timecreated", req.config( "TimeCreated" ) );
            }
        }
        if (selectFieldCount == 0 || selectFields.contains( "TimeModified" )) {
            if (!StringUtils2.isEmpty( req.config( "TimeModified" ) )) {
                requestContext.set( "timemodified", req.config( "TimeModified" ) );
            }
        }
        if (selectFieldCount == 0 || selectFields.contains( "IsFullyInvoiced" )) {
            requestContext.set( "isfullyinvoiced", "" + req.isFullyInvoiced() );
        }
        if (selectFieldCount == 0 || selectFields.contains( "IsManuallyClosed" )) {
            // Maps the stored code: 0 becomes "Not Set", 1 "True", 2 "False", 3 is written as the
            // digit "3", and any other code makes no set call. setRequestFields stores 1 for a
            // true input and 2 otherwise, so input values come back as "True" or "False".
            switch (req.getManuallyClosed()) {
                case 0:
                    requestContext.set( "ismanuallyclosed", "Not Set" );
                    break;
                case 1:
                    requestContext.set( "ismanuallyclosed", "True" );
                    break;
                case 2:
                    requestContext.set( "ismanuallyclosed", "False" );
                    break;
                case 3:
                    requestContext.set( "ismanuallyclosed", "" + req.getManuallyClosed() );
                    break;
                default:
                    break;
            }
        }
        if (selectFieldCount == 0 || selectFields.contains( "IsToBePrinted" )) {
            requestContext.set( "istobeprinted", "" + req.isToBePrinted() );
        }

        if (selectFieldCount == 0 || selectFields.contains( "IsToBeEmailed" )) {
            // Parses the raw response again with NoteBuilder, with EnforceMaxLength turned off,
            // and reads the IsToBeEmailed element; this value replaces the one written from
            // req.config earlier.
            NoteBuilder nb = new NoteBuilder();
            nb.config( "EnforceMaxLength=False" );
            nb.load( req.getResponseXml() );
            requestContext.set( "istobeemailed", nb.getValue( "IsToBeEmailed" ) );
        }

        if (selectFieldCount == 0 || selectFields.contains( "BillAddress" )) {
            addAddressFields( requestContext, "billing", req.getBillAddress() );
        }
        if (selectFieldCount == 0 || selectFields.contains( "ShipAddress" )) {
            addAddressFields( requestContext, "shipping", req.getShipAddress() );
        }
        if (selectFieldCount == 0 || selectFields.contains( "SalesOrderLineRet" )) {
            // itemcount is the number of top-level lines, so a group line counts once however many
            // items it holds.
            requestContext.set( "itemcount", "" + req.getLineItemCount() );
        }
        if (selectFieldCount == 0 || selectFields.contains( "Subtotal" )) {
            requestContext.set( "subtotal", req.getSubtotal() );
        }
        if (selectFieldCount == 0 || selectFields.contains( "TotalAmount" )) {
            requestContext.set( "totalamount", req.getTotalAmount() );
        }
        if (selectFieldCount == 0 || selectFields.contains( "CustomerMsgRef" )) {
            requestContext.set( "messageid", req.getCustomerMessageId() );
            requestContext.set( "message", req.getCustomerMessageName() );
        }
        if (selectFieldCount == 0 || selectFields.contains( "LinkedTxn" )) {
            // Only the count is recorded here; the individual linked transactions are written by
            // writeLinkedTxns.
            int count = req.getLinkedTxnCount();
            requestContext.set( "transactioncount", "" + count );
        }
        if (selectFieldCount == 0 || selectFields.contains( "EditSequence" )) {
            requestContext.set( "editsequence", req.config( "EditSequence" ) );
        }
        //write out customfields
        readCustomFieldOutputs( requestContext, req.getResponseXml() );
    }

    /**
     * Writes the fields of each linked transaction by index, skipping the date when it is empty.
     * With isLine true each linked transaction also gets the header fields and becomes its own
     * row, so an order with two linked transactions yields two rows and one with none yields no
     * rows from here; with isLine false no row is closed.
     */
    private void writeLinkedTxns(RequestContext3 requestContext, SalesOrderRequest req,
                                 boolean isLine, String rowPath, Vector<String> selectFields) throws QbException3 {
        for (int i = 0; i < req.getLinkedTxnCount(); i++) {

            //write the transaction elements
            requestContext.set( "transactionid#", req.getLinkedTxnId( i ) );
            if (!StringUtils2.isEmpty( req.getLinkedTxnDate( i ) )) {
                requestContext.set( "transactiondate#", req.getLinkedTxnDate( i ) );
            }
            requestContext.set( "transactionlinktype#", req.getLinkedTxnLinkType( i ) );
            requestContext.set( "transactionreferencenumber#", req.getLinkedTxnRefNumber( i ) );
            requestContext.set( "transactiontype#", req.getLinkedTxnType( i ) );
            requestContext.set( "transactionamount#", req.getLinkedTxnAmount( i ) );
            // Rewriting the header for each row makes every emitted row carry the order values
            // next to that linked transaction.
            if (isLine) {
                writeHeaderFields( requestContext, req, selectFields );
                requestContext.set( "rows@next", rowPath );
                requestContext.nextRow();
            }
        }
    }


    /**
     * Writes line-item outputs after recomputing itemcount. Plain lines take their values from the
     * request getters; a line with a non-empty group name is parsed as an ItemGroupLine and
     * written once for the group itself and then once per contained item. With isLine true each of
     * these becomes a row with the header fields repeated, so a group of three items produces four
     * rows while a plain line produces one.
     */
    private void writeLineItems(RequestContext3 requestContext, SalesOrderRequest req,
                                boolean isLine, String rowPath, Vector<String> selectFields) throws QbException3 {
        int count = req.getLineItemCount();
        requestContext.set( "itemcount", "" + count );
        for (int i = 0; i < count; i++) {
            requestContext.set( "itemid#", req.getItemId( i ) );
            requestContext.set( "itemname#", req.getItemName( i ) );
            requestContext.set( "itemlineid#", req.getItemLineId( i ) );
            requestContext.set( "itemgroup#", req.getItemGroupName( i ) );
            requestContext.set( "itemgroupid#", req.getItemGroupId( i ) );
            requestContext.set( "itemquantity#", req.getItemQuantity( i ) );
            // A trailing percent sign is stripped, so "15%" is written as "15" while "12.50" is
            // unchanged; the same stripping is applied to group items below and to input rates in
            // setLineItems.
            String rate = req.getItemRate( i );
            if (!StringUtils2.isEmpty( rate ) && rate.endsWith( "%" )) {
                rate = rate.substring( 0, rate.length() - 1 );
            }
            requestContext.set( "itemrate#", rate );
            requestContext.set( "itemother1#", req.getItemOther1( i ) );
            requestContext.set( "itemother2#", req.getItemOther2( i ) );
            requestContext.set( "itemdescription#", req.getItemDescription( i ) );
            requestContext.set( "itemtaxcode#", req.getItemTaxCodeName( i ) );
            requestContext.set( "itemtaxcodeid#", req.getItemTaxCodeId( i ) );
            requestContext.set( "itemunitofmeasure#", req.getItemUnitOfMeasure( i ) );
            requestContext.set( "itemratepercent#", req.getItemRatePercent( i ) );
            requestContext.set( "itemclass#", req.getItemClassName( i ) );
            requestContext.set( "itemclassid#", req.getItemClassId( i ) );
            requestContext.set( "iteminvoicedamount#", req.getItemInvoicedAmount( i ) );
            // Line-scoped configuration keys put the index after LineItems, e.g.
            // LineItems[2].SerialNumber for i = 2, matching the keys setLineItems writes.
            requestContext.set( "iteminventorysiteid#", req.config( "LineItems[" + i + "].InventorySiteId" ) );
            requestContext.set( "iteminventorysitename#", req.config( "LineItems[" + i + "].InventorySiteName" ) );
            requestContext.set( "itemserialnumber#", req.config( "LineItems[" + i + "].SerialNumber" ) );
            requestContext.set( "itemlotnumber#", req.config( "LineItems[" + i + "].LotNumber" ) );

            // The unit-of-measure-set keys put the index after the property instead, as in
            // LineItems.OverrideUOMSetId[2], and these output names keep their mixed case.
            requestContext.set( "ItemUOMSetListID#", req.config( "LineItems.OverrideUOMSetId[" + i + "]" ) );
            requestContext.set( "ItemUOMSetFullName#", req.config( "LineItems.OverrideUOMSetName[" + i + "]" ) );

            // Line codes map 0 to "NotSet" (no space), 1 to "True", 2 to "False", and any other
            // code to its digits; setLineItems stores 1 or 2 from input.
            int manuallyClosed = req.getItemManuallyClosed( i );
            if (manuallyClosed == 0) {
                requestContext.set( "itemmanuallyclosed#", "NotSet" );
            } else if (manuallyClosed == 1) {
                requestContext.set( "itemmanuallyclosed#", "True" );
            } else if (manuallyClosed == 2) {
                requestContext.set( "itemmanuallyclosed#", "False" );
            } else {
                requestContext.set( "itemmanuallyclosed#", "" + manuallyClosed );
            }


            // A line is handled as a group here only when its group name is non-empty; a group id
            // alone leaves it on the plain-line branch.
            if (!StringUtils2.isEmpty( req.getItemGroupName( i ) )) {
                //ItemGroupLine
                ItemGroupLine line = new ItemGroupLine();
                // Uses the same kind value, 5, as the group handling in setLineItems, together
                // with the request's QBXML version, before loading the line's aggregate.
                line.setKind( 5 );
                line.setQbxmlVersion( req.getQbxmlVersion() );

                line.setAggregate( req.getLineItemAggregate( i ) );
                // For the group row itself, itemamount is the group total and custom fields come
                // from extractDataExtXml on the whole group aggregate, formatted according to the
                // customFieldMode input.
                requestContext.set( "itemamount#", line.getTotalAmount() );
                requestContext.set( "itemcustomfields#", extractDataExtXml( requestContext, req.getLineItemAggregate( i ), true,
                        requestContext.get( "customFieldMode" ) ) );

                // The group row is closed before its items are written, so the group total appears
                // ahead of its component rows.
                if (isLine) {
                    writeHeaderFields( requestContext, req, selectFields );
                    requestContext.set( "rows@next", rowPath );
                    requestContext.nextRow();
                }

                // Each contained item overwrites the per-line outputs, while group name and id
                // come from the enclosing group so every item row names its group.
                for (int j = 0; j < line.getItemCount(); j++) {
                    requestContext.set( "itemamount#", line.getItemAmount( j ) );
                    requestContext.set( "itemid#", line.getItemId( j ) );
                    requestContext.set( "itemname#", line.getItemName( j ) );
                    requestContext.set( "itemlineid#", line.getItemTxnLineId( j ) );
                    //group item needs to be the same as the parent
                    requestContext.set( "itemgroup#", line.getItemGroupName() );
                    requestContext.set( "itemgroupid#", line.getItemGroupId() );
                    requestContext.set( "itemquantity#", line.getItemQuantity( j ) );
                    rate = line.getItemRate( j );
                    if (!StringUtils2.isEmpty( rate ) && rate.endsWith( "%" )) {
                        rate = rate.substring( 0, rate.length() - 1 );
                    }
                    requestContext.set( "itemrate#", rate );
                    requestContext.set( "itemother1#", line.getItemOther1( j ) );
                    requestContext.set( "itemother2#", line.getItemOther2( j ) );
                    requestContext.set( "itemdescription#", line.getItemDescription( j ) );
                    requestContext.set( "itemtaxcode#", line.getItemTaxCodeName( j ) );
                    requestContext.set( "itemtaxcodeid#", line.getItemTaxCodeId( j ) );
                    requestContext.set( "itemunitofmeasure#", line.getItemUnitOfMeasure( j ) );
                    requestContext.set( "itemratepercent#", line.getItemRatePercent( j ) );
                    requestContext.set( "itemclass#", line.getItemClassName( j ) );
                    requestContext.set( "itemclassid#", line.getItemClassId( j ) );

                    // The group's print-items-in-group flag is repeated on every item row.
                    requestContext.set( "itemIsGetPrintItemsInGroup#", "" + line.isPrintItemsInGroup() );

                    // Contained items report an empty invoiced amount; only plain and group lines
                    // take one from req.getItemInvoicedAmount.
                    requestContext.set( "iteminvoicedamount#", "" );

                    manuallyClosed = line.getItemManuallyClosed( j );
                    if (manuallyClosed == 0) {
                        requestContext.set( "itemmanuallyclosed#", "NotSet" );
                    } else if (manuallyClosed == 1) {
                        requestContext.set( "itemmanuallyclosed#", "True" );
                    } else if (manuallyClosed == 2) {
                        requestContext.set( "itemmanuallyclosed#", "False" );
                    } else {
                        requestContext.set( "itemmanuallyclosed#", "" + manuallyClosed );
                    }
                    // Item custom fields come from the item's own XML rather than from the group
                    // aggregate.
                    requestContext.set( "itemcustomfields#", getCustomFieldXml( requestContext,
                            line.getItemXml( j ) ) );
                    if (isLine) {
                        writeHeaderFields( requestContext, req, selectFields );
                        requestContext.set( "rows@next", rowPath );
                        requestContext.nextRow();
                    }
                } //end for
            } //end if group item
            else {
                // Plain lines read custom fields from their aggregate with getCustomFieldXml,
                // without the customFieldMode argument used for group rows.
                requestContext.set( "itemcustomfields#", getCustomFieldXml( requestContext,
                        req.getLineItemAggregate( i ) ) );
                requestContext.set( "itemamount#", req.getItemAmount( i ) );
                if (isLine) {
                    writeHeaderFields( requestContext, req, selectFields );
                    requestContext.set( "rows@next", rowPath );
                    requestContext.nextRow();
                }
            }
        }
    }



    /**
     * Copies order-level inputs onto the request and wraps any failure in WrappedOAuthException.
     * Most inputs are applied whenever present, even when empty, so an empty memo reaches setMemo
     * as an empty string; includelinkedtxns, istobeprinted and ismanuallyclosed are applied only
     * when non-empty because they are parsed as booleans. Inputs without typed setters go through
     * req.config as "Name=value" strings.
     */
    protected void setRequestFields( RequestContext3 requestContext, SalesOrderRequest req ) throws QbException3 {
        try {
            if (requestContext.get( "referencenumber" ) != null) {
                req.setRefNumber( requestContext.get( "referencenumber" ) );
            }
            if (requestContext.get( "date" ) != null) {
                req.setTxnDate( toQbDate( requestContext.get( "date" ) ) );
            }
            if (requestContext.get( "shipdate" ) != null) {
                req.setShipDate( toQbDate( requestContext.get( "shipdate" ) ) );
            }
            if (requestContext.get( "duedate" ) != null) {
                req.setDueDate( toQbDate( requestContext.get( "duedate" ) ) );
            }
            if (requestContext.get( "taxitem" ) != null) {
                req.setItemSalesTaxName( requestContext.get( "taxitem" ) );
            }
            if (requestContext.get( "taxitemid" ) != null) {
                req.setItemSalesTaxId( requestContext.get( "taxitemid" ) );
            }
            if (requestContext.get( "other" ) != null) {
                req.setOther( requestContext.get( "other" ) );
            }
            if (!StringUtils2.isEmpty( requestContext.get( "includelinkedtxns" ) )) {
                req.setIncludeLinkedTxns( NumberParser.isTrue( requestContext.get( "includelinkedtxns" ) ) );
            }

            if (!StringUtils2.isEmpty( requestContext.get( "istobeprinted" ) )) {
                req.setIsToBePrinted( NumberParser.isTrue( requestContext.get( "istobeprinted" ) ) );
            }
            if (requestContext.get( "shipmethod" ) != null) {
                req.setShipMethodName( requestContext.get( "shipmethod" ) );
            }
            if (requestContext.get( "shipmethodid" ) != null) {
                req.setShipMethodId( requestContext.get( "shipmethodid" ) );
            }
            if (requestContext.get( "terms" ) != null) {
                req.setTermsName( requestContext.get( "terms" ) );
            }
            if (requestContext.get( "termsid" ) != null) {
                req.setTermsId( requestContext.get( "termsid" ) );
            }
            if (requestContext.get( "memo" ) != null) {
                req.setMemo( requestContext.get( "memo" ) );
            }
            if (requestContext.get( "fob" ) != null) {
                // The value is appended verbatim, so a fob of "Origin" becomes the configuration
                // string "FOB=Origin".
                req.config( "FOB=" + requestContext.get( "fob" ) );
            }
            if (requestContext.get( "ponumber" ) != null) {
                req.setPoNumber( requestContext.get( "ponumber" ) );
            }
            if (requestContext.get( "message" ) != null) {
                req.setCustomerMessageName( requestContext.get( "message" ) );
            }
            if (requestContext.get( "messageid" ) != null) {
                req.setCustomerMessageId( requestContext.get( "messageid" ) );
            }
            if (requestContext.get( "salesrep" ) != null) {
                req.setSalesRepName( requestContext.get( "salesrep" ) );
            }
            if (requestContext.get( "salesrepid" ) != null) {
                req.setSalesRepId( requestContext.get( "salesrepid" ) );
            }
            if (requestContext.get( "class" ) != null) {
                req.config( "ClassName=" + requestContext.get( "class" ) );
            }
            if (requestContext.get( "classid" ) != null) {
                req.config( "ClassId=" + requestContext.get( "classid" ) );
            }
            if (requestContext.get( "template" ) != null) {
                req.config( "TemplateName=" + requestContext.get( "template" ) );
            }
            if (requestContext.get( "templateid" ) != null) {
                req.config( "TemplateId=" + requestContext.get( "templateid" ) );
            }
            // These inputs are named customersalestaxname and customersalestaxid, while
            // writeHeaderFields reports the same configuration values as customertaxcode and
            // customertaxcodeid.
            if (requestContext.get( "customersalestaxname" ) != null) {
                req.config( "CustomerSalesTaxName=" + requestContext.get( "customersalestaxname" ) );
            }
            if (requestContext.get( "customersalestaxid" ) != null) {
                req.config( "CustomerSalesTaxId=" + requestContext.get( "customersalestaxid" ) );
            }
            if (requestContext.get( "exchangerate" ) != null) {
                req.config( "ExchangeRate=" + requestContext.get( "exchangerate" ) );
            }
            if (requestContext.get( "istaxincluded" ) != null) {
                req.config( "IsTaxIncluded=" + requestContext.get( "istaxincluded" ) );
            }
            if (requestContext.get( "istobeemailed" ) != null) {
                // The input is normalized with StringUtils2.parseBoolean, default false, before
                // being written into the configuration string.
                req.config( "IsToBeEmailed=" + StringUtils2.parseBoolean( requestContext.get( "istobeemailed" ), false ) );
            }
            if (requestContext.get( "totalamountinhomecurrency" ) != null) {
                req.config( "TotalAmountInHomeCurrency=" + requestContext.get( "totalamountinhomecurrency" ) );
            }
            // A non-empty value accepted by NumberParser.isTrue is stored as 1 and any other as 2,
            // the codes writeHeaderFields reports as "True" and "False".
            if (!StringUtils2.isEmpty( requestContext.get( "ismanuallyclosed" ) )) {
                if (NumberParser.isTrue( requestContext.get( "ismanuallyclosed" ) )) {
                    req.setManuallyClosed( 1 );
                } else {
                    req.setManuallyClosed( 2 );
                }
            }
        } catch (Exception e) {
            throw new WrappedOAuthException( e );
        }
    }

    /**
     * Applies line-item inputs. On the add path all existing lines are cleared and one line is
     * appended per input index. On the update path each input index carries an item_behavior of
     * ADD, DELETE or UPDATE and targets a line by itemlineid, while group lines are collected
     * first and written back as whole aggregates after the loop. The update path can also drop
     * lines absent from the input and refuses to leave the order with no lines.
     */
    protected void setLineItems( RequestContext3 requestContext, SalesOrderRequest req )
            throws QbException3 {
        int lineCount = 0;
        ParamMap paramMap = null;
        String[] updatedItemIds = null;
        //check to see how many items we need to work with
        Vector groupItems = new Vector();
        // The existing line ids are snapshotted before any edits, because deletes and appends
        // below shift line indexes; the snapshot drives the delete-absent step at the end.
        if (getRequestMode() == 1) {
            updatedItemIds = new String[req.getLineItemCount()];
            for (int i = 0; i < req.getLineItemCount(); i++) {
                updatedItemIds[i] = req.getItemLineId( i );
                // Lines with a non-empty group id are parsed into ItemGroupLine objects that
                // addOrUpdateItemLine may change and that the loop after the main loop writes
                // back.
                if (!StringUtils2.isEmpty( req.getItemGroupId( i ) )) {
                    //add to the group
                    ItemGroupLine itemGroupLine = new ItemGroupLine();
                    itemGroupLine.setKind( 5 );
                    itemGroupLine.setQbxmlVersion( req.getQbxmlVersion() );
                    itemGroupLine.setAggregate( req.getLineItemAggregate( i ) );
                    groupItems.add( itemGroupLine );
                }
            }
            // The number of input lines in mode 1 is the number of item_behavior values; three
            // itemname values with two item_behavior values process only the first two.
            lineCount = requestContext.count( "item_behavior" );
        } else if (getRequestMode() == 0) {
            paramMap = requestContext.getParams();
            // In mode 0 the line count is the largest value count among parameters whose names
            // start with "item", since item parameters need not have the same number of values;
            // itemname given three times and itemquantity twice builds three lines.
            String[] paramNames = paramMap.findNames( "item*" );
            lineCount = 0;
            //compensate for lines not sharing count indexes
            for (int i = 0; i < paramNames.length; i++) {
                if (paramMap.getCount( paramNames[i] ) > lineCount) {
                    lineCount = paramMap.getCount( paramNames[i] );
                }
            }
            // Clearing first makes input index i equal the request line index in mode 0, which the
            // custom field splice at the end of each iteration relies on.
            req.clearLineItems();
        }
        Vector backlist = new Vector();
        String backInput = "";
        //here we set the line items.
        for (int i = 0; i < lineCount; i++) {
            // All indexed inputs for index i are read up front; any may be null or empty, and each
            // setter below is guarded by its own check.
            String itemName = requestContext.getIndexed( "itemname", i );
            String itemId = requestContext.getIndexed( "itemid", i );
            String itemUnitOfMeasure = requestContext.getIndexed( "itemunitofmeasure", i );
            String itemRatePercent = requestContext.getIndexed( "itemratepercent", i );
            String itemClassName = requestContext.getIndexed( "itemclass", i );
            String itemClassId = requestContext.getIndexed( "itemclassid", i );
            String itemManuallyClosed = requestContext.getIndexed( "itemmanuallyclosed", i );

            String sLineId = requestContext.getIndexed( "itemlineid", i );
            String sGroupItemName = requestContext.getIndexed( "itemgroup", i );
            String sGroupItemId = requestContext.getIndexed( "itemgroupid", i );

            String sDescription = requestContext.getIndexed( "itemdescription", i );
            String quantity = requestContext.getIndexed( "itemquantity", i );
            String rate = requestContext.getIndexed( "itemrate", i );
            if (!StringUtils2.isEmpty( rate ) && rate.endsWith( "%" )) {
                rate = rate.substring( 0, rate.length() - 1 );
            }
            String itemOther1 = requestContext.getIndexed( "itemother1", i );
            String itemOther2 = requestContext.getIndexed( "itemother2", i );
            String itemPriceLevelName = requestContext.getIndexed( "itempricelevel", i );
            String itemPriceLevelId = requestContext.getIndexed( "itempricelevelid", i );
            String itemTaxCodeName = requestContext.getIndexed( "itemtaxcode", i );
            String itemTaxCodeId = requestContext.getIndexed( "itemtaxcodeid", i );
            String itemAmount = requestContext.getIndexed( "itemamount", i );
            String itemInventorySiteId = requestContext.getIndexed( "iteminventorysiteid", i );
            String itemInventorySiteName = requestContext.getIndexed( "iteminventorysitename", i );
            String itemSerialNumber = requestContext.getIndexed( "itemserialnumber", i );
            String itemLotNumber = requestContext.getIndexed( "itemlotnumber", i );
            String sBehaver = requestContext.getIndexed( "item_behavior", i );

            if (!backlist.contains( sLineId )) {
                backlist.add( sLineId );
            }

            // index of the request line that this input line is applied to
            int lineIndex = i;
            // lineIndex starts as the input index and in mode 1 is redirected to the existing line
            // being changed or to the newly appended line.
            if (getRequestMode() == 1) {
                // Each processed input line in mode 1 needs a behavior; an empty one fails the
                // whole request with a 500 error naming item_behavior.
                if (StringUtils2.isEmpty( sBehaver )) {
                    throw ErrorFactory2.formatException( "500",
                            "The {0} must be specified for Update items.",
                            new Object[] {"item_behavior"} );
                }

                //if any of the groupItemName or groupItemId or itemLineId exist,
                //then we need to add it to the correct group
                if (StringUtils2.isEmpty( sGroupItemName ) && StringUtils2.isEmpty( sGroupItemId ) && StringUtils2.isEmpty( sLineId )) {
                    //do nothing, there is no group item to worry about
                } else if (addOrUpdateItemLine( groupItems, 5, requestContext, i )) {
                    // When a group name, group id or line id is given, addOrUpdateItemLine first
                    // gets the line along with the collected group lines; if it returns true the
                    // rest of this iteration is skipped.
                    continue;
                }

                //behave as normal
                if (!sBehaver.toUpperCase().equals( "ADD" )) {
                    // Behaviors are compared through toUpperCase, so "update" matches UPDATE;
                    // every behavior other than ADD, including unrecognized text, goes down this
                    // path and needs an existing line id.
                    if (StringUtils2.isEmpty( sLineId )) {
                        throw ErrorFactory2.formatException( "500",
                                "The {0} must be specified for update or " + "delete line items.",
                                new Object[] {"itemlineid"}
                        );
                    }
                    // The id joins backInput, the comma-joined list of ids named in the input that
                    // the delete-absent step searches, e.g. "L1,L2," after two such lines.
                    backInput += sLineId + ",";
                    int lindexFound = -1;
                    //find the index
                    for (int j = 0; j < req.getLineItemCount(); j++) {
                        // The lookup is by id against the current request lines, so indexes
                        // shifted by earlier deletes do not affect it.
                        if (sLineId.equals( req.getItemLineId( j ) )) {
                            lindexFound = j;
                            break;
                        }
                    }
                    // An id that is not on the order fails the request instead of being treated as
                    // an add.
                    if (lindexFound == -1) {
                        throw ErrorFactory2.formatException( "500",
                                "The line item of lineid {0} can not be found.",
                                new Object[] {sLineId}
                                                            );
                    }
                    //work on the existing line with this line id
                    lineIndex = lindexFound;
                } else {
                    sLineId = "-1";
                    lineIndex = req.getLineItemCount();
                    //this is a new item, append a line for it
                    req.addLineItem();
                }


                //Delete removes the line
                if (sBehaver.toUpperCase().equals( "DELETE" )) {
                    // DELETE removes the located line and skips all field setting, so other values
                    // given for that index are ignored.
                    req.removeLineItem( lineIndex );
                    continue;

                } else if (sBehaver.toUpperCase().equals( "UPDATE" )) {//On update, take missing values from the existing line
                    // Only null values are filled from the existing line; an empty string given as
                    // input is kept as it is.
                    if (sGroupItemName == null) {
                        sGroupItemName = req.getItemGroupName( lineIndex );
                    }
                    if (sGroupItemId == null) {
                        sGroupItemId = req.getItemGroupId( lineIndex );
                    }
                    if (itemName == null) {
                        itemName = req.getItemName( lineIndex );
                    }
                    if (itemId == null) {
                        itemId = req.getItemId( lineIndex );
                    }
                }
                // Writes back the existing id, or "-1" for a line added in this request.
                req.setItemLineId( lineIndex, sLineId );
            } //end updaterequest
            else if (getRequestMode() == 0) {
                //always add
                req.addLineItem();
            }


            // A group name or id makes the line a group line, in which case only quantity, unit of
            // measure and the group reference are applied and every plain-item field below is
            // skipped.
            boolean isGroup = false;
            if ((!StringUtils2.isEmpty( sGroupItemName )) || !StringUtils2.isEmpty( sGroupItemId )) {
                isGroup = true;
            } else if (!StringUtils2.isEmpty( itemName ) || !StringUtils2.isEmpty( itemId )) {
                isGroup = false;
            }
            if (!StringUtils2.isEmpty(quantity)) {
                req.setItemQuantity(lineIndex, quantity);
            }
            if (isValueSet(itemUnitOfMeasure)) {
                req.setItemUnitOfMeasure(lineIndex, itemUnitOfMeasure);
            }
            if (isGroup) {
                if (!StringUtils2.isEmpty(sGroupItemName)) {
                    req.setItemGroupName(lineIndex, sGroupItemName);
                }
                if (!StringUtils2.isEmpty(sGroupItemId)) {
                    req.setItemGroupId(lineIndex, sGroupItemId);
                }
            } else {
                if (!StringUtils2.isEmpty(itemName)) {
                    req.setItemName(lineIndex, itemName);
                }
                if (!StringUtils2.isEmpty(itemId)) {
                    req.setItemId(lineIndex, itemId);
                }
                if (isValueSet(sDescription)) {
                    req.setItemDescription(lineIndex, sDescription);
                }
                if (isValueSet(itemClassName)) {
                    req.setItemClassName(lineIndex, itemClassName);
                }
                if (isValueSet(itemClassId)) {
                    req.setItemClassId(lineIndex, itemClassId);
                }

                // An amount is applied only when the same line gives no rate percent.
                if (!StringUtils2.isEmpty(itemAmount) && StringUtils2.isEmpty(itemRatePercent)) {
                    req.setItemAmount(lineIndex, itemAmount);
                }
                if (isValueSet(itemTaxCodeName)) {
                    req.setItemTaxCodeName(lineIndex, itemTaxCodeName);
                }
                if (isValueSet(itemTaxCodeId)) {
                    req.setItemTaxCodeId(lineIndex, itemTaxCodeId);
                }
                if (isValueSet(itemOther1)) {
                    req.setItemOther1(lineIndex, itemOther1);
                }
                if (isValueSet(itemOther2)) {
                    req.setItemOther2(lineIndex, itemOther2);
                }
                // Line-scoped settings use indexed configuration keys, e.g.
                // "LineItems[0].SerialNumber=SN-1" for the first line, the keys writeLineItems
                // reads back.
                if (isValueSet(itemInventorySiteId)) {
                    req.config("LineItems[" + lineIndex + "].InventorySiteId=" + itemInventorySiteId);
                }
                if (isValueSet(itemInventorySiteName)) {
                    req.config("LineItems[" + lineIndex + "].InventorySiteName=" + itemInventorySiteName);
                }
                if (isValueSet(itemSerialNumber)) {
                    req.config("LineItems[" + lineIndex + "].SerialNumber=" + itemSerialNumber);
                }
                if (isValueSet(itemLotNumber)) {
                    req.config("LineItems[" + lineIndex + "].LotNumber=" + itemLotNumber);
                }
                // A set value accepted by NumberParser.isTrue is stored as 1, anything else as 2.
                if (isValueSet(itemManuallyClosed)) {
                    if (NumberParser.isTrue(itemManuallyClosed)) {
                        req.setItemManuallyClosed(lineIndex, 1);
                    } else {
                        req.setItemManuallyClosed(lineIndex, 2);
                    }
                }
                // Pricing inputs are taken in this order: rate, then rate percent, then price
                // level name, then price level id; only the first non-empty one is applied.
                if (!StringUtils2.isEmpty(rate)) {
                    req.setItemRate(lineIndex, rate);
                } else if (!StringUtils2.isEmpty(itemRatePercent)) {
                    req.setItemRatePercent(lineIndex, itemRatePercent);
                } else if (!StringUtils2.isEmpty(itemPriceLevelName)) {
                    req.setItemPriceLevelName(lineIndex, itemPriceLevelName);
                } else if (!StringUtils2.isEmpty(itemPriceLevelId)) {
                    req.setItemPriceLevelId(lineIndex, itemPriceLevelId);
                }
            }

            //recalculate the amount from rate and quantity when a line is updated without an amount
            if (getRequestMode() == 1 &&
                    sBehaver.toUpperCase().equals( "UPDATE" ) && StringUtils2.isEmpty( itemAmount ) && StringUtils2.isEmpty(
                    itemRatePercent) ) {
                // Reached only in mode 1 for UPDATE lines that gave neither an amount nor a rate
                // percent; the mode test comes first, so sBehaver, which may be null in mode 0, is
                // never dereferenced there.
                double amountDue = 0.0;
                double percent = 0.0;
                // Rate and quantity are read back from the request line, so they include values
                // kept from the existing line; rate 12.50 and quantity 4 give 50.0, which
                // formatAmount turns into the stored amount string.
                double rateValue = parseAmountOrDefault(req.getItemRate(lineIndex));

                double qty = parseAmountOrDefault(req.getItemQuantity(lineIndex));
                // The amount is written only when both parsed values are non-negative.
                if (rateValue >= 0 && qty >= 0) {
                    amountDue = rateValue * qty;
                    req.setItemAmount(lineIndex, formatAmount(amountDue));
                }
            }

            // On the add path only, custom fields given for input index i are inserted into the
            // line's XML aggregate just before its closing tag; with no such fields the aggregate
            // is left as it is.
            if (getRequestMode() == 0) {
                //insert the line's custom field params into its aggregate
                String customFieldXml = buildCustomFieldXml( requestContext, "ItemCustomFields", i );
                if (!StringUtils2.isEmpty( customFieldXml )) {
                    // The tag pair depends on whether this input line was handled as a group line.
                    String firstTag = "<SalesOrderLineAdd>";
                    String lastTag = "</SalesOrderLineAdd>";
                    if (isGroup) {
                        firstTag = "<SalesOrderLineGroupAdd>";
                        lastTag = "</SalesOrderLineGroupAdd>";
                    }
                    // The splice keeps everything between the opening and closing tags and adds
                    // the custom field XML before the closing tag, so
                    // "<SalesOrderLineAdd>X</SalesOrderLineAdd>" becomes "<SalesOrderLineAdd>X"
                    // plus the custom XML plus "</SalesOrderLineAdd>". It depends on the aggregate
                    // starting and ending with exactly these tags, since only their lengths are
                    // used to cut.
                    String operation = req.getLineItemAggregate( i );
                    operation = firstTag + operation.substring( firstTag.length(),
                            operation.length() - lastTag.length() ) +
                            customFieldXml + lastTag;
                    // Index i is used rather than lineIndex; on the add path the two are equal
                    // because the lines were cleared and one is appended per index.
                    req.setLineItemAggregate( i, operation );
                }
            }
        } // end for linecount loop

        if (getRequestMode() == 1) {
            // Writes back each collected group line: one with an existing id replaces the
            // aggregate of the line with that id and adds the id to backInput, while one with id
            // "-1" is appended as a new line. An existing id that matches no current line changes
            // nothing.
            for (int i = 0; i < groupItems.size(); i++) {
                ItemGroupLine itemGroupLine = (ItemGroupLine) groupItems.get( i );
                // The count taken before addLineItem is the index the appended line gets.
                int backlistindex = req.getLineItemCount();
                String newInput = itemGroupLine.getTxnLineId();
                if (!newInput.equals( "-1" )) {
                    backInput += newInput + ",";
                    for (int j = 0; j < backlistindex; j++) {
                        if (newInput.equals( req.getItemLineId( j ) )) {
                            req.setLineItemAggregate( j, itemGroupLine.getAggregate() );
                            break;
                        }
                    }
                } else {
                    //add it to the end
                    req.addLineItem();
                    req.setLineItemAggregate( backlistindex, itemGroupLine.getAggregate() );
                }
            }
            //Only if we are deleting absent fields
            if (getRequestMode() == 1
                    && !StringUtils2.isEmpty( requestContext.get("deleteabsentlines") )
                    && requestContext.get("deleteabsentlines").toLowerCase().contains("salesorderlineitems")) {

                // Runs only when deleteabsentlines contains salesorderlineitems, ignoring case.
                // Each line id from the snapshot that is not found in backInput is removed, so
                // with original lines L1, L2 and L3 and input naming only L1, lines L2 and L3 are
                // deleted. Lines added in this request are never removed here because they are not
                // in the snapshot.
                for (int i = 0; i < updatedItemIds.length; i++) {
                   
                    String id = updatedItemIds[i];
                    // Membership is a substring search in the comma-joined backInput string.
                    if (backInput.indexOf( id ) == -1) {
                        //not in the input, remove the line
                        for (int j = 0; j < req.getLineItemCount(); j++) {
                            // The line is located by id again because earlier removals shift
                            // indexes.
                            if (id.equals( req.getItemLineId( j ) )) {
                                req.removeLineItem( j );
                                break;
                            }
                        }
                    }
                }
            }

            // In mode 1 at least one line must remain; removing every line, directly or through
            // deleteabsentlines, fails with a 500 error that points to deleting the transaction by
            // its id.
            if (req.getLineItemCount() == 0) {
                throw ErrorFactory2.formatException( "500",
                        "You may not delete the last Line Item in a " +
                                "Transaction. If you need to delete the transaction, perform a delete using the " +
                                "Transaction Id.", new Object[] {} );
            }
        }
    }

    /**
     * Logs the outgoing request XML at level 3 to the sink named by logfile, labelled "Update
     * request" in mode 1 and "Add request" in mode 0; any other mode logs only the class name.
     * Nothing is logged when logfile is empty.
     */
    protected void logRequest( RequestContext3 requestContext, SalesOrderRequest req )
            throws QbException3 {
        String logFile = requestContext.get( "logfile" );
        if (!StringUtils2.isEmpty( logFile )) {
            String info = "";
            if (getRequestMode() == 1) {
                info += "Update request:\r\n" + req.getRequestXml() + "\r\n";
            } else if (getRequestMode() == 0) {
                info += "Add request:\r\n" + req.getRequestXml() + "\r\n";
            } else {
                info += StringUtils2.className( this ) + " request sent\r\n";
            }
            EventLogSink eventLogSink = EventLogSink.lookup( logFile );
            eventLogSink.log( 3, "\r\n" + info );
        }
    }

    /**
     * Logs the raw response XML at level 3 to the same logfile sink; processRecords calls it
     * before writing any output.
     */
    protected void logResponse( RequestContext3 requestContext, SalesOrderRequest req )
            throws QbException3 {
        String logFile = requestContext.get( "logfile" );
        if (!StringUtils2.isEmpty( logFile )) {
            EventLogSink eventLogSink = EventLogSink.lookup( logFile );
            eventLogSink.log( 3, "\r\nResponse:\r\n" + req.getResponseXml() );
        }
    }

    /**
     * Passes recordtofile to the request as RecordToFile with the value wrapped in double quotes,
     * so out.xml becomes RecordToFile="out.xml"; an empty value leaves the setting untouched.
     */
    @Override
    protected void applyRecordToFile( RequestContext3 requestContext, SalesOrderRequest req )
            throws QbException3 {
        String recordToFile = requestContext.get( "recordtofile" );
        if (!StringUtils2.isEmpty( recordToFile )) {
            req.config( "RecordToFile=\"" + recordToFile + "\"" );
        }
    }
}
