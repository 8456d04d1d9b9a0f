package SelneNor;

public class StoredProcedureCommand extends BaseOperation implements Searchable, SchemaOperation {
	
	@Override
	public void execute(RequestContext3 request) throws QbException3 {
		this.request = request;
		
		requestParams = request.getParamMap();
    PathJoiner.applyParams(request.getCommand(), requestParams, false);
    ConnectionConfig2.buildConnectionString(request, requestParams);
    ConnectionConfig2.setQbxmlVersion(request, requestParams);
		
		this.executeOperation(request);
	}
	
	public void executeOperation(RequestContext3 request) throws QbException3 {		
		String operationName = request.getParam("operationname");
		rows.clear();
		((ReportExecutor) request).call(MessageType.fromName(operationName), requestParams, this);
		
		boolean pushTitleColumns = true;
		if (!StringUtils2.isBlank(requestParams.getValue("pushtitlecolumns")))
			pushTitleColumns = StringUtils2.parseBoolean(requestParams.getValue("pushtitlecolumns"), true);
		
		pushRows(pushTitleColumns);
	}
	
	public void pushRows(boolean pushTitleColumns) throws QbException3 {  
	  for (int n = 0; n < this.rows.size(); n++) {
	  	DataItem row = (DataItem) rows.get(n);
	  	String ColumnValue = "";
	  
	  	String rowType = row.getAttribute("rowtype");
	    
	  	if (rowType.equals("TitleData") && (pushTitleColumns == false)) continue;
	    
	    request.setParam("id", "" + (n + 1));
	    request.setParam("rowtype", rowType);
	    
	    for (int m = 0; m < row.getCount("column_value"); m++) {  
	      ColumnValue = row.getValue("column_value", m + 1);
	      request.setParam("ColumnValue" + (m + 1), ColumnValue);
	    }
	    
	    request.finish();
    }
	}
	
	@Override
	public String getDescription() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<rsb:info                     desc='Executes a stored procedure.'>");
		buffer.append("<input name='operationname'   desc='The name of the operation being executed.' required='true' />");
		buffer.append("<input name='*'               desc='Inputs may vary for various operations.' />");
		buffer.append("<output name='id'             desc='Id of the returned entity.' />");
		buffer.append("<output name='*'              desc='Entities may be returned with many values.' />");
		buffer.append("</rsb:info>");
		
		return buffer.toString();
	}
	
	@Override
	public void accept(ParamMap row) throws QbException3 {
		HtcResult htcResult = (HtcResult) row;
		DataItem item = htcResult.getItem();
		rows.add(item);
	}
}
