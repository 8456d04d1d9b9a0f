/*
 * Maps price level inputs onto a QbxmlMessageWriterO and maps its response back into output rows.
 * getRequestMode picks the path: mode 0 is add and mode 1 is update. populateFromRequest sets
 * header fields, and applyItemLines adds or updates per-item lines. logRequest records the request
 * XML when a logfile input is given. On the way back, processOutputFiltered logs the response and
 * writes either one row for the price level or one row per item line. When a field-name filter is
 * supplied, it limits which header fields are written.
 */
package SelneNor;

import java.util.Vector;

public class PriceLevel extends QuickBooksRequestBuilder{
	/**
	 * Input schema fragment. Names ending in # are indexed inputs, one value per item line.
	 */
	public static String inputSpec = "<input name=name           \t\t                          desc='The name of the PriceLevel.'/>" +
									  "<input name=priceleveltype                              desc='The type of the PriceLevel.  Either FixedPercentage or PerItem.'/>" +
									  "<input name=isactive                                    desc='This property indicates whether the object is currently enabled for use by QuickBooks.'/>" +
									  "<input name=pricelevelfixedpercentage                   desc='A fixed discount percentage for the price level.'/>" +
									  "<input name=pricelevelperitemret_itemref_listId#        desc='A fixed discount percentage for the price level.'/>" +
									  "<input name=pricelevelperitemret_itemref_fullname#      desc='A reference to the Id of the item. Either the Id or FullName property of the item is required on insertion.'/>" +
									  "<input name=pricelevelperitemret_customprice#           desc='A reference to the name of the item. Either the Id or FullName property of the item is required on insertion.'/>" +
									  "<input name=pricelevelperitemret_custompricepercent#    desc='A fixed amount for the price.'/>" +
									  "<input name=pricelevelperitemret_currencyref_listid     desc='A reference to the list id of the currency.'/>" +
		   							  "<input name=pricelevelperitemret_currencyref_fullname   desc='A reference to the FullName of the currency.'/>";
									  
	
	/**
	 * Output schema fragment. The # names carry per-item-line values, as written by
	 * writeItemLines.
	 */
	public static String outputSpec = "<output name=id           \t\t                           desc='The id of the PriceLevel.'/>" +
			  						  "<output name=name           \t\t                         desc='The name of the PriceLevel.'/>" +
			  						  "<output name=priceleveltype                              desc='The type of the PriceLevel.  Either FixedPercentage or PerItem.'/>" +
			  						  "<output name=isactive                                    desc='This property indicates whether the object is currently enabled for use by QuickBooks.'/>" +
			  						  "<output name=pricelevelfixedpercentage                   desc='A fixed discount percentage for the price level.'/>" +
			  						  "<output name=pricelevelperitemret_itemref_listId#        desc='A reference to the Id of the item. Either the Id or FullName property of the item is required on insertion.'/>" +
			  						  "<output name=pricelevelperitemret_itemref_fullname#      desc='A reference to the name of the item. Either the Id or FullName property of the item is required on insertion.'/>" +
			  						  "<output name=pricelevelperitemret_customprice#           desc='A fixed amount for the price.'/>" +
			  						  "<output name=pricelevelperitemret_custompricepercent#    desc='A fixed discount percentage.'/>" + 
			  						  "<output name=pricelevelperitemret_currencyref_fullname   desc='A reference to the FullName of the currency.'/>" +
			  						  "<output name=pricelevelperitemret_currencyref_listid     desc='A reference to the list id of the currency.'/>" +
			  						  "<output name=editsequence                                desc='An identifier for this copy of the object, used for versioning.'/>" +
			  						  "<output name=timecreated                                 desc='The time the PriceLevel was created.'/>" +
			  						  "<output name=timemodified                                desc='The time the PriceLevel was modified.'/>";

	/**
	 * Populates attributes for add/update requests. 
	 */
	protected void populateFromRequest(RequestContext3 ctx, QbxmlMessageWriterO w) throws QbException3{
		// Any Exception raised inside is rethrown wrapped in WrappedOAuthException.
		try{
			// Name is applied whenever the input is present, even if empty, unlike isactive.
			if(ctx.getInput("name") != null) w.setName(ctx.getInput("name"));
			if(ctx.getInput("priceleveltype") != null){
				// The match is case-insensitive, so "PerItem" becomes "peritem" and maps to type
				// 2. Any other non-null value, including an empty string, raises the unknown-type
				// error.
				String priceLevelType = ctx.getInput("priceleveltype").toLowerCase(); 				
				if(priceLevelType.equals("fixedpercentage")){
					w.setPriceLevelType(1);
				}else if(priceLevelType.equals("peritem")) {
					w.setPriceLevelType(2);
				}else{
					throw ErrorFactory2.formatException("500", "Unknown {0}. Please set one of the following: {1}.",
							new Object[] { "PriceLevelType", "FixedPercentage, PerItem" });
				}
			}
			
			// An empty isactive is ignored rather than parsed.
			if(!StringUtils2.isNullOrEmpty(ctx.getInput("isactive"))){ 
				w.setActive(NumberParser.parseBoolean(ctx.getInput("isactive")));
			 }
			 
			if(ctx.getInput("pricelevelfixedpercentage") != null){		
		 		w.setFixedPercentage(ctx.getInput("pricelevelfixedpercentage"));
			}
			
			if(ctx.getInput("pricelevelperitemret_currencyref_fullname") != null){
				// Currency reference values are passed as key=value config strings, not through
				// typed setters.
				w.config("CurrencyName="+ctx.getInput("pricelevelperitemret_currencyref_fullname")); 
			}
			
			if(ctx.getInput("pricelevelperitemret_currencyref_listid") != null){
				w.config("CurrencyId="+ctx.getInput("pricelevelperitemret_currencyref_listid")); 
			}
		}catch(Exception e){
			throw new WrappedOAuthException(e);
		}
	}
	
	//This will add and update the price level's item lines in the writer. Item lines
	//are specified using the pricelevelperitemret_* inputs.
	protected void applyItemLines(RequestContext3 ctx, QbxmlMessageWriterO w) throws QbException3{
		// Stays 0 for modes other than 0 and 1, so no item lines are applied in that case.
		int itemLineCount=0;
		
		// In update mode the line count comes directly from the item_behavior input as an integer.
		if(getRequestMode() == 1){
			//1. Begin with all item lines
			itemLineCount=ctx.getInputInt("item_behavior");	
		}else if(getRequestMode() == 0){
			ParamMap userData = ctx.getInputRow();
			
			// In add mode the count is the largest value count among the
			// pricelevelperitemret_itemref* inputs. For example, 2 list ids and 3 full names give
			// 3 lines.
			String fields[] = userData.findNames("pricelevelperitemret_itemref*");
			for(int i=0;i<fields.length;i++){
				int index=userData.getCount(fields[i]);
				if(index > itemLineCount) itemLineCount=index;
			}
		}
			
		
		//2. Apply every item line, updating if it already exists
		for(int i=0;i<itemLineCount;i++){
			//Get the input values for item line 'i'
			String originalItemListID=ctx.getIndexedInput("pricelevelperitemret_itemref_listId", i);
			String originalItemName=ctx.getIndexedInput("pricelevelperitemret_itemref_fullname", i);
			String customPrice = ctx.getIndexedInput("pricelevelperitemret_customprice", i);
			String customPricePercent = ctx.getIndexedInput("pricelevelperitemret_custompricepercent", i);
			
			//See if this item line is an update on an existing item line.. If so, only
			//update attributes specified by the user.
			String behavior = "ADD";
			
			// Defaults to the current line count, the index after the existing lines, and is kept
			// when no existing line matches.
			int lineNumber=w.getItemCount();
			for(int j=0;j<w.getItemCount();j++){
				// An existing line matches when its list id or its full name equals the input,
				// ignoring case. The first match wins.
				if((originalItemListID != null && w.getItemListId(j).toLowerCase()
						.equals(originalItemListID.toLowerCase())) ||
						(originalItemName != null && w.getItemFullName(j).toLowerCase()
						.equals(originalItemName.toLowerCase()))){			
					lineNumber = j;
					behavior="UPDATE";
					break;
				}
			}

			//Add or update the given item line.
			if(getRequestMode() == 1){
				// In update mode a new line is added only when no existing line matched.
				if(behavior.toUpperCase().equals("ADD")){
					//Without any specified attributes, it will add another line to the price level.
					w.addItem();
				}else if(behavior.toUpperCase().equals("UPDATE")){
					//Update the only attributes needed for reference..
					if(originalItemName == null) originalItemName=w.getItemFullName(lineNumber);
					if(originalItemListID == null) originalItemListID=w.getItemListId(lineNumber);
				}
			}else if(getRequestMode() == 0){
				//Without any specified attributes, it will add another line to the price level.
				w.addItem();
			}
			
			// The list id "-1" is never written.
			if(originalItemListID != null && !originalItemListID.equals("-1")){
				w.setItemListId(lineNumber, originalItemListID);
			}
			
			if(originalItemName != null){
				w.setItemFullName(lineNumber, originalItemName);
			}
			
			// Blank custom price and percent inputs leave the line's current values untouched.
			if(!StringUtils2.isNullOrEmpty(customPrice)){
				w.setItemCustomPrice(lineNumber, customPrice);
			}
			
			if(!StringUtils2.isNullOrEmpty(customPricePercent)){
				w.setItemCustomPricePercent(lineNumber, customPricePercent);
			}	
		}
	}
	
	/**
	 * Populates attributes for query responses.
	 */
	protected void processOutput(RequestContext3 ctx, QbxmlMessageWriterO w, String prefix)
	   throws QbException3{
		// An empty filter list makes writeOutputFields write every header field.
		processOutputFiltered(ctx, w, prefix, new Vector<String>());
	}

	//Processes the response and writes the output rows
	protected void processOutputFiltered(RequestContext3 ctx, QbxmlMessageWriterO w, String prefix,
			Vector<String> outputFields) throws QbException3{
		logResponse(ctx, w);
		
		// Only the exact, case-sensitive value "lineitem" selects one row per item line. Any other
		// value, or none, gives a single row.
		String mode = ctx.getInput("outputitem");
		if(StringUtils2.isNullOrEmpty(mode) || !mode.equals("lineitem")){
			//Each item written with output attributes. consume everything in
			//the queue.
			writeItemLines(ctx, w, false, "", outputFields);
			writeOutputFields(ctx, w, outputFields);

			ctx.flushRow();
		}else{
			//Add rows for each item line.
			if(w.getItemCount() > 0){
				writeItemLines(ctx, w, true, prefix, outputFields);
			}
		}
	}
	private void writeOutputFields(RequestContext3 ctx, QbxmlMessageWriterO w, Vector<String> outputFields)
	throws QbException3{
		// A count of 0 means no filter. Otherwise each field is written only if its element name,
		// such as "ListID" for output id, is in the list.
		int c = outputFields.size();
		
		if(c == 0 || outputFields.contains("ListID")) ctx.setOutput("id", w.getListId());
		if(c == 0 || outputFields.contains("Name")) ctx.setOutput("name", w.getName());
		if(c == 0 || outputFields.contains("IsActive")) ctx.setOutput("isactive", "" + w.isActive());
		if(c == 0 || outputFields.contains("EditSequence")) ctx.setOutput("editsequence", w.config("EditSequence"));
		if(c == 0 || outputFields.contains("PriceLevelFixedPercentage")) ctx.setOutput("pricelevelfixedpercentage", w.getFixedPercentage());
		if(c == 0 || outputFields.contains("CurrencyRef")) ctx.setOutput("pricelevelperitemret_currencyref_fullname", w.config("CurrencyName"));
		if(c == 0 || outputFields.contains("Currency.ListId")) ctx.setOutput("pricelevelperitemret_currencyref_listid", w.config("CurrencyId"));
		
		// The timestamps ignore the filter and are written only when non-empty.
		if(!StringUtils2.isNullOrEmpty(w.config("TimeCreated"))) ctx.setOutput("timecreated", w.config("TimeCreated"));
		if(!StringUtils2.isNullOrEmpty(w.config("TimeModified"))) ctx.setOutput("timemodified", w.config("TimeModified"));
		
		// Write price level type
		int priceLevelInt = w.getPriceLevelType();
		// Type 1 maps back to FixedPercentage and 2 to PerItem, mirroring populateFromRequest.
		// Other values write no priceleveltype.
		if(priceLevelInt == 1){
			ctx.setOutput("priceleveltype", "FixedPercentage");
		}else if(priceLevelInt == 2){
			ctx.setOutput("priceleveltype", "PerItem");
		}
	}	
	
	//Writes all item lines to rows (if 'itemLines' is false then only the item line
	//values are set, without consuming rows)
	private void writeItemLines(RequestContext3 ctx, QbxmlMessageWriterO w, boolean itemLines, String prefix,
			Vector<String> outputFields)
	   throws QbException3{
		//For each item line, write to a result row
		for(int i=0;i<w.getItemCount();i++){
			// The same # output names are set for each line.
			ctx.setOutput("pricelevelperitemret_itemref_listId#", w.getItemListId(i));
			ctx.setOutput("pricelevelperitemret_itemref_fullname#", w.getItemFullName(i));
			ctx.setOutput("pricelevelperitemret_customprice#", w.getItemCustomPrice(i));
			ctx.setOutput("pricelevelperitemret_custompricepercent#", w.getItemCustomPricePercent(i));
			
			//Write output fields if returning item lines and consume the row
			if(itemLines){
				writeOutputFields(ctx, w, outputFields);
				ctx.flushRow();
			}
		}
	}

	/**
	 * Logs the add/update request message
	 */
	protected void logRequest(RequestContext3 ctx, QbxmlMessageWriterO w)
	   throws QbException3{
		String logFile = ctx.getInput("logfile");
		// Logging happens only when a non-empty logfile input names the log. The message is
		// written at level 3.
		if(!StringUtils2.isNullOrEmpty(logFile)){
			String log="";
			// Mode 1 logs as an update and mode 0 as an add, each with the request XML. Other
			// modes log only the class's short name.
			if(getRequestMode() == 1){
				log+="Update request:\r\n"+w.getRequestXml()+"\r\n";
			}else if(getRequestMode() == 0){
				log+="Add request:\r\n"+w.getRequestXml()+"\r\n";
			}else{
				//For execute calls
				log+=StringUtils2.getShortName(this) + " request sent\r\n";
			}
			
			//Log the request
			EventLogSink.lookup(logFile).log(3, "\r\n" + log);
		}
	}
	//This will log the response
	protected void logResponse(RequestContext3 ctx, QbxmlMessageWriterO w)
	   throws QbException3{
		String logFile = ctx.getInput("logfile");
		// The response XML is logged under the same logfile condition as the request.
		if(!StringUtils2.isNullOrEmpty(logFile)){
			//Log the response
			EventLogSink.lookup(logFile).log(3, "\r\nResponse:\r\n"+w.getResponseXml());
		}
	}	
}
