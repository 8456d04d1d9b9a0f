/*
 * Maps request inputs onto a DepositRecord and writes the record's header and line-item values
 * back as output rows. The descriptor strings and inputFields/inputItemFields list the accepted
 * names; inputItemFields adds item_behavior and itemlineid only when getRequestMode() is 1.
 * populateTransaction copies header inputs, then calls populateLineItems. In mode 0 that method
 * rebuilds every line from scratch; in mode 1 it applies ADD, UPDATE or DELETE to existing lines,
 * matched by line id. writeOutput passes an empty filter through writeFilteredOutput to
 * writeOutputRows. That method logs the response and emits either one row per deposit or one row
 * per line item.
 */
package SelneNor;

import java.util.Vector;

public class DepositRequestHandler extends QuickBooksRequestBuilder{
	/**
	 * Output names ending in "#" are indexed per line item. customFieldOutputParams, from the base
	 * class, is appended so custom field outputs are listed with the header fields.
	 */
	public static final String OUTPUT_FIELDS =
	"<output name=id           \t                 desc='ID of the Deposit.'/>" +
	"<output name=cashbackaccount           \t   desc='Account reference to the bank or credit card company.'/>" +
	"<output name=cashbackaccountid          \t   desc='Account reference to the bank or credit card company.'/>" +
	"<output name=cashbackamount           \t     desc='Cash Back Amount.'/>" +
	"<output name=cashbackid           \t         desc='Id of the cash back transaction.'/>" +
	"<output name=cashbackmemo           \t       desc='Additional info for the cash back transaction'/>" +
	"<output name=deposittoaccount           \t   desc='Account to deposit funds to'/>" +
	"<output name=deposittoaccountid          \t desc='Account to deposit funds to'/>" +
	"<output name=memo           \t               desc='Memo to appear on internal reports only.'/>" +	
	"<output name=totaldeposit           \t       desc='The total of the deposit.'/>" +	
	"<output name=date           \t               desc='Date of transaction.'/>" +
	"<output name=txnnumber                      desc='The transaction number.'/>" +
	"<output name=currencyname                   desc='The name of the type of currency being used.'/>" +
	"<output name=currencyid                     desc='The unique id of the type of currency being used.'/>" +
	"<output name=exchangerate                   desc='Indicates the exchange rate for the transaction.' />" +
	"<output name=timecreated                    desc='The time the vendor was created.'/>" +
	"<output name=timemodified                   desc='The time the vendor was modified.'/>" +
	customFieldOutputParams;	public static final String OUTPUT_ITEM_FIELDS =
	"<output name=itemcount                     desc='The count of line items.'/>" +
	"<output name=itemaccount#                  desc='A reference to the account funds are being deposited to.'/>" +
	"<output name=itemaccountid#                desc='A reference to the account funds are being deposited to.'/>" +
	"<output name=itemamount#                   desc='The total amount of this deposit line item. This should be a positive number.'/>" +
	"<output name=itemchecknumber#              desc='The check number for this deposit line item.'/>" +
	"<output name=itemclass#                    desc='Specifies the class of the deposit line item.'/>" +
	"<output name=itemclassid#                  desc='Specifies the class of the deposit line item.'/>" +
	"<output name=itementityname#               desc='An entity name for this deposit line item.'/>" +
	"<output name=itementityid#                 desc='An entity name for this deposit line item.'/>" +
	"<output name=itemmemo#                     desc='A memo for this deposit line.'/>" + 
	"<output name=itempaymentid#                desc='The PaymentTxnId for this deposit line item.'/>" +
	"<output name=itempaymentlineid#            desc='The PaymentTxnLineId for this deposit line item.'/>" +
	"<output name=itempaymentmethod#            desc='The payment method (funding source) for this deposit line item. For example: \"cash\", \"check\", or \"Master Card\".'/>" +
	"<output name=itempaymentmethodid#          desc='The payment method (funding source) for this deposit line item.'/>" +
	"<output name=itemlineid#                   desc='The line id of the item. This lineId can be used to update this item.'/>" +
	"<output name=itemrefid#                    desc='Identification number of the transaction associated with this deposit line.'/>" +
	"<output name=itemtxntype#                  desc='Type of a linked transaction.'/>";
	
	/** The connection inputs before an operation's own QBXML version input: the connection string, then logging and session. */
	public static String infoPrefix = connectionStringParams;
	/**
	 * Put after the operation's own version input, so logging inputs come before the last-session
	 * input.
	 */
	public static String infoSuffix = logParams + useLastSessionParam;

	/**
	 * Header input descriptors. Each name here is read by populateTransaction under the same name.
	 */
	protected String inputFields()
	{
		return
		"<input name=cashbackaccount           \t  desc='Account reference to the bank or credit card company.'/>" +
		"<input name=cashbackaccountid           \t   desc='Account reference to the bank or credit card company.'/>" +
		"<input name=cashbackamount           \t     desc='Cash Back Amount.'/>" +
		"<input name=cashbackmemo           \t       desc='Additional info for the cash back transaction'/>" +
		"<input name=deposittoaccount           \t   desc='Account to deposit funds to'/>" +
		"<input name=deposittoaccountid          \t   desc='Account to deposit funds to'/>" +
		"<input name=memo           \t               desc='Memo to appear on internal reports only.'/>" +	
		"<input name=date                  \t         desc='Date of transaction.'/>" +
		"<input name=currencyname                    desc='The name of the type of currency being used.'/>" +
		"<input name=currencyid                      desc='The unique id of the type of currency being used.'/>" +
		"<input name=exchangerate                    desc='Indicates the exchange rate for the transaction.' />"
		;
	}


	/**
	 * Per-line input descriptors, indexed by "#". item_behavior and itemlineid are offered only in
	 * mode 1, the only mode in which populateLineItems reads and requires them.
	 */
	protected String inputItemFields()
	{
		return 
		"<input name=itemaccount#     \t\t\t desc='A reference to the account funds are being deposited to.' />" +
		"<input name=itemaccountid#     \t\t\t\t  desc='A reference to the account funds are being deposited to.' />" +
		"<input name=itemamount#     \t\t\t\t      desc='The total amount of this deposit line item. This should be a positive number.' />" +
		"<input name=itemchecknumber#     \t\t\t\tdesc='The check number for this deposit line item.' />" +
		"<input name=itemclass#     \t\t\t\t      desc='Specifies the class of the deposit line item.' />" +
		"<input name=itemclassid#     \t\t\t\t    desc='Specifies the class of the deposit line item.' />" +
		"<input name=itementityname#     \t\t\t  \tdesc='An entity name for this deposit line item.' />" +
		"<input name=itementityid#     \t\t\t\t    desc='An entity name for this deposit line item.' />" +
		"<input name=itemmemo#     \t\t\t\t        desc='A memo for this deposit line.' />" + 
		"<input name=itempaymentid#     \t\t\t\t  desc='The PaymentTxnId for this deposit line item.' />" +
		"<input name=itempaymentlineid#     \t\t\tdesc='The PaymentTxnLineId for this deposit line item.' />" +
		"<input name=itempaymentmethod#         \tdesc='The payment method (funding source) for this deposit line item. For example: \"cash\", \"check\", or \"Master Card\".' />" +
		"<input name=itempaymentmethodid#     \t\tdesc='The payment method (funding source) for this deposit line item.' />" + 
		((getRequestMode() == 1)? "<input name=item_behavior#    desc='The behavior for the item. This is required for updating items. There are three behaviors: Add, Delete and Update.' values='ADD,DELETE,UPDATE'/>": "") +
		((getRequestMode() == 1)? "<input name=itemlineid#      desc='The line id of the item. This lineId used to update this item.' />" :"");
		}
	
	/**
	 * Each header input is applied only when isValueSet accepts it, so unset inputs leave the
	 * record's current values in place. Line items are handled last, after the header.
	 */
	protected void populateTransaction( RequestContext3 ctx, DepositRecord msg ) throws QbException3
	{
		String cbAccount = ctx.getInput("cashbackaccount");
		if( isValueSet(cbAccount) ) msg.setCashBackAccountName( cbAccount );
		
		String cbAccountId = ctx.getInput("cashbackaccountid");
		if( isValueSet(cbAccountId) ) msg.setCashBackAccountId( cbAccountId );
		
		String cbAmount = ctx.getInput("cashbackamount");
		if( isValueSet(cbAmount) ) msg.setCashBackAmount( cbAmount );
		
		String cbMemo = ctx.getInput("cashbackmemo");
		if( isValueSet(cbMemo) ) msg.setCashBackMemo( cbMemo );
		
		String dtAccount = ctx.getInput("deposittoaccount");
		if( isValueSet(dtAccount) ) msg.setDepositToAccountName( dtAccount );
		
		String dtAccountId = ctx.getInput("deposittoaccountid");
		if( isValueSet(dtAccountId) ) msg.setDepositToAccountId( dtAccountId );
		
		String memo = ctx.getInput("memo");
		if( isValueSet(memo) ) msg.setMemo( memo );
		
		String date = ctx.getInput("date");
		if( isValueSet(date))
		{
			// The raw input is converted by toQbDate before it is stored, so the record never
			// holds the caller's original date text.
			msg.setTransactionDate( toQbDate(date) );
		}
		String currencyName = ctx.getInput("currencyname");
		if(isValueSet(currencyName))
		{
			// Currency and exchange rate go through the record's config call as "Name=value"
			// strings rather than typed setters, and are read back the same way in
			// writeHeaderFields.
			msg.config("CurrencyName=" + currencyName);
		}
		String currencyId = ctx.getInput("currencyid");
		if(isValueSet(currencyId))
		{
			msg.config("CurrencyId=" + currencyId);
		}
		String exchangeRate = ctx.getInput("exchangerate");
		if(isValueSet(exchangeRate))
		{
			msg.config("ExchangeRate=" + exchangeRate);
		}
		populateLineItems(ctx, msg);	}
	
	/**
	 * Fills line items from indexed inputs. The number of entries processed, count, depends on the
	 * mode; an unrecognised mode leaves count at 0 and skips the loop. In mode 1 every entry needs
	 * an item_behavior. Any value other than ADD must also name an existing itemlineid, or the
	 * call fails with a 500 error. After the loop, optional absent-line removal runs, and mode 1
	 * rejects a result with no lines left.
	 */
	private void populateLineItems( RequestContext3 ctx, DepositRecord msg ) throws QbException3
	{
		String[] lineIds = null;
		int count = 0;
		if( getRequestMode() == 1)
		{
			// Snapshot of the line ids present before any change. The absent-line removal later in
			// this method relies on it, because that removal must see the original lines, not
			// those added or deleted in the loop.
			lineIds = new String[msg.getItemCount()];
			for(int i = 0; i < msg.getItemCount(); i++)
			{
				lineIds[i] = msg.getItemLineId(i);
			}
			// In mode 1, one entry is processed per item_behavior value, whatever the counts of
			// the other item inputs.
			count = ctx.getInputCount("item_behavior");
			
		}
		else if(getRequestMode() == 0)
		{
			ParamMap ParamMap = ctx.getParams();
			// In mode 0, count is the largest value count of any input starting with "item". For
			// example, three itemamount values and two itemmemo values give count 3, and the
			// missing fourth-position values simply read as blank.
			String[] keys = ParamMap.findKeys("item*");
			for( int j = 0; j < keys.length; j++)
				if(ParamMap.getCount(keys[j]) > count)
					count = ParamMap.getCount(keys[j]);
			//Always clear the existing items first.
			msg.clearItems();
		}
		// Comma-terminated list of the line ids named by non-ADD entries, for example "12,15,". It
		// is matched against the snapshot later to find lines the request did not mention.
		String lineIdsGet = "";
		for( int i = 0; i < count; i++ )
		{
			String itemAccount = ctx.getIndexedInput("itemaccount", i);
			String itemAccountId = ctx.getIndexedInput("itemaccountid", i);
			String itemAmount = ctx.getIndexedInput("itemamount", i);
			String itemCheckNumber = ctx.getIndexedInput("itemchecknumber", i);
			String itemClass = ctx.getIndexedInput("itemclass", i);
			String itemClassId = ctx.getIndexedInput("itemclassid", i);
			String itemEntityName = ctx.getIndexedInput("itementityname", i);
			String itemEntityId = ctx.getIndexedInput("itementityid", i);
			String itemMemo = ctx.getIndexedInput("itemmemo", i);
			String itemPaymentId = ctx.getIndexedInput("itempaymentid", i);
			String itemPaymentLineId = ctx.getIndexedInput("itempaymentlineid", i);
			String itemPaymentMethod = ctx.getIndexedInput("itempaymentmethod", i);
			String itemPaymentMethodId = ctx.getIndexedInput("itempaymentmethodid", i);
			String lineId = ctx.getIndexedInput("itemlineid", i);
			String behavior = ctx.getIndexedInput("item_behavior", i);
			// Defaults to the loop index. That is correct in mode 0 because the items were cleared
			// and one is appended per pass, so item i sits at position i.
			int lineIndex = i;
			if( getRequestMode() == 1)
			{
				if( StringUtils2.isBlank(behavior) )
					throw ErrorFactory2.formatException( "500", "The {0} must be specified for Update items.", new Object[]{ "item_behavior" } );
				// Compared in upper case, so "add", "Add" and "ADD" all take the append branch.
				// Any other value, including UPDATE and DELETE, must name an existing line.
				if(!behavior.toUpperCase().equals("ADD"))
				{
					if( StringUtils2.isBlank(lineId) )
						throw ErrorFactory2.formatException( "500", "The {0} must be specified for update or delete line items.", new Object[]{ "itemlineid" } );
					lineIdsGet = lineIdsGet + lineId + ",";
					int j = 0;
					// Lines are found by id, not by position. A DELETE earlier in the loop shifts
					// later positions, but later entries still find their line.
					for(j = 0; j < msg.getItemCount(); j++)
					{
						if(lineId.equals(msg.getItemLineId(j)))
						{
							lineIndex = j;
							break;
						}
					}
					// The loop ran to the end with no match, so the named line id does not exist
					// on the record.
					if(j == msg.getItemCount())
					{
						throw ErrorFactory2.formatException( "500", "The line item of lineid {0} can not be found.", new Object[]{ lineId } );
					}
				}
				else
				{
					// New lines get line id "-1" and are appended at the current end, and that end
					// becomes lineIndex.
					lineId = "-1";
					lineIndex = msg.getItemCount();
					msg.addItem();
				}
				// DELETE removes the resolved line and skips all field assignments for this entry.
				if(behavior.toUpperCase().equals("DELETE"))
				{
					msg.removeItem(lineIndex);
					continue;
				}
				// Writes the matched id back for updated lines, or "-1" for newly added ones.
				msg.setItemLineId(lineIndex, lineId);
			}
			else if(getRequestMode() == 0)
			{
				msg.addItem();
			}  
			// Blank item values are skipped, so an update changes only the fields supplied for
			// that line and keeps the others.
			if(!StringUtils2.isBlank(itemAccount)) msg.setItemAccount(lineIndex, itemAccount);
			if(!StringUtils2.isBlank(itemAccountId)) msg.setItemAccountId(lineIndex, itemAccountId);
			if(!StringUtils2.isBlank(itemAmount)) msg.setItemAmount(lineIndex, itemAmount);
			if(!StringUtils2.isBlank(itemEntityName)) msg.setItemEntityName(lineIndex, itemEntityName);
			if(!StringUtils2.isBlank(itemEntityId)) msg.setItemEntityId(lineIndex, itemEntityId);
			if(isValueSet(itemCheckNumber)) msg.setItemCheckNumber(lineIndex, itemCheckNumber);
			if(isValueSet(itemClass)) msg.setItemClass(lineIndex, itemClass);
			if(isValueSet(itemClassId)) msg.setItemClassId(lineIndex, itemClassId);
			if(isValueSet(itemMemo)) msg.setItemMemo(lineIndex, itemMemo);
			if(isValueSet(itemPaymentId)) msg.setItemPaymentId(lineIndex, itemPaymentId);
			if(isValueSet(itemPaymentLineId)) msg.setItemPaymentLineId(lineIndex, itemPaymentLineId);
			if(isValueSet(itemPaymentMethod)) msg.setItemPaymentMethod(lineIndex, itemPaymentMethod);
			if(isValueSet(itemPaymentMethodId)) msg.setItemPaymentMethodId(lineIndex, itemPaymentMethodId);
		}

		//Delete the remaining items which are not in the input parameters.
		if(getRequestMode() == 1 && !StringUtils2.isBlank(ctx.getInput("deleteabsentlines")) && ctx.getInput("deleteabsentlines").toLowerCase().contains("depositlineitems"))
		{
			// Runs only in mode 1, and only when the deleteabsentlines input contains
			// "depositlineitems" in any letter case. Each original line id missing from lineIdsGet
			// is removed from the record.
			for(int i = 0; i < lineIds.length; i++)
			{
				String lid = lineIds[i];
				if(("," + lineIdsGet).indexOf("," + lid + ",") == -1)
				{
					for(int j = 0; j < msg.getItemCount(); j++)
					{
						if(lid.equals(msg.getItemLineId(j)))
						{
							msg.removeItem(j);
							break;
						}
					}
				}
			}
		}
		// Checked after both explicit DELETE entries and absent-line removal, so either path can
		// trigger this error.
		if(getRequestMode() == 1 && msg.getItemCount() == 0)
		{
			// all the items have been deleted.
		  throw ErrorFactory2.formatException( "500", "You may not delete the last Line Item in a Transaction. If you need to delete the transaction, perform a delete using the Transaction Id.", new Object[0]);
		}
	}
	/**
	 * An empty filter means writeHeaderFields writes every header group.
	 */
	protected void writeOutput( RequestContext3 ctx, DepositRecord msg ) throws QbException3{
		Vector<String> entityRetFields = new Vector<String>();
		writeFilteredOutput(ctx, msg, entityRetFields);
	}
	protected void writeFilteredOutput( RequestContext3 ctx, DepositRecord msg, Vector<String> entityRetFields ) throws QbException3
	{
		String rowKey = "";
		// Every row written here uses an empty rows@next key.
		writeOutputRows(ctx, msg, rowKey, entityRetFields);
	}
	protected void writeOutputRows( RequestContext3 ctx, DepositRecord msg, String rowKey, Vector<String> entityRetFields ) throws QbException3{
		logResponse(ctx, msg);
		String outputItem = ctx.getInput("outputitem");
		// With outputitem "lineitem", each line item becomes its own row that repeats the header
		// fields. Otherwise a single row holds the header fields plus all item values, ended here.
		if(!StringUtils2.isBlank(outputItem) && outputItem.equals("lineitem"))
		{
			writeLineItems(ctx, msg, true, rowKey, entityRetFields);
		}
		else
		{
			writeHeaderFields(ctx, msg, entityRetFields);
			writeLineItems(ctx, msg, false, rowKey, entityRetFields);
			ctx.setOutput("rows@next", rowKey);
			ctx.endRow();
		}
	}
	private void writeHeaderFields(RequestContext3 ctx, DepositRecord msg, Vector<String> entityRetFields) throws QbException3
	{
		// A filter size of zero means no filtering. Otherwise a group is written only if its
		// element name, such as "CashBackInfoRet" or "TxnDate", is in entityRetFields.
		int count = entityRetFields.size();
		if(count == 0 || entityRetFields.contains("CashBackInfoRet"))
		{
			ctx.setOutput("cashbackaccount", msg.getCashBackAccountName());
			ctx.setOutput("cashbackaccountid", msg.getCashBackAccountId());
			ctx.setOutput("cashbackamount", msg.getCashBackAmount());
			ctx.setOutput("cashbackid", msg.getCashBackId());
			ctx.setOutput("cashbackmemo", msg.getCashBackMemo());
		}
		if(count == 0 || entityRetFields.contains("DepositToAccountRef"))
		{
			ctx.setOutput("deposittoaccountid", msg.getDepositToAccountId());
			ctx.setOutput("deposittoaccount", msg.getDepositToAccountName());
		}
		if(count == 0 || entityRetFields.contains("CurrencyRef"))
		{
			ctx.setOutput("currencyid", msg.config("CurrencyId"));
			ctx.setOutput("currencyname", msg.config("CurrencyName"));
		}
		if(count == 0|| entityRetFields.contains("TxnID"))
		{
			ctx.setOutput("id", msg.getTxnId());
		}
		if(count == 0|| entityRetFields.contains("Memo"))
		{
			ctx.setOutput("memo", msg.getMemo());
		}
		if(count == 0|| entityRetFields.contains("DepositTotal"))
		{
			ctx.setOutput("totaldeposit", msg.getDepositTotal());
		}
		if(count == 0|| entityRetFields.contains("TxnNumber"))
		{
			ctx.setOutput("txnnumber", msg.config("TransactionNumber"));		}
		if(count == 0|| entityRetFields.contains("ExchangeRate"))
		{
			// Exchange rate and item count are turned into text by string concatenation before
			// output.
			ctx.setOutput("exchangerate", "" + msg.config("ExchangeRate"));
		}
		if(count == 0|| entityRetFields.contains("DepositLineRet"))
		{
			ctx.setOutput("itemcount", "" + msg.getItemCount());
		}
		// The date and time values are written only when non-blank, unlike the other header
		// fields, which are written even when empty.
		if(count == 0 || entityRetFields.contains("TxnDate"))
			if(!StringUtils2.isBlank(msg.getTransactionDate()) )ctx.setOutput("date", msg.getTransactionDate());
		if(count == 0 || entityRetFields.contains("TimeCreated"))
			if(!StringUtils2.isBlank(msg.config("TimeCreated")) )ctx.setOutput("timecreated", msg.config("TimeCreated"));
		if(count == 0 || entityRetFields.contains("TimeModified"))
			if(!StringUtils2.isBlank(msg.config("TimeModified")) )ctx.setOutput("timemodified", msg.config("TimeModified"));
		// Custom fields are read from the raw response on every call, whatever the filter
		// contains.
		readCustomFieldOutputs(ctx, msg.getResponse());
		
	}
	/**
	 * Output names end in "#", so repeated calls add indexed values. In line-item mode each pass
	 * adds the header fields and ends its own row; otherwise the values build up in the row that
	 * writeOutputRows ends.
	 */
	private void writeLineItems(RequestContext3 ctx, DepositRecord msg, boolean isLineItem, String rowKey, Vector<String> entityRetFields) throws QbException3
	{
		for( int i=0; i<msg.getItemCount(); i++ ) {
			ctx.setOutput( "itemaccount#", msg.getItemAccount(i));
			ctx.setOutput( "itemaccountid#", msg.getItemAccountId(i));
			ctx.setOutput( "itemlineid#", msg.getItemLineId(i));
			ctx.setOutput( "itemamount#", msg.getItemAmount(i));
			ctx.setOutput( "itemchecknumber#", msg.getItemCheckNumber(i));
			ctx.setOutput( "itemclass#", msg.getItemClass(i));
			ctx.setOutput( "itemclassid#", msg.getItemClassId(i));
			ctx.setOutput( "itementityname#", msg.getItemEntityName(i));
			ctx.setOutput( "itementityid#", msg.getItemEntityId(i));
			ctx.setOutput( "itemmemo#", msg.getItemMemo(i));
			ctx.setOutput( "itempaymentid#", msg.getItemPaymentId(i));
			ctx.setOutput( "itempaymentlineid#", msg.getItemPaymentLineId(i));
			ctx.setOutput( "itempaymentmethod#", msg.getItemPaymentMethod(i));
			ctx.setOutput( "itempaymentmethodid#", msg.getItemPaymentMethodId(i));
			ctx.setOutput("itemrefid#", msg.getItemRefId(i));
			// The transaction type is read from an indexed config key, for example "TxnType[2]"
			// for the third item.
			ctx.setOutput("itemtxntype#", msg.config("TxnType[" + i + "]"));
			if(isLineItem)
			{
				writeHeaderFields(ctx, msg, entityRetFields);
				ctx.setOutput("rows@next", rowKey);
				ctx.endRow();
			}
		}	}
	
	/**
	 * Custom fields are set by name, with blank names skipped and a null value stored as "". The
	 * config call restricts the returned elements to TxnID, EditSequence and DataExtRet. The
	 * record id is set from the transaction id whenever any customfield_name input exists, and set
	 * again when at least one field was actually stored.
	 */
	protected void readCustomFields(RequestContext3 ctx, DepositRecord msg) throws QbException3 {
		int count = ctx.getInputCount("customfield_name");
		boolean fieldSet = false;
		msg.config("IncludeRetElements=TxnID,EditSequence,DataExtRet");
		if(count > 0) msg.setId(msg.getTxnId());
		for( int i = 0; i < count; i++ )
		{
			String name = ctx.getIndexedInput("customfield_name", i);
			if(!StringUtils2.isBlank(name))
			{
				String value = ctx.getIndexedInput("customfield_value", i);
				if(value == null) value = "";
				msg.setCustomField(name, value);
				fieldSet = true;
			}
		}
		if(fieldSet) 
			msg.setId(msg.getTxnId());
	}
	
	/**
	 * Logs only when a logfile input is given, at level 3. Mode 1 is labelled an update, mode 0 an
	 * add with the request aggregate, and any other mode just names the class.
	 */
	protected void logRequest(RequestContext3 ctx, DepositRecord msg) throws QbException3 {
		String logFile = ctx.getInput("logfile");
		if( !StringUtils2.isBlank(logFile) )
		{
			String message = "";
			if(getRequestMode() == 1)
				message += "Update request:\r\n" + msg.getRequestAggregate() + "\r\n";
			else if(getRequestMode() == 0)
				message += "Add request:\r\n" + msg.getRequestAggregate() + "\r\n";
			else
				message += StringUtils2.getClassName(this) + " request sent\r\n";
			
			EventLogSink.lookup(logFile).log( 3, "\r\n" + message );
		}		
	}
		
	/**
	 * Called at the start of writeOutputRows, so the raw response is logged before any output is
	 * written.
	 */
	protected void logResponse(RequestContext3 ctx, DepositRecord msg) throws QbException3 {
		String logFile = ctx.getInput("logfile");
		if( !StringUtils2.isBlank(logFile) )
		{
			EventLogSink.lookup(logFile).log( 3, "\r\nResponse:\r\n" + msg.getResponse() );
		}		
	}
			

}
