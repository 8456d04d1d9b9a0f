/*
 * Maps the named inputs of an inventory adjustment request onto an OutputRecord, and maps the
 * record's response back onto named outputs. buildRequest copies each header input that is
 * present. Inventory site values and per-line lot numbers travel as config strings. buildLineItems
 * adds one record line per input index. On the way back, writeOutput logs the response and then
 * takes one of two paths. If outputitem is lineitem, it pushes one row per line. Otherwise it
 * pushes a single row carrying the header fields and the line outputs. A fields list limits which
 * header groups are written; an empty list means all of them.
 */
package SelneNor;

import java.util.Vector;

public class InventoryAdjustmentMapper extends QuickBooksRequestBuilder
{
	/**
	 * Names ending in # are per-line inputs read by index through getIndexedInput and
	 * getInputCount; the others are read once by name.
	 */
	public static String inputSchema = "<input name=referencenumber          desc='The transaction reference number.'/>" +
		"<input name=account                  desc='The name of the Expense or Income account from which the Inventory Adjustment affects. Either account or accountid must be specified.'/>" +
		"<input name=accountid                desc='The id of the Expense or Income account from which the Inventory Adjustment affects. Either account or accountid must be specified.'/>" +
		"<input name=class                    desc='A reference to the class of transaction.'/>" +
		"<input name=classid                  desc='A reference to the class of transaction.'/>" +
		"<input name=customername             desc='The name of the customer on the inventory adjustment.'/>" +
		"<input name=customerid               desc='The id of the customer on the inventory adjustment.'/>" +
		"<input name=memo                     desc='A memo regarding this transaction.'/>" +
		"<input name=inventorysite            desc='The name of the inventory site on the inventory adjustment.'/>" +
		"<input name=inventorysiteid          desc='The id of the inventory site on the inventory adjustment.'/>" +
		"<input name=date                     desc='The date of the transaction.'/>" +
		"<input name=itemid#                  desc='The item identifier.'/>" +
		"<input name=itemname#                desc='The item name.'/>" +
		"<input name=itemnewquantity#         desc='The new quantity for this adjustment.'/>" +
		"<input name=itemnewvalue#            desc='New value of this adjustment.'/>" +
		"<input name=itemquantitydiff#        desc='The change in quantity for this adjustment.'/>" +
		"<input name=itemlotnumber#           desc='The lot number for this adjustment.'/>";


	/**
	 * Lists what writeResponseFields and writeLineItemOutputs set; the # names are the per-line
	 * outputs.
	 */
	public static String outputSchema = "<output name=referencenumber          desc='The transaction reference number.'/>" +
		"<output name=id                       desc='The unique identifier for the inventory adjustment.'/>" +
		"<output name=account                  desc='The name of the Expense or Income account from which the Inventory Adjustment affects.'/>" +
		"<output name=accountid                desc='The id of the Expense or Income account from which the Inventory Adjustment affects.'/>" +
		"<output name=class                    desc='A reference to the class of transaction.'/>" +
		"<output name=classid                  desc='A reference to the class of transaction.'/>" +
		"<output name=customername             desc='The name of the customer on the inventory adjustment.'/>" +
		"<output name=customerid               desc='The id of the customer on the inventory adjustment.'/>" +
		"<output name=memo                     desc='A memo regarding this transaction.'/>" +
		"<output name=inventorysite            desc='The name of the inventory site on the inventory adjustment.'/>" +
		"<output name=inventorysiteid          desc='The id of the inventory site on the inventory adjustment.'/>" +
		"<output name=date                     desc='The date of the transaction.'/>" +
		"<output name=itemcount                desc='The count of line items.'/>" +
		"<output name=itemid#                  desc='The item identifier.'/>" +
		"<output name=itemname#                desc='The item name.'/>" +
		"<output name=itemlineid#              desc='The line id of the item.'/>" +
		"<output name=itemnewquantity#         desc='The new quantity for this adjustment.'/>" +
		"<output name=itemnewvalue#            desc='New value of this adjustment.'/>" +
		"<output name=itemquantitydiff#        desc='The change in quantity for this adjustment.'/>" +
		"<output name=itemvaluediff#           desc='The change in total value for this adjustment.'/>" +
		"<output name=itemlotnumber#           desc='The lot number for this adjustment.'/>" +
		"<output name=timecreated              desc='The time the invoice was created.'/>" +
		"<output name=timemodified             desc='The time the invoice was modified.'/>" +
		"<output name=editsequence             desc='An identifier for this copy of the object, used for versioning.'/>";



	protected void buildRequest(RequestContext3 context, OutputRecord outputRecord)
		throws QbException3
	{
		// An absent input returns null and its setter is skipped, so that field on the record is
		// left untouched.
		if (context.getInput("referencenumber") != null)
			outputRecord.setRefNumber(context.getInput("referencenumber"));
		if (context.getInput("account") != null)
			outputRecord.setAccountName(context.getInput("account"));
		if (context.getInput("accountid") != null)
			outputRecord.setAccountId(context.getInput("accountid"));
		if (context.getInput("class") != null)
			outputRecord.setClassName(context.getInput("class"));
		if (context.getInput("classid") != null)
			outputRecord.setClassId(context.getInput("classid"));
		if (context.getInput("customername") != null)
			outputRecord.setCustomerName(context.getInput("customername"));
		if (context.getInput("customerid") != null)
			outputRecord.setCustomerId(context.getInput("customerid"));
		if (context.getInput("memo") != null)
			outputRecord.setMemo(context.getInput("memo"));

		// Inventory site values are passed as name=value config strings and are read back by the
		// same names in writeResponseFields.
		if (context.getInput("inventorysite") != null)
			outputRecord.config("InventorySiteName=" + context.getInput("inventorysite"));
		if (context.getInput("inventorysiteid") != null)
			outputRecord.config("InventorySiteId=" + context.getInput("inventorysiteid"));

		// The date input is converted by toQbDate before it is set.
		if (context.getInput("date") != null)
			outputRecord.setTxnDate(toQbDate(context.getInput("date")));
	}


	protected void buildLineItems(RequestContext3 context, OutputRecord outputRecord)
		throws QbException3
	{
		// The line count is the larger of the itemid and itemname counts: 3 ids and 2 names give 3
		// lines, and the third line has no name.
		int countItemId = context.getInputCount("itemid");
		int countItemName = context.getInputCount("itemname");
		int n = countItemId > countItemName ? countItemId : countItemName;

		for (int i = 0; i < n; i++)
		{
			String itemName = context.getIndexedInput("itemname", i);
			String itemId = context.getIndexedInput("itemid", i);
			String itemNewQuantity = context.getIndexedInput("itemnewquantity", i);
			String itemNewValue = context.getIndexedInput("itemnewvalue", i);
			String itemQuantityDiff = context.getIndexedInput("itemquantitydiff", i);
			String lotNumber = context.getIndexedInput("itemlotnumber", i);

			// A line is added even when every input at i is empty, so record line i matches input
			// index i as long as the record starts with no lines.
			outputRecord.addItem();

			// Empty values, as well as null ones, are skipped and leave that field unset on the
			// line.
			if (!StringUtils2.isEmpty(itemName))
				outputRecord.setItemName(i, itemName);
			if (!StringUtils2.isEmpty(itemId))
				outputRecord.setItemId(i, itemId);
			if (!StringUtils2.isEmpty(itemNewQuantity))
				outputRecord.setItemNewQuantity(i, itemNewQuantity);
			if (!StringUtils2.isEmpty(itemNewValue))
				outputRecord.setItemNewValue(i, itemNewValue);
			if (!StringUtils2.isEmpty(itemQuantityDiff))
				outputRecord.setItemQuantityDiff(i, itemQuantityDiff);
			// Lot numbers use the indexed config key Adjustments[i].LotNumber, which
			// writeLineItemOutputs reads back the same way.
			if (!StringUtils2.isEmpty(lotNumber))
				outputRecord.config("Adjustments[" + i + "].LotNumber=" + lotNumber);
		}
	}


	private void writeResponseFields(RequestContext3 context, OutputRecord outputRecord, Vector<String> fields)
		throws QbException3
	{
		// With an empty fields list every group is written; otherwise a group is written only when
		// its response element name is in the list.
		int n = fields.size();

		if (n == 0 || fields.contains("TxnID"))
			context.setOutput("id", outputRecord.getTxnId());
		if (n == 0 || fields.contains("RefNumber"))
			context.setOutput("referencenumber", outputRecord.getRefNumber());
		// Each reference is written as an id and name pair, and both are written when their
		// element is selected.
		if (n == 0 || fields.contains("AccountRef"))
		{
			context.setOutput("accountid", outputRecord.getAccountId());
			context.setOutput("account", outputRecord.getAccountName());
		}
		if (n == 0 || fields.contains("ClassRef"))
		{
			context.setOutput("classid", outputRecord.getClassId());
			context.setOutput("class", outputRecord.getClassName());
		}
		if (n == 0 || fields.contains("CustomerRef"))
		{
			context.setOutput("customerid", outputRecord.getCustomerId());
			context.setOutput("customername", outputRecord.getCustomerName());
		}
		if (n == 0 || fields.contains("Memo"))
			context.setOutput("memo", outputRecord.getMemo());

		// The date, TimeCreated and TimeModified are left out when empty, while the memo, the
		// references and EditSequence are written even when empty.
		if ((n == 0 || fields.contains("TxnDate")) && !StringUtils2.isEmpty(outputRecord.getTxnDate()))
			context.setOutput("date", outputRecord.getTxnDate());

		if (n == 0 || fields.contains("InventorySiteRef"))
		{
			context.setOutput("inventorysiteid", outputRecord.config("InventorySiteId"));
			context.setOutput("inventorysite", outputRecord.config("InventorySiteName"));
		}

		if ((n == 0 || fields.contains("TimeCreated")) && !StringUtils2.isEmpty(outputRecord.config("TimeCreated")))
			context.setOutput("timecreated", outputRecord.config("TimeCreated"));
		if ((n == 0 || fields.contains("TimeModified")) && !StringUtils2.isEmpty(outputRecord.config("TimeModified")))
			context.setOutput("timemodified", outputRecord.config("TimeModified"));
		if (n == 0 || fields.contains("EditSequence"))
			context.setOutput("editsequence", outputRecord.config("EditSequence"));

		// Only the line count is written here; the line values come from writeLineItemOutputs.
		if (n == 0 || fields.contains("InventoryAdjustmentLineRet"))
		{
			int c = outputRecord.getItemCount();
			context.setOutput("itemcount", "" + c);
		}
	}


	private void writeLineItemOutputs(RequestContext3 context, OutputRecord outputRecord, boolean writeResponseFields, String rowNext, Vector<String> fields)
		throws QbException3
	{
		// In line mode each line writes its values, then the selected header fields, and then
		// pushes its own row; in the other mode no row is pushed inside this loop.
		for (int i = 0; i < outputRecord.getItemCount(); i++)
		{
			context.setOutput("itemid#", outputRecord.getItemId(i));
			context.setOutput("itemname#", outputRecord.getItemName(i));
			context.setOutput("itemlineid#", outputRecord.getItemLineId(i));

			context.setOutput("itemnewquantity#", outputRecord.getItemNewQuantity(i));
			context.setOutput("itemnewvalue#", outputRecord.getItemNewValue(i));
			context.setOutput("itemquantitydiff#", outputRecord.getItemQuantityDiff(i));
			context.setOutput("itemvaluediff#", outputRecord.getItemValueDiff(i));

			context.setOutput("itemlotnumber#", outputRecord.config("Adjustments[" + i + "].LotNumber"));

			if (writeResponseFields)
			{
				writeResponseFields(context, outputRecord, fields);
				context.setOutput("rows@next", rowNext);
				context.pushRow();
			}
		}
	}


	protected void writeAllOutputs(RequestContext3 context, OutputRecord outputRecord)
		throws QbException3
	{
		// An empty list selects every field group in writeResponseFields.
		writeOutputs(context, outputRecord, new Vector<String>());
	}


	protected void writeOutputs(RequestContext3 context, OutputRecord outputRecord, Vector<String> fields)
		throws QbException3
	{
		// The empty rowNext is written as rows@next on every row that is pushed.
		writeOutput(context, outputRecord, "", fields);
	}


	protected void writeOutput(RequestContext3 context, OutputRecord outputRecord, String rowNext, Vector<String> fields)
		throws QbException3
	{
		try
		{
			// The response is logged before any output is written, and only when a logfile input
			// is given.
			logResponse(context, outputRecord);
			String outputItem = context.getInput("outputitem");

			// With outputitem set to lineitem, one row is pushed per line, so no row is pushed
			// when the record has no lines; any other value pushes exactly one row.
			if (!StringUtils2.isEmpty(outputItem) && outputItem.equals("lineitem"))
			{
				writeLineItemOutputs(context, outputRecord, true, rowNext, fields);
			}
			else
			{
				writeResponseFields(context, outputRecord, fields);
				writeLineItemOutputs(context, outputRecord, false, rowNext, fields);

				context.setOutput("rows@next", rowNext);
				context.pushRow();
			}
		}
		catch (Exception ex)
		{
			// Every exception raised while writing, checked or unchecked, is rethrown wrapped in
			// WrappedOAuthException.
			throw new WrappedOAuthException(ex);
		}
	}


	protected void logRequest(RequestContext3 context, OutputRecord outputRecord)
		throws QbException3
	{
		String logFileName = context.getInput("logfile");

		if (!StringUtils2.isEmpty(logFileName))
		{
			String message = "";

			// Request mode 0 logs the full request XML; any other mode logs only the class name.
			if (getRequestMode() == 0)
				message += "Add request:\r\n" + outputRecord.getRequestXml() + "\r\n";
			else
				message += StringUtils2.getClassName(this) + " request sent\r\n";

			EventLogSink logFile = EventLogSink.lookup(logFileName);
			// Each entry starts with CRLF, which separates it from the previous entry in the same
			// log.
			logFile.write(3, "\r\n" + message);
		}
	}


	protected void logResponse(RequestContext3 context, OutputRecord outputRecord)
		throws QbException3
	{
		String logFileName = context.getInput("logfile");

		if (!StringUtils2.isEmpty(logFileName))
		{
			// The full response XML is logged under a Response: heading.
			String message = "Response:\r\n" + outputRecord.getResponseXml();

			EventLogSink logFile = EventLogSink.lookup(logFileName);
			logFile.write(3, "\r\n" + message);
		}
	}


	@Override
	protected void applyRecordToFile(RequestContext3 context, OutputRecord outputRecord)
		throws QbException3
	{
		// The path is wrapped in double quotes inside the config string: recordtofile out.xml
		// becomes RecordToFile="out.xml".
		String recordToFile = context.getInput("recordtofile");

		if (!StringUtils2.isEmpty(recordToFile))
			outputRecord.config("RecordToFile=\"" + recordToFile + "\"");
	}
}
