/*
 * Updates one QuickBooks entity by id and collects the rows the service returns. execute requires
 * an id, loads the request, sets the qbXML version and then runs buildQuery. buildQuery picks an
 * operation name from objectType and builds the list of returned elements from the query's update
 * columns. It then adds custom fields, clears rows, and calls the executor with this object as
 * callback. accept stores each returned item in rows, after which the rows are submitted in a
 * shape that depends on objectType.
 */
package SelneNor;

public class EntityUpdate extends BaseOperation implements Searchable, SchemaOperation {

	@Override
	public void execute(RequestContext3 req) throws QbException3 {
		// check for the id input
		if(StringUtils2.isNullOrEmpty(req.resolveValue("id")))
			throw ErrorFactory2.formatException("500","The Id must be specified to perform an update.",new Object[0]);
		// loadRequest runs before setQbxmlVersion and buildQuery because both use requestParams.
		loadRequest(req);
		ConnectionConfig2.setQbxmlVersion(req,requestParams);
		buildQuery(req);
	}
				
	public void buildQuery(RequestContext3 req) throws QbException3 {
		
		String operation = "";

		// Known types get an entity-specific operation. For example, entityName "Customer" gives
		// "qbUpdateCustomer", and the id is placed directly into requestParams.
		if(objectType.equals("KnownList") || objectType.equals("KnownTransaction")){

			operation = "qbUpdate"+entityName;
			
			//set the correct id into the update query
			requestParams.put("id",req.resolveValue("id"));
		}
		else if(objectType.equals("List")|| objectType.equals("Transaction") || objectType.equals("OtherCollection")){
			
			// For OtherCollection, the id is passed to applyIdAndLineKey, which sets up the id and
			// line key that submitKeyedRows uses later.
			if(objectType.equals("OtherCollection")){
				applyIdAndLineKey(req.resolveValue("id"));
			}
			
			//set the operation for a list
			operation = "qbUpdate";

			//make sure that the list properties are applied
			addListProperties(req,this);

		}
		else if(objectType.equals("LineItem")){
			
			//set the query operation for a line item
			operation = "qbUpdate"+entityName;
			// Line items also get an entity-specific operation, and line behaviors are applied in
			// UPDATE mode.
			applyIdAndLineKey(req.resolveValue("id"));
			addLineBehaviors(req,"UPDATE");
		}
		
		// An objectType matching none of the branches leaves operation empty and ends here with an
		// error.
		if(StringUtils2.isNullOrEmpty(operation))
			throw ErrorFactory2.formatException("500",
					"Unknown {0}. Please set one of the following: {1}.",new Object[]{"ObjectType","KnownList, KnownTransaction, LineItem, List, or Transaction."});
		
		/*figure out which select the user wants back for the object*/
		Query q = (Query)req.getObject("query");
		QbQueryBuilder queryBuilder = new QbQueryBuilder();
		queryBuilder.setColumnSchema(fetchFieldItem(req,q.getTableName()));
		queryBuilder.setSkipNormalized(connection.getBooleanProperty("normalizeschema",false));
		queryBuilder.setQbXmlVersion(parseLeadingNumber(connection.getProperty("_temp_qbxmlversion")));
		// With individual columns selected, getSelectColumns yields the list sent as
		// includeretelements, which limits the elements returned.
		queryBuilder.setColumnMode("selectindividualcolumns");
		queryBuilder.buildWithColumns(q.getUpdate(), request.resolveValue("aggregatecolumns"));
		String retElements = queryBuilder.getSelectColumns();
		
		requestParams.put("includeretelements",retElements);		
		
		//make sure that child tables work
		setupChildTables(this);
		
		//parse custom fields and additional contact info
		String customFieldMode = connection.getProperty(ConnectionConfig2.customFieldMode);
		parseCustomFieldList(requestParams,req,"customfields","CustomField","customfield_name","customfield_value",customFieldMode);
		parseCustomFieldList(requestParams,req,"additionalcontactinfo","ContactInfo","contactinfo_name","contactinfo_value","XML");
		
		// rows is cleared before the call because accept appends to it during the call; without
		// this, rows from an earlier run would be submitted again.
		rows.clear();
		
		((ReportExecutor)req).call(MessageType.fromName(operation), requestParams, this);
			
			// The line key is lower-cased before it is used to fetch or submit rows.
			if(!StringUtils2.isNullOrEmpty(lineKey))
				lineKey = lineKey.toLowerCase();
			
			if(objectType.equals("List") || objectType.equals("Transaction") || objectType.equals("KnownList") || objectType.equals("KnownTransaction") ){
				
				// Without child tables the results are submitted as row attributes; otherwise they
				// are submitted as rows.
				if(childTables.size()<1)
					submitRowAttributes();
				else
				submitRows();
			}
			else if(objectType.equals("LineItem")){
				fetchNextPageToken(lineKey,false);
			}
			else if(objectType.equals("OtherCollection")){
				submitKeyedRows(lineKey);
			}
		}
	
		@Override
		public String getDescription() {
			StringBuffer sb = new StringBuffer();
			
			sb.append("<rsb:info                     desc='Searches for an entity in QuickBooks given an object type and entity name.'>");
	
			sb.append("<input name='entityname'      desc='The name of the entity being searched for.' required='true' />");
			sb.append("<input name='id'              desc='The Id of the object if performing a get operation.' required='true' />");
			sb.append("<input name='objecttype'      desc='The type of object. For instance, KnownTransaction, KnownList, LineItem, List, Transaction, or OtherCollection.' value='KnownList, KnownTransaction, LineItem, List, Transaction, OtherCollection' required='true' />");
			sb.append("<input name='linekey'         desc='The line item key if the object type requires it.' />");
			sb.append("<input name='conn'            desc='The connection property.' />");
			sb.append("<input name='tablename'       desc='Optional input in case the table name is different from the entity name.' />");
			sb.append("<input name='*'               desc='Inputs may vary for various operations.' />");
			
			sb.append("<output name='id'             desc='Id of the returned entity.' />");
			sb.append("<output name='*'              desc='Entities may be returned with many values.' />");
			
			sb.append("</rsb:info>");	
			
			return sb.toString();
		}
		
		@Override
		public void accept(ParamMap params) throws QbException3 {
			
			// The parameters must be an HtcResult, or the cast throws ClassCastException; each
			// call adds exactly one item.
			DataItem row = ((HtcResult)params).getItem();
			rows.add(row);	
		}
}
