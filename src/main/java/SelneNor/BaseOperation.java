/*
 * Base class for request operations. loadRequest binds the request context, connection and
 * parameter map, so it must run before any method that uses request, connection or requestParams.
 * The rows and childTables vectors hold the DataItems and child-table buffers that the submit
 * methods turn into committed output rows. On input, child-table XML and custom-field strings from
 * the request are parsed into indexed parameters and line behaviors. On output, child columns are
 * folded back into XML aggregates and custom fields into XML or JSON. Composite ids of the form
 * id|lineValue are written by the output methods and split again by applyIdAndLineKey.
 */
package SelneNor;

import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class BaseOperation {
	/**
	 * Used to normalize date properties and the start and end dates of a range, so that "2020-1-5"
	 * style input comes out as yyyy-MM-dd.
	 */
	public static final String DATE_FORMAT = "yyyy-MM-dd";
	/**
	 * Date-time form with a time zone name appended after the seconds, used for datetime
	 * properties in addListProperties.
	 */
	public static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:sszzz";
	protected static Hashtable sharedCache = new Hashtable();
	/**
	 * DataItem entries that submitRowAttributes, submitRows, fetchNextPageToken and
	 * submitKeyedRows each walk in order, committing output rows.
	 */
	protected Vector rows = new Vector();
	/**
	 * ChildTableBuffer entries built by setupChildTables; submitRows uses them to decide which
	 * fields belong to child tables.
	 */
	protected Vector childTables = new Vector();
	protected RequestContext3 request = null;
	protected ParamMap requestParams = null;
	protected BaseConnection connection = null;
	protected String entityName = "";
	protected String objectType = "";
	/**
	 * Line value taken from the part after "|" in applyIdAndLineKey; while empty, the output
	 * methods accept every line rather than filtering to one.
	 */
	protected String lineKeyValue = "";
	protected String lineKey = "";
	private DateFormatter2 dateHelper = new DateFormatter2();

	/**
	 * Order matters here: params are copied and the connection string is built before the checks,
	 * so a failed check throws only after the parameter map is already filled.
	 */
	protected void loadRequest(RequestContext3 context) throws QbException3 {
		request = context;
		connection = (BaseConnection)context.getObject("connection");
		requestParams = context.getParams();
		PathJoiner.copyParams(context.getParamMap(), requestParams, false);
		ConnectionConfig2.buildConnectionString(context, requestParams);
		entityName = context.getString("entityname");
		if (StringUtils2.isEmpty(entityName)) {
			// An empty entity name always fails the request with a 500 error.
			throw ErrorFactory2.formatException("500", "The name of the entity must be specified to perform a delete.");
		}
		objectType = context.getString("objecttype");
		lineKey = context.getString("linekey");
		// A line key is only mandatory for the LineItem object type; other types may leave it
		// empty.
		if (StringUtils2.isEmpty(lineKey) && objectType.equals("LineItem")) {
			throw ErrorFactory2.formatException("500", "The line key must be specified if the object type is LineItem.");
		}
	}

	/**
	 * Strips trailing non-digit characters and parses what remains, so "3 items" becomes "3" and
	 * gives 3.0. Empty or fully stripped input returns 8 without parsing, and 8 is also the
	 * fallback passed to parseDoubleOr.
	 */
	public static double parseLeadingNumber(String value) throws QbException3 {
		double num = 8;
		String work = value.toLowerCase();
		int idx = 0;
		// drops trailing characters while the last character is not a digit
		while (idx < work.length() && (work.charAt(work.length()-1)<'0' || work.charAt(work.length()-1)>'9')) {
			work = work.substring(0, (work.length()-1));
		idx--;idx++;}
		// When every character was stripped, the parse is skipped and num keeps its starting
		// value.
		if (work.length()>0)
		num = StringUtils2.parseDoubleOr(work, 8);
		return num;
	}

	/**
	 * Finds the largest number of values held by any single request key, then writes one behavior
	 * entry per line. For example, two values under one key with line key "ExpenseLineId" yield
	 * expensebehavior#1 and expensebehavior#2, both set to prefix.
	 */
	protected void addLineBehaviors(RequestContext3 context, String prefix) throws QbException3 {
		ParamMap map = context.getParamMap();
		String[] keys = map.getKeys();
		int count = 0;
		for (int i=0;i<keys.length;i++) {
		if (map.getCount(keys[i])>count)
		count = map.getCount(keys[i]);}
		// Any line key not matched below keeps item_behavior, so an unknown or empty key still
		// produces item behavior entries.
		String lineBehavior = "item_behavior"; // use item lines by default
		if (lineKey.toLowerCase().equals("itemlineid") || lineKey.toLowerCase().equals("lineitemid")) {lineBehavior = "item_behavior";
		} else if (lineKey.toLowerCase().equals("expenselineid")) {
			lineBehavior = "expensebehavior";
		} else if (lineKey.toLowerCase().equals("appliedtorefid")) {
			lineBehavior = "appliedto_behavior";
		} else if (lineKey.toLowerCase().equals("earningsid")) {
			lineBehavior = "earningsbehavior";
		} else if (lineKey.toLowerCase().equals("lineid")) {
			lineBehavior = "linebehavior";
		} else if (lineKey.toLowerCase().equals("shiptoname")) {
			lineBehavior = "shiptobehavior";
		} else if (lineKey.toLowerCase().equals("noteid")) {
			lineBehavior = "notebehavior";
		} else if (lineKey.toLowerCase().equals("contactid")) {
			lineBehavior = "contactbehavior";
		}
		for (int i=0;i<count;i++)
		requestParams.put(lineBehavior+"#"+(i+1), prefix);
	}

	/**
	 * Maps a line key, compared case-insensitively, to its behavior parameter name; unmatched keys
	 * give "", which parseChildRows treats as "set no behavior".
	 */
	protected String getBehaviorName(String key) {
		String name = "";
		if (key.toLowerCase().equals("itemlineid") || key.toLowerCase().equals("lineitemid")) {name = "item_behavior";
		} else if (key.toLowerCase().equals("expenselineid")) {
			name = "expensebehavior";
		} else if (key.toLowerCase().equals("appliedtorefid")) {
			name = "appliedto_behavior";
		} else if (key.toLowerCase().equals("earningsid")) {
			name = "earningsbehavior";
		} else if (key.toLowerCase().equals("lineid")) {
			name = "linebehavior";
		} else if (key.toLowerCase().equals("shiptoname")) {
			name = "shiptobehavior";
		} else if (key.toLowerCase().equals("noteid")) {
			name = "notebehavior";
		}
		return name;
	}

	/**
	 * Splits a composite id such as "123|7": id becomes "123", and the line key parameter and
	 * lineKeyValue become "7". Without a "|", only id is set and lineKeyValue keeps its previous
	 * value.
	 */
	protected void applyIdAndLineKey(String idValue) throws QbException3 {
		String[] keys = StringUtils2.split(idValue, "|");
		requestParams.put("id", keys[0]);
		if (keys.length > 1) {
			lineKeyValue = keys[1];
			requestParams.put(lineKey, lineKeyValue);
		}
	}

	protected static ColumnInfo[] fetchFieldList(RequestContext3 context, String query) throws QbException3 {
		ColumnInfo[] dfiList = QuickBooksUtil.getColumns(context, query);
		return dfiList;
	}

	protected static ColumnInfoList fetchFieldItem(RequestContext3 context, String query) throws QbException3 {
		ColumnInfoList list = QuickBooksUtil.getTables(context, query);
		return list;
	}

	/**
	 * Reads the table set from the connection stored on the context and returns its first entry.
	 */
	protected static TableInfo fetchFirstResult(RequestContext3 context, String query) throws QbException3 {
		BaseConnection connection = (BaseConnection)context.getObject("connection");
		TableList infoList = connection.getTableSet(null, null, query);
		return infoList.get(0);
	}

	/**
	 * Maps java.sql.Types codes to the type names written as propertytype; for example
	 * Types.BIGINT gives "long", and any unlisted code falls back to "string".
	 */
	public static String sqlTypeName(int sqlType) {
		String name = "string";
		if (sqlType == Types.DOUBLE) { name = "double";
		} else if (sqlType == Types.DECIMAL) { name = "decimal";
		} else if (sqlType == Types.BOOLEAN) { name = "boolean";
		} else if (sqlType == Types.TIME) { name = "time";
		} else if (sqlType == Types.DATE) { name = "date";
		} else if (sqlType == Types.TIMESTAMP) { name = "datetime";
		} else if (sqlType == Types.INTEGER) { name = "integer";
		} else if (sqlType == Types.BIGINT) { name = "long";
		}
		return name;
	}

	/**
	 * Emits one property, propertytype and propertyvalue entry for each value the request supplies
	 * for each writable column of the query's table. Aggregate columns are typed "aggregate", with
	 * a trailing "Aggregate" renamed to "Ret". A column starting with a qbcollections name gets
	 * the occurrence index inserted, so collection "Line" and property "LineAmount" at the second
	 * value become "Line#2Amount".
	 */
	protected void addListProperties(RequestContext3 request, SchemaOperation visitor) throws QbException3 {
		// The explicit listtype wins; otherwise List stays List and every other object type is
		// sent as Txn.
		if (!StringUtils2.isEmpty(this.request.getString("listtype")))
		requestParams.put("objecttype", this.request.getString("listtype"));
		else if (objectType.equals("List"))
		requestParams.put("objecttype", "List");
		else
		requestParams.put("objecttype", "Txn");
		requestParams.put("objectname", entityName);
		String query = ((Query)this.request.getObject("query")).getTableName();
		ColumnInfo[] attribList = fetchFieldList(this.request, query);
		ParamMap map = request.getParamMap();
		Vector multiColumnList = new Vector();
		for (int i=0;i<map.getCount("qbcollections");i++)
		multiColumnList.add(map.getValue("qbcollections",i));
		String aggregateColumns[]= { "" };
		if(!StringUtils2.isEmpty(request.getString("aggregatecolumns")))
		aggregateColumns = StringUtils2.split(request.getString("aggregatecolumns"),",");
		for (int count=0;count<attribList.length;count++) {
			ColumnInfo attrib = attribList[count];
			String fieldName = attrib.getName();
			String fieldType = sqlTypeName(attrib.getType());
			String propertyName = replaceSubstring(fieldName,"#","");
			// Columns the request gives no value for are skipped, as are read-only columns.
			if (map.getCount(attrib.getName())==0) {
			continue;}
			else
			if (attrib.isReadOnly()) {
			continue;}
			for (int i=0;i<map.getCount(propertyName);i++) {
				String name2 = propertyName;
				for (int j=0;j<aggregateColumns.length;j++) {
					if (aggregateColumns[j].equals(propertyName)) {
						fieldType = "aggregate";
						if (propertyName.endsWith("Aggregate"))
						name2 = replaceSubstring(propertyName,"Aggregate","Ret");
					}
				}
				for (int j=0;j<multiColumnList.size();j++) {
					String mcName = (String)multiColumnList.get(j);
					if (propertyName.startsWith(mcName)) {
						name2 = replaceSubstring(propertyName,mcName,mcName+"#"+(i+1));
						break;
					}
				}
				String value = map.getValue(propertyName,i);
				requestParams.put("property#",name2);
				requestParams.put("propertytype#",fieldType);
				// Date and datetime values are reparsed and rewritten in the fixed formats; all
				// other types pass through unchanged.
				if (fieldType.equals("date"))
				requestParams.put("propertyvalue#",formatDateValue(value));
				else if (fieldType.equals("datetime"))
				requestParams.put("propertyvalue#",formatDateTimeValue(value));
				else
				requestParams.put("propertyvalue#",value);
			}
		}
	}

	/**
	 * Commits one output row per DataItem, copying all of its values into a fresh result item. The
	 * id parameter is taken from listid or txnid, depending on the object type. renameoutputs is
	 * read as pairs: for "a,b", the result value a is published as parameter b.
	 */
	public void submitRowAttributes() throws QbException3 {
		String[] renameArr = new String[0];
		if (!StringUtils2.isEmpty(request.getString("renameoutputs")))
		renameArr = StringUtils2.splitChar(request.getString("renameoutputs"), ',');
		// An empty custom field mode falls back to the XML setting.
		String customFieldMode = connection.getProperty(ConnectionConfig2.customFieldMode);
		if (StringUtils2.isEmpty(customFieldMode))
		customFieldMode = ConnectionConfig2.xml;
		for (int row=0;row<rows.size();row++) {
			DataItem dataItem = (DataItem)rows.get(row);
			DataItem attributes = (((HtcResult)request.getResult()).newItem());
			attributes.copyFrom(dataItem.getValues());
			// Custom fields are only serialized when at least one name is present.
			if(!StringUtils2.isEmpty(attributes.getValue("customfield_name",1)))
			appendCustomFields(attributes, "customfield_name", customFieldMode);
			if (objectType.equals("List")) {
				String listId = attributes.getString("listid");
				if (!StringUtils2.isEmpty(listId))
				request.setParam("id", listId);
			} else if (objectType.equals("Transaction")) {
				String txnId = attributes.getString("txnid");
				if (!StringUtils2.isEmpty(txnId))
				request.setParam("id", txnId);
			}
			for (int i=0;i<renameArr.length;i+=2) {
				request.setParam(renameArr[i+1], request.getResult().getResultValue(renameArr[i]));
			}
			request.commitRow();
		}
	}

	/**
	 * For each DataItem, plain fields are set as parameters. Fields that are list columns of a
	 * child table are regrouped into XML: each occurrence index becomes one Row element, and each
	 * table becomes a single parameter named after its aggregate column. For example, two item
	 * values and two amount values give two Row elements inside one table element.
	 */
	public void submitRows() throws QbException3 {
		// Lower-cased names of every child-table list column, used to keep child fields out of the
		// top-level parameters.
		Vector cols = new Vector();
		int size = childTables.size();
		for(int i=0;i<size;i++) {
			Enumeration keys = ((ChildTableBuffer)childTables.get(i)).columnMap.keys();
			while (keys.hasMoreElements())
				cols.add((String)keys.nextElement());
		}
		for (int r=0;r<rows.size();r++) {
			DataItem dataItem = (DataItem)rows.get(r);
			String customFieldMode = connection.getProperty(ConnectionConfig2.customFieldMode);
			if (StringUtils2.isEmpty(customFieldMode))
			customFieldMode = ConnectionConfig2.xml;
			Vector fieldNames = dataItem.getFieldNames("*");
			// The highest occurrence count among all fields of the row sets how many Row elements
			// can be produced.
			int count = 0;
			for (int i=0;i<fieldNames.size();i++)
			if (dataItem.getCount((String)fieldNames.elementAt(i))>count)
			count = dataItem.getCount((String)fieldNames.elementAt(i));
			int fieldCount = fieldNames.size();
			for (int i=0;i<fieldCount;i++) {
				String fieldName = (String)fieldNames.elementAt(i);
				if (cols.contains(fieldName)) {continue;}
				if (objectType.equals("List")) {
					if (fieldName.equals("listid")) {
						request.setParam("id", dataItem.getString(fieldName));
					}
				} else if (objectType.equals("Transaction")) {
					if (fieldName.equals("txnid"))
						request.setParam("id", dataItem.getString(fieldName));
				}
				if (fieldName.equals("customfield_name")) {
					appendCustomFields(dataItem, fieldName, customFieldMode);
				} else {
					// Only the first occurrence of a top-level field is used.
					request.setParam(fieldName, dataItem.getValue(fieldName,1));
				}
			}
			int colSize = cols.size();
			// Occurrences are 1-based; empty or missing values are skipped, so an occurrence with
			// no child values adds no Row.
			for (int i=1;i<=count;i++) {
				for (int j=0;j<colSize;j++) {
					String name = (String)cols.elementAt(j);
					if (dataItem.getCount(name)<i) {continue;}
					String value = dataItem.getValue(name,i);
					if (StringUtils2.isEmpty(value)) {continue;}
					String colName = name;
					// A column is written only to the first child table that lists it, using the
					// column's original case as the element name.
					for (int k=0;k<size;k++) {
						ChildTableBuffer buffer = (ChildTableBuffer)childTables.get(k);
						if (!buffer.columnMap.containsKey(colName))
							continue;
						String keyValue = (String)buffer.columnMap.get(colName);
						appendXmlElement(buffer.rowBuffer, keyValue, value);
						break;
					}
				}
				for (int k=0;k<childTables.size();k++) {
					ChildTableBuffer buffer = (ChildTableBuffer)childTables.get(k);
					if (buffer.rowBuffer.length() > 0) {
						buffer.xmlBuffer.append("  <Row>\r\n" + buffer.rowBuffer + "  </Row>\r\n");
						// The row buffer is cleared after each occurrence so that values do not
						// carry into the next Row.
						buffer.rowBuffer.setLength(0);
					}
				}
			}
			for (int j=0;j<childTables.size();j++) {
				ChildTableBuffer buffer = (ChildTableBuffer)childTables.get(j);
				if (buffer.xmlBuffer.length() > 0) {
					request.setParam(buffer.aggregateColumn, "<" + buffer.tableName + ">\r\n" + buffer.xmlBuffer.toString() + "</" + buffer.tableName + ">");
					// Clearing here keeps one DataItem's child rows out of the next DataItem's
					// aggregate.
					buffer.xmlBuffer.setLength(0);
				}
			}
			request.commitRow();
		}
	}

	/**
	 * Commits the rows that match lineKeyValue, or every row when it is empty; startLast limits
	 * the scan to the last row. The key field is the first non-empty one of id, txnid and listid.
	 * Rows that have a line value get the composite id "key|line". The return value is non-empty
	 * only when no row was committed: it holds rows@next from the first keyless matching row, and
	 * any later commit resets it to "".
	 */
	public String fetchNextPageToken(String lineKey, boolean startLast) throws QbException3 {
		String customFieldMode = connection.getProperty(ConnectionConfig2.customFieldMode);
		if (StringUtils2.isEmpty(customFieldMode))
		customFieldMode = ConnectionConfig2.xml;
		String token = "";
		boolean gotRow = false;
		int i = 0;
		if (startLast && rows.size()>0)
		i = rows.size()-1;
		for (;i<rows.size();i++) {
			DataItem dataItem = (DataItem)rows.get(i);
			if (lineKeyValue.equals("") || dataItem.getString(lineKey).equals(lineKeyValue)) {
				DataItem attributes = ((HtcResult)request.getResult()).newItem();
				attributes.copyFrom(dataItem.getValues());
				String keyField = "";
				if (!StringUtils2.isEmpty(attributes.getString("id")))
					keyField = "id";
				else if (!StringUtils2.isEmpty(attributes.getString("txnid")))
					keyField = "txnid";
				else if (!StringUtils2.isEmpty(attributes.getString("listid")))
					keyField = "listid";
				if (!StringUtils2.isEmpty(keyField) && !StringUtils2.isEmpty(lineKey) && !StringUtils2.isEmpty(attributes.getString(lineKey))) {
					String prefix = getEntityPrefix();
					// The entity-specific id parameter, such as BillPaymentid, carries the plain
					// key, while id carries the composite form that applyIdAndLineKey splits.
					request.setParam(prefix + "id", attributes.getString(keyField));
					request.setParam("id", attributes.getString(keyField) + "|" + attributes.getString(lineKey));
				}
				if(!StringUtils2.isEmpty(attributes.getValue("customfield_name",1)))
					appendCustomFields(dataItem, "customfield_name", customFieldMode);
				if (!StringUtils2.isEmpty(attributes.getString(keyField))) {
					request.commitRow();
					token = "";
					gotRow = true;
				} else if (!gotRow)
					token = attributes.getString("rows@next");
			}
		}
		return token;
	}

	/**
	 * Commits one output row per occurrence of keyColumn that matches lineKeyValue, or per
	 * occurrence when it is empty. Id fields produce the composite id. Fields with a single value
	 * repeat it on every line, and fields with several values take the value at the same
	 * occurrence index.
	 */
	public void submitKeyedRows(String keyColumn) throws QbException3 {
		for (int r=0;r<rows.size();r++) {
		DataItem dataItem = (DataItem)rows.get(r);
		Vector attribList = dataItem.getFieldNames("*");
		for (int i=1;i<=dataItem.getCount(keyColumn);i++) {
			if (lineKeyValue.equals("") || dataItem.getValue(keyColumn,i).equals(lineKeyValue)) {
				for (int j=0;j<attribList.size();j++) {
					String name = (String)attribList.elementAt(j);
					if (name.equals("id") || name.equals("txnid") || name.equals("listid")) {
						String prefix = getEntityPrefix();
						request.setParam(prefix+"id", dataItem.getString(name));
						request.setParam("id", dataItem.getString(name)+"|"+dataItem.getValue(keyColumn,i));
					} else {
					if(dataItem.getCount(name)==1)
					request.setParam(name, dataItem.getString(name));
					else
					request.setParam(name, dataItem.getValue(name,i));}
				}
				request.commitRow();
			}
		}
		}
	}

	/**
	 * Only the value is XML-escaped; the element name is used as given.
	 */
	private void appendXmlElement(StringBuilder buffer, String name, String value) {
		buffer.append("    <" + name + ">" + StringUtils2.escapeXml(value) + "</" + name + ">\r\n");
	}

	/**
	 * Converts the request's startdate and enddate, when present, into yyyy-MM-dd and stores them
	 * as starttxndate and endtxndate.
	 */
	public void addDateRangeParams(ParamMap params) throws QbException3 {
		if (!StringUtils2.isEmpty(request.getString("startdate"))) {
			params.put("starttxndate", DateFormatter2.fromString(request.getString("startdate")).format(DATE_FORMAT));
		}
		if (!StringUtils2.isEmpty(request.getString("enddate"))) {
			params.put("endtxndate", DateFormatter2.fromString(request.getString("enddate")).format(DATE_FORMAT));
		}
	}

	/**
	 * Requires both aggregatecolumns and childtables, otherwise it returns without setting
	 * deleteabsentlines. The two lists pair up by position and must have equal length; on a
	 * mismatch no buffers are made and deleteabsentlines is set to "". childlinekeys may be
	 * shorter, and missing entries become "". Each table with input XML is parsed into indexed
	 * parameters and listed in deleteabsentlines with a trailing comma, such as "InvoiceLine,".
	 */
	public void setupChildTables(SchemaOperation visitor) throws QbException3 {
		if (StringUtils2.isEmpty(request.getString("aggregatecolumns")) || StringUtils2.isEmpty(request.getString("childtables")))
		return;
		String tableList = "";
		String aggregateColumns[] = StringUtils2.split(request.getString("aggregatecolumns"), ",");
		String childTables[] = StringUtils2.split(request.getString("childtables"), ",");
		String childKeys[] = StringUtils2.split(request.getString("childlinekeys"), ",");
		if (aggregateColumns.length >= 1 && aggregateColumns.length == childTables.length) {
			for(int i=0;i<childTables.length;i++) {
				ChildTableBuffer child = new ChildTableBuffer();
				child.tableName = childTables[i];
				child.aggregateColumn = aggregateColumns[i];
				child.childLineKey = i < childKeys.length ? childKeys[i] : "";
				ColumnInfo[] list = fetchFieldList(request, child.tableName);
				for (int j=0;j<list.length;j++) {
					ColumnInfo attrib = list[j];
					String columnName = attrib.getName();
					String value = attrib.getAttribute("islist");
					// Only columns marked islist become child columns, keyed by lower-cased name
					// with the original name as value, which matches how submitRows looks them up.
					if(!StringUtils2.isEmpty(value) && value.equals("true")) {
						child.columnMap.put(columnName.toLowerCase(), columnName);
					}
				}
				String rowsList = request.getString(child.aggregateColumn);
				if(!StringUtils2.isEmpty(rowsList)) {
					tableList += child.tableName + ",";
					parseChildRows(child.tableName,child.aggregateColumn,rowsList, child.childLineKey);
					// The raw XML parameter is removed once its rows have been expanded into
					// indexed parameters.
					requestParams.remove(child.aggregateColumn);
				}
				this.childTables.add(child);
			}
		}
		requestParams.put("deleteabsentlines",tableList);
	}

	/**
	 * Serializes every name and value pair into the customfields parameter. In JSON mode, compared
	 * case-insensitively, names a and c with values b and d give {"a":"b", "c":"d"}. Any other
	 * mode gives concatenated CustomField elements with escaped Name and Value.
	 */
	private void appendCustomFields(DataItem attributes, String customFields, String customFieldMode) throws QbException3 {
		StringBuilder strBuffer = new StringBuilder();
		for (int i=1;i<=attributes.getCount(customFields);i++) {
			String name = attributes.getValue(customFields,i);
			String value = attributes.getValue("customfield_value",i);
			if(customFieldMode.equalsIgnoreCase("JSON")) {
				if (i>1)
				strBuffer.append(", ");
				strBuffer.append(String.format("%s:%s", StringUtils2.quoteJson(name), StringUtils2.quoteJson(value)));
			} else {
				strBuffer.append("<CustomField><Name>" + StringUtils2.escapeXml(name) + "</Name>" +
				"<Value>" + StringUtils2.escapeXml(value) + "</Value></CustomField>");
			}
		}
		if(customFieldMode.equalsIgnoreCase("JSON")) {
			request.setParam("customfields", "{" + strBuffer.toString() + "}");
		} else {
			request.setParam("customfields", strBuffer.toString());
		}
	}

	/**
	 * Reverse of appendCustomFields: it reads the request string under the parameter named by
	 * value and adds one name entry and one value entry per custom field. JSON mode walks the
	 * members of the root object and strips quotes. XML mode wraps the text in an Item element so
	 * that several sibling elements parse, and skips entries with an empty name.
	 */
	protected void parseCustomFieldList(ParamMap map, RequestContext3 request, String value,
			String itemKey, String nameProperty, String valueProperty, String customFieldMode) throws QbException3 {
		if (StringUtils2.isEmpty(request.getString(value)))
		return;
		String fieldString = request.getString(value);
		if(customFieldMode.equalsIgnoreCase("JSON")) {
			JsonPathReader reader = new JsonPathReader();
			reader.load(fieldString);
			reader.setPath("/json/");
			int count = reader.getCount();
			for (int i=1;i<count+1;i++) {
				reader.setPath("/json/["+i+"]");
				String name = reader.getName();
				if(!StringUtils2.isEmpty(name)) {
					map.put(nameProperty + "#", stripQuotes(StringUtils2.unquote(name)));
				}
				String customFieldValue = reader.getValue();
				if (StringUtils2.isEmpty(customFieldValue)) {
					map.put(valueProperty + "#", "");
				} else {
					map.put(valueProperty + "#", stripQuotes(StringUtils2.unquote(customFieldValue)));
				}
			}
		} else {
			XmlPathReader reader = new XmlPathReader();
			reader.load("<Item>" + fieldString + "</Item>");
			reader.setPath("/");
			int count=0;
			count=reader.getCount();
			// Any parse or path failure in XML mode is reported as a 500 invalid-format error.
			try {
				for (int i=1;i<count+1;i++) {
					reader.setPath("/Item/"+itemKey+"["+i+"]/Name");
					String name = reader.getValue();
					if(!StringUtils2.isEmpty(name)) {
						map.put(nameProperty + "#", StringUtils2.unescapeXml(name));
						reader.setPath("/Item/"+itemKey+"["+i+"]/Value");
						String customFieldValue = reader.getValue();
						if (StringUtils2.isEmpty(customFieldValue)) {
							map.put(valueProperty + "#", "");
						} else {
							map.put(valueProperty + "#", StringUtils2.unescapeXml(customFieldValue));
						}
					}
				}
			} catch (Exception exn) {
				throw ErrorFactory2.formatException("500", "The custom fields have an invalid format.");
			}
		}
	}

	/**
	 * Removes one pair of enclosing double quotes, but only when the first and last characters are
	 * both quotes; "\"abc\"" gives abc, and "a\"b" is left as it is.
	 */
	private String stripQuotes(String text) {
		if (!StringUtils2.isEmpty(text)) {
			if (text.indexOf('"') == 0 && text.lastIndexOf('"') == text.length()-1) {
				text = text.substring(1, text.length()-1);
			}
		}
		return text;
	}

	/**
	 * Expands child-table XML into request parameters: each child element of the nth Row is stored
	 * under its own name at index n-1. When the line key has a behavior name, a Row containing
	 * that key element is marked UPDATE and any other Row is marked ADD. For example, line key
	 * LineId with a first Row holding LineId and a second without gives UPDATE at index 0 and ADD
	 * at index 1.
	 */
	protected void parseChildRows(String tableName, String aggaTable, String text, String linekey) throws QbException3 {
		XmlPathReader reader = new XmlPathReader();
		reader.load(text);
		String lineKeyLower = linekey.toLowerCase();
		String lineBehavior = getBehaviorName(lineKeyLower);
		try {
			String path = "/" + tableName;
			reader.setPath(path);
			int count = reader.getCount() + 1;
			for (int i=1; i < count; i++) {
				reader.setPath(path + "/Row[" + i + "]");
				int rowCount = reader.getCount() + 1;
				boolean tempZero = false;
				for (int j=1; j < rowCount; j++) {
					reader.setPath(path + "/Row[" + i + "]/[" + j + "]");
					requestParams.put(reader.getName(), StringUtils2.unescapeXml(reader.getValue()), i-1);
					if (reader.getName().toLowerCase().equals(lineKeyLower))
						tempZero = true;
				}
				if (!lineBehavior.equals("")) {
					if (tempZero) {
						requestParams.put(lineBehavior, "UPDATE", i-1);
					} else {
						requestParams.put(lineBehavior, "ADD", i-1);
					}
				}
			}
		} catch(Exception ignored) {
			// Every failure, whatever its cause, is reported as a 500 error naming the aggregate
			// column.
			throw ErrorFactory2.formatException("500", "The input for {0} could not be parsed.", aggaTable);
		}
	}

	/**
	 * Returns the entity name itself, except for the listed entities, which map to shorter
	 * prefixes such as CCCharge.
	 */
	protected String getEntityPrefix() {
		String prefix = entityName;
		if (entityName.equals("BillPaymentCheck") || entityName.equals("BillPaymentCreditCard")) {prefix = "BillPayment";
		} else if (entityName.equals("CreditCardCredit")) {
			prefix = "CCCredit";
		} else if (entityName.equals("CreditCardCharge")) {
			prefix = "CCCharge";
		}
		return prefix;
	}

	public String replaceSubstring(String input, String oldInput, String newInput) {
		// An empty search string returns the input unchanged instead of reaching the replace call.
		if (StringUtils2.isEmpty(oldInput))
			return input;
		return StringUtils2.replace(input, oldInput, newInput);
	}

	protected String formatDateValue(String value) throws QbException3 {
		return dateHelper.parse(value).format(DATE_FORMAT);
	}

	protected String formatDateTimeValue(String value) throws QbException3 {
		return dateHelper.parse(value).format(DATE_TIME_FORMAT);
	}

	/**
	 * Per-child-table state for submitRows. columnMap maps lower-cased list column names to their
	 * original names. rowBuffer collects the elements of one Row, and xmlBuffer collects the Rows
	 * for one DataItem; both are cleared after use.
	 */
	protected class ChildTableBuffer {
		public String tableName = "";
		public String aggregateColumn = "";
		public Hashtable columnMap = new Hashtable();
		public StringBuilder rowBuffer = new StringBuilder(512);
		public StringBuilder xmlBuffer = new StringBuilder(512);
		public String childLineKey = "";
	}
}
