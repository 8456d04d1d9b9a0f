/*
 * Turns request parameters into a journal entry transaction, and turns the transaction back into
 * output rows. buildHeaderFields, buildLineItems and buildCustomFields read named and indexed
 * values from the RequestContext3 and set them on a TransactionWrapper. handleOutput and its
 * helpers read the wrapper back and write outputs, either one row per entry or one row per line.
 * Nearly every step branches on getRequestMode(): mode 0 is logged as an add and builds lines from
 * scratch, while mode 1 is logged as an update and adds, edits or deletes lines in place. Line
 * type 0 is handled as debit and other types are reported as credit, and amounts are padded to two
 * decimals before they are set.
 */
package SelneNor;

import java.util.Vector;

/**
 * Builds on QuickBooksRequestBuilder, which supplies getRequestMode, toQbDate, isValueSet,
 * readCustomFieldOutputs and customFieldOutputParams used below; applyRecordToFile overrides a
 * base method.
 */
public class JournalEntryRequest extends QuickBooksRequestBuilder
{
	/**
	 * Lists the output names the handlers below write through ctx.setOutput. Names ending in # are
	 * written again for each line by writeLines. customFieldOutputParams is appended last, so the
	 * custom field outputs follow the fixed ones.
	 */
	public static String OUTPUT_SPEC = "" +
		"<output name=id                         desc='The journal entry ID.'/>" +
		"<output name=referencenumber          desc='The reference number of the journal entry.'/>" +
		"<output name=date                     desc='The transaction date.'/>" +
		"<output name=adjustment               desc='Indicates whether this Journal Entry is an adjustment or not.'/>" +
		"<output name=debitlinecount           desc='Number of debit lines.'/>" +
		"<output name=creditlinecount          desc='Number of credit lines.'/>" +
		"<output name=lineid#                  desc='Line Id of a credit line or debit line.'/>" +
		"<output name=linetype#                desc='Type of line. Credit or Debit.'/>" +
		"<output name=lineaccount#             desc='Account name of a credit line or debit line.'/>" +
		"<output name=lineaccountid#           desc='Account id of a credit line or debit line.'/>" +
		"<output name=lineamount#              desc='Amount of a credit line or debit line.'/>" +
		"<output name=lineentityname#          desc='Entity name of a credit line or debit line.'/>" +
		"<output name=lineentityid#            desc='Entity id of a credit line or debit line.'/>" +
		"<output name=linememo#                desc='Memo for a credit line or debit line.'/>" +
		"<output name=lineclass#               desc='Class name of a credit line or debit line.'/>" +
		"<output name=lineclassid#             desc='Class id of a credit line or debit line.'/>" +
		"<output name=linetaxitem#             desc='A sales-tax item is used to calculate a single sales tax that is collected at a specified rate and paid to a single agency.'/>" +
		"<output name=linetaxitemid#           desc='A sales-tax item is used to calculate a single sales tax that is collected at a specified rate and paid to a single agency.'/>" +
		"<output name=linestatus#              desc='Billing status of a credit line or debit line.'/>" +
		"<output name=firstcreditaccount       desc='The first credit account in the JournalEntry lines.'/>" +
		"<output name=firstcreditamount        desc='The first credit amount in the JournalEntry lines.'/>" +
		"<output name=firstcreditmemo          desc='The first credit memo in the JournalEntry lines.'/>" +
		"<output name=firstcreditentityname    desc='The first credit entity name in the JournalEntry lines.'/>" +
		"<output name=firstcreditentityid      desc='The first credit entity Id in the JournalEntry lines.'/>" +
		"<output name=firstdebitaccount        desc='The first debit account in the JournalEntry lines.'/>" +
		"<output name=firstdebitamount         desc='The first debit account in the JournalEntry lines.'/>" +
		"<output name=firstdebitmemo           desc='The first debit memo in the JournalEntry lines.'/>" +
		"<output name=firstdebitentityname     desc='The first debit entity name in the JournalEntry lines.'/>" +
		"<output name=firstdebitentityid       desc='The first debit entity id in the JournalEntry lines.'/>" +
		"<output name=timecreated              desc='The time the JournalEntry was created.'/>" +
		"<output name=timemodified             desc='The time the JournalEntry was modified.'/>" +
		"<output name=currencyname             desc='The name of the type of currency being used.'/>" +
		"<output name=currencyid               desc='The unique id of the type of currency being used.'/>" +
		"<output name=exchangerate             desc='Indicates the exchange rate for the transaction.' />" +
		"<output name=ishomecurrencyadjustment desc='Whether this Journal Entry is a home currency adjustment.' />" +
		"<output name=txnnumber                desc='The transaction number.'/>" +
		"<output name=editsequence             desc='An identifier for this copy of the object, used for versioning.'/>" +
		customFieldOutputParams;

    /**
     * Built on each call because two entries depend on getRequestMode(). In mode 1 the lineid# and
     * linebehavior# inputs are added, and buildLineItems needs them to match, add, update or
     * delete existing lines.
     */
    protected String getInputSpec() {
    	StringBuffer sb = new StringBuffer();
    	
    	sb.append("<input name=date                desc='The transaction date.'/>");
    	sb.append("<input name=adjustment               desc='Indicates whether this Journal Entry is an adjustment or not.' values='NotSet,IsAdjustment,IsNotAdjustment'/>");
    	sb.append("<input name=referencenumber          desc='Reference number.'/>");
    	sb.append("<input name=currencyname             desc='The name of the type of currency being used.'/>");
		sb.append("<input name=currencyid               desc='The unique id of the type of currency being used.'/>");
		sb.append("<input name=exchangerate             desc='Indicates the exchange rate for the transaction.' />");
		sb.append("<input name=ishomecurrencyadjustment desc='Whether this Journal Entry is a home currency adjustment.' />");
		
		//Line Item
		if( this.getRequestMode() == 1 )
			sb.append("<input name=lineid#            desc='Line Id of a credit line. This lineId can be used to update this item.'/>");
    	// buildLineItems compares linetype values with debit and credit, ignoring letter case. The
    	// value is required for every added line, and for every line in mode 0.
    	sb.append("<input name=linetype#                desc='Type of line. Credit or Debit.' values='Credit,Debit' />");
   		sb.append("<input name=lineaccount#             desc='Account name of a credit line or debit line. This must exist in QuickBooks (in Chart of Accounts).'/>");
		sb.append("<input name=lineaccountid#           desc='Account id of a credit line or debit line. This must exist in QuickBooks (in Chart of Accounts).'/>");
		// Amounts may be given without decimals, because buildLineItems pads them before setting
		// them: 12 becomes 12.00 and 12.5 becomes 12.50.
		sb.append("<input name=lineamount#              desc='Amount of a credit line or debit line. Total amount of the Debit lines should be equal to the total amount of the Credit lines. Enter in the form of dollars and cents (i.e. 1.00).' />");
		sb.append("<input name=lineentityname#          desc='Entity name of a credit line or debit line. This must exist in QuickBooks.'/>");
		sb.append("<input name=lineentityid#            desc='Entity id of a credit line or debit line. This must exist in QuickBooks.'/>");
		sb.append("<input name=linememo#                desc='Memo for a credit line or debit line.'/>");
		sb.append("<input name=lineclass#               desc='Class name of a credit line or debit line.'/>");
		sb.append("<input name=lineclassid#             desc='Class id of a credit line or debit line.'/>");
		sb.append("<input name=linetaxitem#             desc='A sales-tax item is used to calculate a single sales tax that is collected at a specified rate and paid to a single agency.'/>");
		sb.append("<input name=linetaxitemid#           desc='A sales-tax item is used to calculate a single sales tax that is collected at a specified rate and paid to a single agency.'/>");
		
		// Offered only in mode 1. There, the number of linebehavior values decides whether the
		// First* inputs or the indexed line inputs drive the update.
		if( this.getRequestMode() == 1 )
			sb.append("<input name=linebehavior#          desc='The behavior for the item. This is required for updating items. There are three behaviors: Add, Delete and Update.' values='ADD,DELETE,UPDATE'/>");
    	// These text values are turned into a status by
    	// BillableStatusConverter.parseBillableStatus when lines are built.
    	sb.append("<input name=linestatus#              desc='Billing status of a credit line or debit line.' values='EMPTY,BILLABLE,NOTBILLABLE,HASBEENBILLED' />");

    	//First Credit/Debit
    	sb.append("<input name=firstcreditaccount       desc='The first credit account in the JournalEntry lines.'/>");
		// The First* inputs cannot be combined with linebehavior#; buildLineItems rejects a
		// request that gives both.
		sb.append("<input name=firstcreditamount        desc='The first credit amount in the JournalEntry lines.'/>");
		sb.append("<input name=firstcreditmemo          desc='The first credit memo in the JournalEntry lines.'/>");
		sb.append("<input name=firstcreditentityname    desc='The first credit entity name in the JournalEntry lines.'/>");
		sb.append("<input name=firstcreditentityid      desc='The first credit entity Id in the JournalEntry lines.'/>");
		sb.append("<input name=firstdebitaccount        desc='The first debit account in the JournalEntry lines.'/>");
		sb.append("<input name=firstdebitamount         desc='The first debit account in the JournalEntry lines.'/>");
		sb.append("<input name=firstdebitmemo           desc='The first debit memo in the JournalEntry lines.'/>");
		sb.append("<input name=firstdebitentityname     desc='The first debit entity name in the JournalEntry lines.'/>");
		sb.append("<input name=firstdebitentityid       desc='The first debit entity id in the JournalEntry lines.'/>");
		
		return sb.toString();	
    }

    /**
     * Fill out the header fields of the journal entry txn, using the params in context.
     */
    protected void buildHeaderFields(RequestContext3 ctx, TransactionWrapper txn) throws QbException3 {
    	try {
    		// Each header field is set only when its input is present, so fields that were not
    		// supplied are never written to txn.
    		if( ctx.getValue("referencenumber") != null )
    			txn.setRefNumber( ctx.getValue("referencenumber"));
    		if( ctx.getValue("date") != null )
    			txn.setTxnDate( toQbDate(ctx.getValue("date")));
    		if( ctx.getValue("adjustment") != null )
    		{
    			// Maps the three allowed values to 0, 1 and 2, the same codes writeHeaderFields
    			// turns back into text. Any other string is ignored, and no adjustment is set.
    			if( ctx.getValue("adjustment").equals("NotSet") )
    				txn.setAdjustment(0);
    			else if( ctx.getValue("adjustment").equals("IsAdjustment") )
    				txn.setAdjustment(1);
    			else if( ctx.getValue("adjustment").equals("IsNotAdjustment") )
    				txn.setAdjustment(2);
    		}
    		
    		// When ishomecurrencyadjustment is given, currencyid, currencyname and exchangerate
    		// are not applied at all, even if supplied. All four settings go through txn.config as
    		// Name=value strings.
    		if( ctx.getValue("ishomecurrencyadjustment") != null )
    			txn.config( "IsHomeCurrencyAdjustment=" + ctx.getValue("ishomecurrencyadjustment"));
    		else
    		{
	    		if( ctx.getValue("currencyid") != null )
	    			txn.config( "CurrencyId=" + ctx.getValue("currencyid"));
	    		if( ctx.getValue("currencyname") != null )
	    			txn.config( "CurrencyName=" + ctx.getValue("currencyname"));
			    if( ctx.getValue("exchangerate") != null )
			    	txn.config( "ExchangeRate=" + ctx.getValue("exchangerate"));
    		}
    	}
    	catch( Exception e ) {
    		// Any failure, including one from toQbDate, is rethrown wrapped. Header values set
    		// before the failure stay set on txn.
    		throw new WrappedOAuthException(e);
    	}
    }

    /*
     * Fills the journal entry lines, either from the First* credit/debit columns
     * or from the indexed line# inputs.
     * Journal entry lines are credits (type 1) and debits (type 0).
     */
    protected void buildLineItems(RequestContext3 ctx, TransactionWrapper txn) throws QbException3
    {
	    // Holds the input indexes the final loop applies, in request order; only the first inII
	    // slots are filled.
	    int[] item_indeces = null;
	    // Counts the entries used in item_indeces. It stays 0 on both First* paths, so the final
	    // loop then does nothing.
	    int inII = 0;
	    int numLines;
	    // Snapshot of the line ids before any change. It is used only to check that every lineid
	    // to update or delete exists.
	    String[] origLineID = null;
	    
    	// true when none of the First* columns is given
    	boolean foundFirstDebitCreditColumn = (
    		StringUtils2.isNullOrEmpty(ctx.getValue("firstcreditaccount")) && StringUtils2.isNullOrEmpty(ctx.getValue("firstcreditamount")) && StringUtils2.isNullOrEmpty(ctx.getValue("firstcreditmemo")) 
    		&& StringUtils2.isNullOrEmpty(ctx.getValue("firstcreditentityname")) && StringUtils2.isNullOrEmpty(ctx.getValue("firstcreditentityid")) 
    		&& StringUtils2.isNullOrEmpty(ctx.getValue("firstdebitentityid")) && StringUtils2.isNullOrEmpty(ctx.getValue("firstdebitaccount"))
			&& StringUtils2.isNullOrEmpty(ctx.getValue("firstdebitamount")) && StringUtils2.isNullOrEmpty(ctx.getValue("firstdebitmemo")) && StringUtils2.isNullOrEmpty(ctx.getValue("firstdebitentityname")));
    	
    	//ensure that we are not mixing the linebehavior with the first credit/debit columns
    	if( ctx.getCount("linebehavior") > 0 && !foundFirstDebitCreditColumn )
    		throw ErrorFactory2.formatException("500", "Unable to process the request. Please specify either the LineAggregate or the FirstCredit and FirstDebit inputs, but not both.", new Object[0]);
    	
	    // Mode 1 edits the lines already loaded in txn, and mode 0 below builds the lines of a new
	    // entry. Before this branch, a request mixing linebehavior with any First* input has
	    // already been rejected.
	    if (this.getRequestMode() == 1)
	    {    
		    String lineid = null;
		    
	    	// The number of linebehavior values picks the update path. With none, only the first
	    	// credit and first debit lines change, from the First* inputs. Otherwise each indexed
	    	// entry is validated here and applied in the loop at the end.
	    	numLines = ctx.getCount("linebehavior");
		    if (numLines == 0) {	// update the first credit and debit lines from the First* inputs
			    
		    	// find the lines by type.  NB!  lineType in JE lines is credit or debit, not account type!
			    inII = 0;
			    // A slot of -1 means no line of that type exists; every First* setter for that
			    // side is then skipped without error.
			    int creditSlot = -1;
			    int debitSlot  = -1;
			    // Get the first debit line and the first credit line.
		    	for (int i=0; i < txn.getLineCount() && (debitSlot <= -1 || creditSlot <= -1); i++) {
		    		// Only the first line of each type is kept, and the loop stops once both are
		    		// found. For example, types [1,1,0] give creditSlot 0 and debitSlot 2.
		    		if (txn.getLineType(i) == 0 && debitSlot == -1) 
			    		debitSlot = i;
			    	else if ( txn.getLineType(i) == 1 && creditSlot == -1) 
			    		creditSlot = i;
			    }
			    
			    // Each First* value is applied only when non-empty, so an empty input never clears
			    // the existing line value.
			    if (!StringUtils2.isNullOrEmpty(ctx.getValue("firstcreditaccount")) && creditSlot > -1) {
			    	txn.setLineAccount(creditSlot, ctx.getValue("firstcreditaccount"));
			    }
			    if (!StringUtils2.isNullOrEmpty(ctx.getValue("firstcreditamount")) && creditSlot > -1) {
			    	String accamt = ctx.getValue("firstcreditamount");
			    	if (!StringUtils2.isNullOrEmpty(accamt)) {
				        // For updates and inserts, we need to manually add the . and other zeros
				        int loc = accamt.indexOf(".");
				        if( loc < 0 )
				        	accamt = accamt + ".00";
				        else
				        {
				        	// Pads to two decimals by counting the digits after the point. For
				        	// 7.5, loc is 1 and one digit follows, so numPlaces is 1 and the value
				        	// becomes 7.50. For 7.125, numPlaces is -1, the loop does not run, and
				        	// the value is sent as given.
				        	int numPlaces = 2 - (accamt.length() - 1 - loc);
				        	for( int i = 0; i < numPlaces; ++i )
				        		accamt = accamt + "0";
				        }
				        
			        	txn.setLineAmount(creditSlot, accamt);
			    	}
			    }
			    if (!StringUtils2.isNullOrEmpty(ctx.getValue("firstcreditmemo")) && creditSlot > -1) {
			    	txn.setLineMemo(creditSlot, ctx.getValue("firstcreditmemo"));
			    }
			    if (!StringUtils2.isNullOrEmpty(ctx.getValue("firstcreditentityid")) && creditSlot > -1) {
			    	txn.setLineEntityId(creditSlot, ctx.getValue("firstcreditentityid"));
			    }
			    if (!StringUtils2.isNullOrEmpty(ctx.getValue("firstcreditentityname")) && creditSlot > -1) {
			    	txn.setLineEntityName(creditSlot, ctx.getValue("firstcreditentityname"));
			    }
			    if (!StringUtils2.isNullOrEmpty(ctx.getValue("firstdebitaccount")) && debitSlot > -1) {
			    	txn.setLineAccount(debitSlot, ctx.getValue("firstdebitaccount"));
			    }
			    if (!StringUtils2.isNullOrEmpty(ctx.getValue("firstdebitmemo")) && debitSlot > -1) {
			    	txn.setLineMemo(debitSlot, ctx.getValue("firstdebitmemo"));
			    }
			    if (!StringUtils2.isNullOrEmpty(ctx.getValue("firstdebitentityid")) && debitSlot > -1) {
			    	txn.setLineEntityId(debitSlot, ctx.getValue("firstdebitentityid"));
			    }
			    if (!StringUtils2.isNullOrEmpty(ctx.getValue("firstdebitentityname")) && debitSlot > -1) {
			    	txn.setLineEntityName(debitSlot, ctx.getValue("firstdebitentityname"));
			    }
			    if (!StringUtils2.isNullOrEmpty(ctx.getValue("firstdebitamount")) && debitSlot > -1) {
			    	String accamt = ctx.getValue("firstdebitamount");
			    	if (!StringUtils2.isNullOrEmpty(accamt)) {
				        // For updates and inserts, we need to manually add the . and other zeros
				        int loc = accamt.indexOf(".");
				        if( loc < 0 )
				        	accamt = accamt + ".00";
				        else
				        {
				        	// This is the same padding as for the credit amount; for example, 3.
				        	// has no digits after the point, so numPlaces is 2 and it becomes
				        	// 3.00.
				        	int numPlaces = 2 - (accamt.length() - 1 - loc);
				        	for( int i = 0; i < numPlaces; ++i )
				        		accamt = accamt + "0";
				        }
				        
			        	txn.setLineAmount(debitSlot, accamt);
			    	}
			    }
	
		    }
		    else {				// set each line from the indexed line inputs.

		        // Sized for every linebehavior entry, since each entry is either recorded or the
		        // request fails.
		        item_indeces = new int[numLines];
		        origLineID = new String[txn.getLineCount()];
	
		        // First, record the ids of the existing lines.
		        for (int i=0; i < txn.getLineCount(); i++) 
		        	origLineID[i] = txn.getLineId(i);
		
		        for( int i = 0; i < numLines; ++i )
		        {
		        	// Any behavior other than ADD, in any letter case, is treated as an update or
		        	// delete and needs a lineid present in the original lines. A missing or
		        	// unknown id fails the whole request before any line has been changed.
		        	if( !ctx.getIndexedValue("linebehavior", i).toUpperCase().equals("ADD") )
		        	{
			        	lineid = ctx.getIndexedValue("lineid", i);
				        if( StringUtils2.isNullOrEmpty(lineid) )
				        	throw ErrorFactory2.formatException("500", "The {0} must be specified for update or delete line items.", new Object[]{"lineid"} );
		
		    		    // See if this line item to be updated is in the old list.
		    		    for( int j=0; j < origLineID.length; j++) {
		    		    	// Clearing lineid marks it as found; the check after this loop relies
		    		    	// on that empty marker.
		    		    	if( origLineID[j].equals(lineid) ) {	// a valid line ID to update
					        	item_indeces[inII++] = i;	// Include this case in the loop below.
					            lineid = "";
					            break;
					        }
		    		    }
		    		    if (!lineid.equals("")) {
		    		        throw ErrorFactory2.formatException ("500", "The line item of lineid {0} can not be found.", new Object[]{lineid});
		    		    }
		        	}
		        	else
		        	{
		        		// An added line has no existing type to keep, so its linetype is required
		        		// while its other fields may be empty.
		        		if( StringUtils2.isNullOrEmpty(ctx.getIndexedValue("linetype", i)) )
			        		throw ErrorFactory2.formatException("500", "The linetype must be specified to add line items.", new Object[0] );
		        		item_indeces[inII++] = i;
		        	}
		        }
		    }
	    }
	    else if (this.getRequestMode() == 0) {
	    	// Figure out how many lines we want.
	    	numLines = ctx.getCount("linetype");
		    // With linetype values and no First* inputs, lines are built from the indexed inputs;
		    // with both, the insert fails; with neither, it fails for lack of lines. With only
		    // First* inputs, the else branch builds one credit line and one debit line.
		    if( numLines != 0 || foundFirstDebitCreditColumn )
		    {
		    	//ensure that we have either the firstdebit/credit columns or the linetype column
		    	if( !foundFirstDebitCreditColumn )
		    		throw ErrorFactory2.formatException("500", "Unable to support the insert. Please specify either the ItemAggregate column or the First* columns, but not both.", new Object[0] );
		    	
		    	if( numLines == 0 )
		    		throw ErrorFactory2.formatException("500", "The line items must be specified.", new Object[0] );
		    	
			    item_indeces = new int[numLines];
		        for( int i = 0; i < numLines; ++i )
		        {
	        		// Every indexed line must name its type and either an account name or an
	        		// account id; the first missing value aborts the insert.
	        		if( StringUtils2.isNullOrEmpty(ctx.getIndexedValue("linetype", i)) )
		        		throw ErrorFactory2.formatException("500", "The linetype must be specified to add line items.", new Object[0] );
		
		        	item_indeces[inII++] = i;
			        if( StringUtils2.isNullOrEmpty(ctx.getIndexedValue("lineaccount", i)) && StringUtils2.isNullOrEmpty(ctx.getIndexedValue("lineaccountid", i)) )
			        	throw ErrorFactory2.formatException("500", "Either the lineaccount or the lineaccountid must be provided.", new Object[0] );
		        }
		        // Existing lines are removed, so the final loop can append one line per input and
		        // use its loop index as the row number.
		        txn.clearLines();
		    }
		    else
		    {
		    	//default to the one debit, one credit scenerio
		    	txn.addLine();
		    	txn.addLine();
		    	txn.setLineType(0,1);
		    	txn.setLineType(1,0);
		    	
		    	//set the credit
			    if (!StringUtils2.isNullOrEmpty(ctx.getValue("firstcreditaccount"))) {
			    	txn.setLineAccount(0, ctx.getValue("firstcreditaccount"));
			    }
			    if (!StringUtils2.isNullOrEmpty(ctx.getValue("firstcreditmemo"))) {
			    	txn.setLineMemo(0, ctx.getValue("firstcreditmemo"));
			    }
			    if (!StringUtils2.isNullOrEmpty(ctx.getValue("firstcreditentityid"))) {
			    	txn.setLineEntityId(0, ctx.getValue("firstcreditentityid"));
			    }
			    if (!StringUtils2.isNullOrEmpty(ctx.getValue("firstcreditentityname"))) {
			    	txn.setLineEntityName(0, ctx.getValue("firstcreditentityname"));
			    }
			    if (!StringUtils2.isNullOrEmpty(ctx.getValue("firstcreditamount"))) {
			    	String accamt = ctx.getValue("firstcreditamount");
			    	if (!StringUtils2.isNullOrEmpty(accamt)) {
				        // For updates and inserts, we need to manually add the . and other zeros
				        int loc = accamt.indexOf(".");
				        if( loc < 0 )
				        	accamt = accamt + ".00";
				        else
				        {
				        	// This is the same two-decimal padding as on the update path, so 100
				        	// becomes 100.00.
				        	int numPlaces = 2 - (accamt.length() - 1 - loc);
				        	for( int i = 0; i < numPlaces; ++i )
				        		accamt = accamt + "0";
				        }
				        
				       
			        	txn.setLineAmount(0, accamt);
			    	}
			    }
	
			    //set the debit
			    if (!StringUtils2.isNullOrEmpty(ctx.getValue("firstdebitaccount"))) {
			    	txn.setLineAccount(1, ctx.getValue("firstdebitaccount"));
			    }
			    if (!StringUtils2.isNullOrEmpty(ctx.getValue("firstdebitmemo"))) {
			    	txn.setLineMemo(1, ctx.getValue("firstdebitmemo"));
			    }
			    if (!StringUtils2.isNullOrEmpty(ctx.getValue("firstdebitentityid"))) {
			    	txn.setLineEntityId(1, ctx.getValue("firstdebitentityid"));
			    }
			    if (!StringUtils2.isNullOrEmpty(ctx.getValue("firstdebitentityname"))) {
			    	txn.setLineEntityName(1, ctx.getValue("firstdebitentityname"));
			    }
			    if (!StringUtils2.isNullOrEmpty(ctx.getValue("firstdebitamount"))) {
			    	String accamt = ctx.getValue("firstdebitamount");
			    	if (!StringUtils2.isNullOrEmpty(accamt)) {
				        // For updates and inserts, we need to manually add the . and other zeros
				        int loc = accamt.indexOf(".");
				        if( loc < 0 )
				        	accamt = accamt + ".00";
				        else
				        {
				        	int numPlaces = 2 - (accamt.length() - 1 - loc);
				        	for( int i = 0; i < numPlaces; ++i )
				        		accamt = accamt + "0";
				        }
				        
			        	txn.setLineAmount(1, accamt);
			    	}
			    }		    	
		    }
	    }
        
        // Now for the values to modify.
        for( int i = 0; i < inII; ++i )
        {
			// Reads every field of one indexed input; item_indeces[i] gives the input index whose
			// values are read.
			String account = ctx.getIndexedValue("lineaccount", item_indeces[i]);
			// Defaults to 0, which is debit. A linetype that is neither debit nor credit in any
			// letter case also ends up as debit.
			int linetype = 0;
			if( !StringUtils2.isNullOrEmpty(ctx.getIndexedValue("linetype", item_indeces[i])) )
			{
				String lineTypeString = ctx.getIndexedValue("linetype", item_indeces[i]);
				if( lineTypeString.toLowerCase().equals("debit") )
		            linetype = 0 ;
		        else if( lineTypeString.toLowerCase().equals("credit") )
		            linetype = 1 ;
			}
			else if( this.getRequestMode() == 1 )
				linetype = -1; // preserve the existing line type
			String accountid = ctx.getIndexedValue("lineaccountid", item_indeces[i]);
			String amount = ctx.getIndexedValue("lineamount", item_indeces[i]);
			String memo = ctx.getIndexedValue("linememo", item_indeces[i]);
			
			String line_class = ctx.getIndexedValue("lineclass", item_indeces[i]);
			String line_classid = ctx.getIndexedValue("lineclassid", item_indeces[i]);

			String ename = ctx.getIndexedValue("lineentityname", item_indeces[i]);
			String entityid = ctx.getIndexedValue("lineentityid", item_indeces[i]);
			
			String taxItemName = ctx.getIndexedValue("linetaxitem", item_indeces[i]);
			String taxItemId = ctx.getIndexedValue("linetaxitemid", item_indeces[i]);
		
			String lineid = ctx.getIndexedValue("lineid", item_indeces[i]);
			String billableFlag = ctx.getIndexedValue("linestatus", item_indeces[i]);
			String behavior     = ctx.getIndexedValue("linebehavior", item_indeces[i]);
		
			// In mode 0 the row equals i, because the lines were cleared and one line is appended
			// per step. In mode 1 the row is replaced below.
			int row = i;		// row in qb operation matrix
			if (this.getRequestMode() == 1) {
				// ADD appends a line at the current end, and the new line is tagged with the id
				// -1.
				if( behavior.toUpperCase().equals("ADD") ) {
					// tag the new line as a new line
					lineid = "-1";
					row = txn.getLineCount();		// the new line is appended
					txn.addLine();
				}
				else if( !StringUtils2.isNullOrEmpty(lineid) ) {
					// The row is found by id in the current lines, not in the snapshot, because
					// earlier DELETE steps in this loop shift the positions of later lines.
					for( int k=0; k < txn.getLineCount(); k++) {
					    if( lineid.equals(txn.getLineId(k)) ) {	// a valid line ID to update
					        row = k;
					        break;
					     }
					}
				}
				
				// A deleted line receives none of the field values; continue moves straight to the
				// next input.
				if( behavior.toUpperCase().equals("DELETE") ){
					txn.removeLine(row);
					continue;
				}
				else {	// If ADD, use the special lineID of -1 set above.
					// For an update this writes back the same id, and for ADD it writes the -1
					// tag.
					txn.setLineId(row, lineid);
				}
			}
			else if( this.getRequestMode() == 0 ) {
				txn.addLine();
			}

			// Account fields are tested with isNullOrEmpty, while most other fields use
			// isValueSet. Only values that pass these tests are set, so omitted inputs never
			// overwrite what the line holds.
			if( !StringUtils2.isNullOrEmpty(account) )
				txn.setLineAccount(row, account);
			if( !StringUtils2.isNullOrEmpty(accountid) )
				txn.setLineAccountId(row, accountid);					
			if(isValueSet(memo) )
				txn.setLineMemo(row, memo);
				
		    if( !StringUtils2.isNullOrEmpty(amount) ) {		
		        // For updates and inserts, we need to manually add the . and other zeros
		        int loc = amount.indexOf(".");		
		        if( loc < 0 )		
		        	amount = amount + ".00";		
		        else		
		        {		
		        	// For example, 42.1 has one digit after the point, so numPlaces is 1 and the
		        	// value sent is 42.10.
		        	int numPlaces = 2 - (amount.length() - 1 - loc);		
		        	for( int j = 0; j < numPlaces; ++j )		
		        		amount = amount + "0";		
		        }
		        
		        txn.setLineAmount(row, amount);
		    }
			// The status text is parsed by BillableStatusConverter before it reaches txn.
			if( !StringUtils2.isNullOrEmpty(billableFlag) )
					txn.setLineBillableStatus(row, BillableStatusConverter.parseBillableStatus(billableFlag));
					
			if( isValueSet(ename) )		
				txn.setLineEntityName(row, ename);		
			if( isValueSet(entityid) )		
				txn.setLineEntityId(row, entityid);		
			if( isValueSet(line_class) )		
				txn.setLineClassName(row, line_class);		
			if( isValueSet(line_classid) )		
				txn.setLineClassId(row, line_classid);		
			if( isValueSet(taxItemName) )		
				txn.setLineTaxItemName(row, taxItemName);		
			if( isValueSet(taxItemId) )		
				txn.setLineTaxItemId(row, taxItemId);		
			// linetype is -1 only in mode 1 when no linetype was given, and the type is then not
			// written.
			if( linetype != -1)
				txn.setLineType(row, linetype);
        }

        // Checked after the loop, so an update that removes every line fails here after its
        // deletes were already applied to txn.
        if( this.getRequestMode() == 1 && txn.getLineCount() == 0 )
            throw ErrorFactory2.formatException("500", "You may not delete the last Line Item in a Transaction. If you need to delete the transaction, perform a delete using the Transaction Id.", new Object[0] );
    }
    
    /**
     * Writes indexed custom field name/value pairs onto txn. It also sets IncludeRetElements on
     * every call, so the response is asked for TxnID, EditSequence and DataExtRet.
     */
    protected void buildCustomFields(RequestContext3 ctx, TransactionWrapper txn) throws QbException3
    {
    	int len = ctx.getCount("customfield_name");
        boolean modifyXML = false;
        
        txn.config("IncludeRetElements=TxnID,EditSequence,DataExtRet");

        if (len > 0) {
        	// When custom fields are present, the current transaction id is read and set back on
        	// txn before the fields are added. It is set again after at least one field is
        	// written.
        	txn.setTxnId( txn.getTxnId());
        }
        
        //get all custom fields
        for( int i=0; i < len; ++i )
        {
            String cusFieldName = ctx.getIndexedValue("customfield_name", i);
            // Entries with an empty name are skipped, and a null value is sent as an empty string.
            if( StringUtils2.isNullOrEmpty(cusFieldName) ) continue; 

            String cusFieldValue = ctx.getIndexedValue("customfield_value", i);
            if(cusFieldValue == null) cusFieldValue = "";

            //set custom field name and value
            txn.setCustomField(cusFieldName, cusFieldValue);
            modifyXML = true;
        }
        
        if( modifyXML )
            txn.setTxnId( txn.getTxnId());
    }


    /**
     * An empty filter list means no filter, because writeHeaderFields writes every header field
     * when the list size is 0.
     */
    protected void handleOutput(RequestContext3 ctx, TransactionWrapper txn) throws QbException3 {
    	handleOutputWithFilter(ctx, txn, new Vector<String>());
    }
    protected void handleOutputWithFilter(RequestContext3 ctx, TransactionWrapper txn, Vector<String> listOfFields) throws QbException3 {
    	handleOutputRows(ctx, txn, "", listOfFields);
    }
    
    /**
     * outputitem decides the row shape. Unless it equals lineitem exactly, the header and all
     * lines go into one row, followed by the response log and nextRow. With lineitem, each line
     * becomes its own row carrying the header fields, and logResponse is not called.
     */
    protected void handleOutputRows(RequestContext3 ctx, TransactionWrapper txn, String rowsNext, Vector<String> listOfFields) throws QbException3 {
    	try {
    		String outputItem = ctx.getValue("outputitem");
    		if( StringUtils2.isNullOrEmpty(outputItem)|| !outputItem.equals("lineitem") ) {
	    		writeHeaderFields(ctx, txn, listOfFields);
		    	//set lines
	    		writeLines(ctx, txn, false, rowsNext, listOfFields);
	    		logResponse(ctx, txn);
	    		// rows@next is written on every emitted row from the caller's rowsNext, which is
	    		// empty when reached through handleOutput.
	    		ctx.setOutput("rows@next", rowsNext);
		    	ctx.nextRow();
    		} else {
    			//line items are flagged to be output separately.  In this case, flatten them into multiple rows.
    			writeLines(ctx, txn, true, rowsNext, listOfFields);
    		}
    	}
    	catch( Exception e )
    	{
    		throw new WrappedOAuthException(e);
    	}
    }

	/**
	 * Each field is written when the filter is empty or names its source element. For example, a
	 * filter of [RefNumber] writes referencenumber and the custom field outputs, plus adjustment
	 * whenever its code is 0, 1 or 2, since the filter does not apply to it.
	 */
	private void writeHeaderFields(RequestContext3 ctx, TransactionWrapper txn, Vector<String> listOfFields) throws QbException3 {
		int outputFieldCount = listOfFields.size();
		
		if( outputFieldCount == 0 || listOfFields.contains("TxnID") )
			ctx.setOutput("id", txn.getTxnId());
		if (outputFieldCount == 0 || listOfFields.contains("RefNumber"))
			ctx.setOutput("referencenumber",txn.getRefNumber());
		if (outputFieldCount == 0 || listOfFields.contains("CurrencyRef")) {
			// Both currency outputs are read back through txn.config, under the same names used
			// when buildHeaderFields set them.
			ctx.setOutput("currencyid", txn.config("CurrencyId"));
			ctx.setOutput("currencyname", txn.config("CurrencyName"));
		}
		if (outputFieldCount == 0 || listOfFields.contains("ExchangeRate"))
			ctx.setOutput("exchangerate", txn.config("ExchangeRate"));
		if (outputFieldCount == 0 || listOfFields.contains("IsHomeCurrencyAdjustment"))
			ctx.setOutput("ishomecurrencyadjustment", txn.config("IsHomeCurrencyAdjustment"));		
		if( outputFieldCount == 0 || listOfFields.contains("TxnNumber") )
			ctx.setOutput("txnnumber", txn.config("TransactionNumber"));
		if( outputFieldCount == 0 || listOfFields.contains("EditSequence") )
			ctx.setOutput("editsequence", txn.config("EditSequence"));
		
		if (txn.getAdjustment() == 0)
			ctx.setOutput("adjustment", "NotSet");
		else if (txn.getAdjustment() == 1)
			ctx.setOutput("adjustment", "IsAdjustment");
		else if (txn.getAdjustment() == 2)
			ctx.setOutput("adjustment", "IsNotAdjustment");
		
		// Counts lines by type: 0 counts as debit and any other value as credit, matching
		// lineTypeName.
		if( outputFieldCount == 0 || listOfFields.contains("JournalCreditLine") || listOfFields.contains("JournalDebitLine") ) {
			int credCnt = 0, debCnt = 0;
			for( int i=0; i < txn.getLineCount(); i++) {
				if( txn.getLineType(i) == 0 )
					debCnt++;
				else
					credCnt++;
			}
			ctx.setOutput("creditlinecount", "" + credCnt);
			ctx.setOutput("debitlinecount", "" + debCnt);
		}
		// The date and the two times are written only when non-empty, unlike the fields above,
		// which are passed on whatever their value.
		if( (outputFieldCount == 0 || listOfFields.contains("TxnDate")) && !StringUtils2.isNullOrEmpty(txn.getTxnDate()) )
			ctx.setOutput("date", txn.getTxnDate());
		if( (outputFieldCount == 0 || listOfFields.contains("TimeCreated")) && !StringUtils2.isNullOrEmpty(txn.config("TimeCreated")))
			ctx.setOutput("timecreated", txn.config("TimeCreated"));		
		if( (outputFieldCount == 0 || listOfFields.contains("TimeModified")) && !StringUtils2.isNullOrEmpty(txn.config("TimeModified")))
			ctx.setOutput("timemodified", txn.config("TimeModified"));	
		// Custom field outputs are parsed from the response XML on every call, whatever the
		// filter.
		readCustomFieldOutputs(ctx, txn.getResponseXml());
	}
	
	/**
	 * Writes the first credit/debit fields and the indexed line fields.
	 * When genNewRecOnEachLine is set (outputitem is "lineitem"), every line is written
	 * as its own row together with the header fields.
	 */
	private void writeLines(RequestContext3 ctx, TransactionWrapper txn, boolean genNewRecOnEachLine, String rowsNext, Vector<String> listOfFields) throws QbException3 {
    	// Both flags stay true until the first debit or first credit line has been copied into the
    	// first* outputs, so later lines of the same type leave those outputs alone.
    	boolean isDebit, isCredit;
		isDebit = isCredit = true;
		
		// With no lines nothing is written here, so in lineitem mode no row is emitted for the
		// entry at all.
		for( int i=0; i < txn.getLineCount(); i++) {
	        if (txn.getLineType(i) == 0 && isDebit)
	        {
	            ctx.setOutput("firstdebitaccount",txn.getLineAccount(i));
	            ctx.setOutput("firstdebitamount",txn.getLineAmount(i));
	            ctx.setOutput("firstdebitmemo",txn.getLineMemo(i));
	            ctx.setOutput("firstdebitentityname",txn.getLineEntityName(i));
	            ctx.setOutput("firstdebitentityid",txn.getLineEntityId(i));
	            isDebit = false;
	        }
	        else if (txn.getLineType(i) == 1 && isCredit)
	        {
	            ctx.setOutput("firstcreditaccount",txn.getLineAccount(i));
	            ctx.setOutput("firstcreditamount",txn.getLineAmount(i));
	            ctx.setOutput("firstcreditmemo",txn.getLineMemo(i));
	            ctx.setOutput("firstcreditentityname",txn.getLineEntityName(i));
	            ctx.setOutput("firstcreditentityid",txn.getLineEntityId(i));
	            isCredit = false;
	        }
			// Every line passes the same #-suffixed names to ctx.setOutput unchanged.
			ctx.setOutput("linetype#",lineTypeName( txn.getLineType(i) ));
			ctx.setOutput("lineid#",txn.getLineId(i));
			ctx.setOutput("lineentityname#",txn.getLineEntityName(i));
			ctx.setOutput("lineentityid#",txn.getLineEntityId(i));
			ctx.setOutput("linememo#",txn.getLineMemo(i));
			ctx.setOutput("lineamount#",txn.getLineAmount(i));
			ctx.setOutput("lineaccount#",txn.getLineAccount(i));
			ctx.setOutput("lineaccountid#",txn.getLineAccountId(i));
			ctx.setOutput("lineclass#", txn.getLineClassName(i));
			ctx.setOutput("lineclassid#", txn.getLineClassId(i));
			ctx.setOutput("linetaxitem#", txn.getLineTaxItemName(i));
			ctx.setOutput("linetaxitemid#", txn.getLineTaxItemId(i));
            ctx.setOutput("linestatus#", BillableStatusConverter.formatBillableStatus(txn.getLineBillableStatus(i)));
			// In lineitem mode the header is written again for each line, so each emitted row
			// carries the entry fields.
			if( genNewRecOnEachLine ) {
			    writeHeaderFields(ctx, txn, listOfFields);
	    		ctx.setOutput("rows@next", rowsNext);
		    	ctx.nextRow();
			}
		}
	}
	
	/**
	 * Any code other than 0, including -1, is named Credit.
	 */
	protected String lineTypeName(int credDeb)
	{
		if( credDeb == 0 ) return "Debit";
		else return "Credit";
	}

    
    //log information about the qb input to the generic 'logfile' param
    protected void logRequest(RequestContext3 ctx, TransactionWrapper txn) throws QbException3 {
        // Logs only when a logfile is given. Mode 1 logs the request XML as an update, mode 0 as
        // an add, and any other mode logs only the short class name.
        String logFile = ctx.getValue("logfile");
        if( !StringUtils2.isNullOrEmpty(logFile) )
        {
        	String log = "";
            if( this.getRequestMode() == 1 )
            	log += "Update request" + ":\r\n"
            		+ txn.getRequestXml() + "\r\n";
            else if( this.getRequestMode() == 0 )
            	log += "Add request\r\n" + txn.getRequestXml() + "\r\n";
            else
            	log += StringUtils2.getShortClassName(this) + " request sent\r\n";
            	
            // The message goes to the sink found by lookup for that logfile, at level 3, with a
            // leading line break.
            EventLogSink.lookup(logFile).log(3, "\r\n" + log);
        }
    }

    //log information about the qb output to the generic 'logfile' param
    protected void logResponse(RequestContext3 ctx, TransactionWrapper txn) throws QbException3 {
    	// Appends the raw response XML to the same logfile sink at level 3. handleOutputRows calls
    	// this once per entry row, never per line row.
    	String logFile = ctx.getValue("logfile");
        if( !StringUtils2.isNullOrEmpty(logFile) )
        {
        	EventLogSink.lookup(logFile).log(3, "\r\nResponse:\r\n" + txn.getResponseXml());
        }
    }
    
    @Override
    protected void applyRecordToFile(RequestContext3 ctx, TransactionWrapper txn) throws QbException3 {
        // Sets RecordToFile only when recordtofile is non-empty, wrapping the value in double
        // quotes inside the config string: out.xml gives RecordToFile="out.xml".
        String recordToFile = ctx.getValue("recordtofile");

        if( !StringUtils2.isNullOrEmpty(recordToFile) ) {
        	txn.config("RecordToFile=\"" + recordToFile + "\"");
        }
    }
}
