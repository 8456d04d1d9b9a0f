/*
 * Builds time-tracking requests on top of QuickBooksRequestBuilder. applyInputs copies context
 * values onto a QbRecordWrapper, addCustomFields writes custom fields onto the stored transaction,
 * and mapResponseFields copies the record's values back into the context. The billable status
 * travels as the integer constants declared here and is translated from text on input and back to
 * text on output. The spec strings describe the accepted and produced value names, and the two
 * logging methods write the request and response to the log named by the logfile value.
 */
package SelneNor;

import java.util.Vector;

/**
 * TimeTraking-specific request builder.
 */
public class QuickBooksTimeTrackingSpec extends QuickBooksRequestBuilder 
{

  /**
   * Integer codes for the billable status; applyInputs maps the accepted text forms to them, and
   * mapResponseFields maps them back to Empty, Billable, NotBillable or HasBeenBilled.
   */
  public final static int STATUS_EMPTY = 0;
  public final static int STATUS_BILLABLE = 1;
  public final static int STATUS_NOT_BILLABLE = 2;
  public final static int STATUS_HAS_BEEN_BILLED = 3;
	
  /**
   * Markup describing the input names this builder reads. The billablestatus entry lists four
   * values, and applyInputs also accepts each of them with a bs prefix.
   */
  public static String inputSpec = 
    "<input name='billablestatus'           desc='The billing status of this line item. If the billing " + 
                                        "status is empty (that is, if no billing status appears in QuickBooks)," + 
                                        " then no BillableStatus value will be returned.' " + 
                                        "value='Empty,Billable,NotBillable,HasBeenBilled' />" +
    "<input name='customername'             desc='The Customer property indicates the Customer who has purchased " + 
                                        "goods or services from the company. Either CustomerId or CustomerName is" +
                                        " required if BillableStatus is not bsNotBillable.' />" +
    "<input name='customerId'               desc='The Customer property indicates the Customer who has purchased" + 
                                        " goods or services from the company. Either CustomerId or CustomerName is required" + 
                                        " if BillableStatus is not bsNotBillable.' />" +
    "<input name='employeeid'               desc='A reference to the employee or subcontractor whose time is being" +
                                        " tracked. The person is typically an Employee but may be a Vendor or an \"Other" + 
                                        " Name\" as well. Name/Id Reference Properties. Either EmployeeId or EmployeeName " + 
                                        "is required.' />" +
    "<input name='employeename'             desc='A reference to the employee or subcontractor whose time is being tracked. " +
                                        "The person is typically an Employee but may be a Vendor or an \"Other Name\" as" + 
                                        " well. Name/Id Reference Properties. Either EmployeeId or EmployeeName is" + 
                                        " required.' />" +
    "<input name='notes'                    desc='Notes about this transaction.' />" +
    "<input name='class'                    desc='A reference to the class of transaction.'/>" +
    "<input name='classid'                  desc='A reference to the class of transaction.'/>" +
    "<input name='payrollwageitemid'        desc='A payment scheme, such as \"Regular Pay\", \"Overtime Pay\", etc. This" + 
                                        " property may only be specified if (1) Employee in fact refers to an employee," +
                                        " and not a vendor or subcontractor, and (2) the \"Use time data to create paychecks\"" + 
                                        " option is selected for this employee (from within the QuickBooks UI.)' />" +
    "<input name='payrollwageitemname'      desc='A payment scheme, such as \"Regular Pay\", \"Overtime Pay\", etc. This" + 
                                        " property may only be specified if (1) Employee in fact refers to an employee," +
                                        " and not a vendor or subcontractor, and (2) the \"Use time data to create paychecks\"" +
                                        " option is selected for this employee (from within the QuickBooks UI.)' />" +
    "<input name='serviceitemid'            desc='The type of work being performed. If a Customer is not specified, " +
                                        "ServiceItem is not needed. If BillableStatus is set to bsBillable, then both " + 
                                        "ServiceItem and Customer are required.' />" +
    "<input name='serviceitemname'          desc='The type of work being performed. If a Customer is not specified, " +
                                        "ServiceItem is not needed. If BillableStatus is set to bsBillable, then both ServiceItem" +
                                        " and Customer are required.' />"
	;

  /**
   * Markup describing the output names, ending with the shared customFieldOutputParams markup.
   */
  public static String outputSpec = 
    "<output name='billablestatus'          desc='The billing status of this line item. If the billing status is empty " + 
                                        "(that is, if no billing status appears in QuickBooks), then no BillableStatus" +
                                        " value will be returned.' />" +
    "<output name='customername'            desc='The name of the customer who has purchased goods or services from the company.' />" +
    "<output name='customerId'              desc='The ID of the customer who has purchased goods or services from the company.' />" +
    "<output name='duration'                desc='The duration of time being tracked.Time is represented in hours followed" + 
                                        " by minutes, with the character \":\" (colon) separating them. For instance," + 
                                        " two hours and thirty minutes is represented as \"2:30\".' />" +
    "<output name='employeeid'              desc='A reference to the employee or subcontractor whose time is being tracked. " + 
                                        "The person is typically an Employee but may be a Vendor or an \"Other Name\" as " +
                                        "well. Name/Id Reference Properties.' />" +
    "<output name='employeename'            desc='A reference to the employee or subcontractor whose time is being tracked. " +
                                        "The person is typically an Employee but may be a Vendor or an \"Other Name\" as " +
                                        "well. Name/Id Reference Properties.' />" +
    "<output name='notes'                   desc='Notes about this transaction.' />" +
    "<output name='class'                   desc='A reference to the class of transaction.'/>" +
    "<output name='classid'                 desc='A reference to the class of transaction.'/>" +
    "<output name='payrollwageitemid'       desc='A payment scheme, such as \"Regular Pay\", \"Overtime Pay\", etc. This" + 
                                        " property may only be specified if (1) Employee in fact refers to an employee," +
                                        " and not a vendor or subcontractor, and (2) the \"Use time data to create paychecks\"" +
                                        " option is selected for this employee (from within the QuickBooks UI.)' />" +
    "<output name='payrollwageitemname'     desc='A payment scheme, such as \"Regular Pay\", \"Overtime Pay\", etc. This" + 
                                        " property may only be specified if (1) Employee in fact refers to an employee," +
                                        " and not a vendor or subcontractor, and (2) the \"Use time data to create paychecks\"" + 
                                        " option is selected for this employee (from within the QuickBooks UI.)' />" +
    "<output name='id'                      desc='An Id is an alphanumerical identifier assigned by the server whenever an" + 
                                        " object is added to QuickBooks. It is guaranteed to be unique across all objects" + 
                                        " of the same type.' />" +
    "<output name='serviceitemid'           desc='The type of work being performed. If a Customer is not specified, ServiceItem" + 
                                        " is not needed. If BillableStatus is set to bsBillable, then both ServiceItem and" +
                                        " Customer are required.' />" +
    "<output name='serviceitemname'         desc='The type of work being performed. If a Customer is not specified, ServiceItem is not" + 
                                        " needed. If BillableStatus is set to bsBillable, then both ServiceItem and Customer" + 
                                        " are required.' />" +
    "<output name='timecreated'             desc='The time the entry was created.' />" +
    "<output name='timemodified'            desc='The time the entry was modified.' />" +
	  "<output name='date'                    desc='The date of the transaction. The standard formatting for dates is" + 
	                                      " YYYY-MM-DD; i.e., September 2, 2002 is formatted as 2002-09-02. When getting" + 
	                                      " the value of a date property, the date will always be in this format.' />" +
  customFieldOutputParams
  ;
	
	
  /**
   * Copies each input that isValueSet accepts onto the record, so unset inputs leave the record's
   * existing values alone. The billable status is handled first, so unknown status text throws
   * before any other field is applied.
   */
  protected void applyInputs(RequestContext3 context, QbRecordWrapper tran) 
    throws QbException3 {

    	
    if (!StringUtils2.isNullOrEmpty(context.getValue("billablestatus"))) {
      // Matching ignores case because the value is lower-cased first; for example "NotBillable"
      // and "BSNOTBILLABLE" both become STATUS_NOT_BILLABLE.
      String status = context.getValue("billablestatus").toLowerCase();

      // The plain names and the bs-prefixed forms map to the same four constants.
      if (status.equals("empty")) {
      	tran.setBillableStatus(STATUS_EMPTY);
      }	else if (status.equals("billable")) {
      	tran.setBillableStatus(STATUS_BILLABLE);
      }	else if (status.equals("notbillable")) {
      	tran.setBillableStatus(STATUS_NOT_BILLABLE);
      }	else if (status.equals("hasbeenbilled")) {
      	tran.setBillableStatus(STATUS_HAS_BEEN_BILLED);
      } else if (status.equals("bsempty")) {
      	tran.setBillableStatus(STATUS_EMPTY);
      }	else if (status.equals("bsbillable")) {
      	tran.setBillableStatus(STATUS_BILLABLE);
      }	else if (status.equals("bsnotbillable")) {
      	tran.setBillableStatus(STATUS_NOT_BILLABLE);
      }	else if (status.equals("bshasbeenbilled")) {
      	tran.setBillableStatus(STATUS_HAS_BEEN_BILLED);
      }	else {
      	// Any other text, such as "billed", stops processing with a 500 error that lists the four
      	// plain names.
      	throw ErrorFactory2.formatException("500", "Unknown {0}. Please set one of the following: {1}.", new Object[] { "BillableStatus", "Empty, Billable, NotBillable, HasBeenBilled" });
      }
    }
    // Customer name and customer id are copied independently, so both can be set on the same
    // record.
    if (isValueSet(context.getValue("customername")))
      tran.setCustomerName(context.getValue("customername"));  
    if (isValueSet(context.getValue("customerId")))
      tran.setCustomerId(context.getValue("customerId"));  

    
    // Duration is passed on as the raw text, with no format conversion here.
    if (isValueSet(context.getValue("duration")))
      tran.setDuration(context.getValue("duration"));  
    // Employee id and employee name are likewise copied independently of each other.
    if (isValueSet(context.getValue("employeeid")))
      tran.setEmployeeId(context.getValue("employeeid"));  
    if (isValueSet(context.getValue("employeename")))
      tran.setEmployeeName(context.getValue("employeename"));  

    
    if (isValueSet(context.getValue("notes")))
      tran.setNotes(context.getValue("notes"));  
    // Class name and class id have no setters here and are passed as name=value configuration
    // strings; for example, class "Design" becomes config("ClassName=Design").
    if (isValueSet(context.getValue("class")))
      tran.config("ClassName="+context.getValue("class"));
    if (isValueSet(context.getValue("classid")))
      tran.config("ClassId="+context.getValue("classid"));
    
    
    // Payroll wage item and service item inputs are each copied separately by id and by name.
    if (isValueSet(context.getValue("payrollwageitemid")))
      tran.setPayrollItemId(context.getValue("payrollwageitemid"));  
    if (isValueSet(context.getValue("payrollwageitemname")))
      tran.setPayrollItemName(context.getValue("payrollwageitemname"));  

    
    if (isValueSet(context.getValue("serviceitemid")))
      tran.setServiceItemId(context.getValue("serviceitemid"));  
    if (isValueSet(context.getValue("serviceitemname")))
      tran.setServiceItemName(context.getValue("serviceitemname"));  

    
	// Only the date goes through toQbDate before it is set; every other input is passed through
	// unchanged.
	if (isValueSet(context.getValue("date")))
	  tran.setTxnDate(toQbDate(context.getValue("date")));
	    
	
  }

  /**
   * Applies the customfield_name/customfield_value pairs from the context, matched by index. Names
   * that are null or empty are skipped, and a null value at the same index becomes the empty
   * string.
   */
  protected void addCustomFields(RequestContext3 context, QbRecordWrapper tran) 
    throws QbException3 {
    // The number of customfield_name values bounds the loop, and customfield_value is read at the
    // same index.
    int fields = context.getValueCount("customfield_name");
    boolean added = false;
	
    // Limits the returned elements to TxnID, EditSequence and DataExtRet before any get call is
    // made.
    tran.config("IncludeRetElements=TxnID,EditSequence,DataExtRet");
    // The record is fetched by its transaction id only when at least one customfield_name value
    // exists, so no get call happens when there are none.
    if(fields > 0){
      tran.get(tran.getTxnId());
    }
    for (int i = 0; i < fields; i++) {
      String name = context.getValueAt("customfield_name", i);
      if (!StringUtils2.isNullOrEmpty(name)) {
        String value = context.getValueAt("customfield_value", i);
        if(value == null)
          value = "";
        // Each non-empty name sets one custom field, and duplicate names are passed through in
        // order.
        tran.setCustomField(name, value);
        added = true;
      }
    }
    // A second get by transaction id runs only if some field was set. For example, names {"",
    // "Rate"} set one field and trigger it, while names {""} do not.
    if (added)
      tran.get(tran.getTxnId());
    
  }

  /**
   * An empty field list makes mapResponseFields copy every group.
   */
  protected void mapResponseToOutput(RequestContext3 context, QbRecordWrapper tran)
    throws QbException3 { 
    
    mapResponseFields(context, tran, new Vector<String>());
  } 

  /**
   * Copies record values into the context. Each group is copied when the field list is empty or
   * contains its element name; for example, the list {"TxnID"} produces only id, plus the
   * custom-field outputs, which are read whatever the list holds.
   */
  protected void mapResponseFields(RequestContext3 context, QbRecordWrapper tran,
    Vector<String> fields) throws QbException3 {

    int fieldCount = fields.size();

    // The response is logged before any mapping, and only when a logfile is set.
    logResponse(context, tran);

    // The billable status group is gated on the name ListID. A status outside the four constants
    // matches no case and leaves billablestatus unset.
    if ((fieldCount == 0) || (fields.contains("ListID"))) {
    	switch (tran.getBillableStatus()) {
  	  case STATUS_EMPTY: context.setValue("billablestatus", "Empty"); break;
  	  case STATUS_BILLABLE: context.setValue("billablestatus", "Billable"); break;
  	  case STATUS_NOT_BILLABLE: context.setValue("billablestatus", "NotBillable"); break;
  	  case STATUS_HAS_BEEN_BILLED: context.setValue("billablestatus", "HasBeenBilled"); break;
      }  
    }
    
    if ((fieldCount == 0) ||
        (fields.contains("CustomerRef"))) {
      // Customer id and name are written even when empty, and the other reference pairs below
      // behave the same way.
      context.setValue("customerId", tran.getCustomerId());  
      context.setValue("customername", tran.getCustomerName());  
    }
      
    if ((fieldCount == 0) ||
        (fields.contains("EntityRef"))) {
      context.setValue("employeename", tran.getEmployeeName());  
      context.setValue("employeeid", tran.getEmployeeId());  
    }

    if ((fieldCount == 0) ||
        (fields.contains("ClassRef"))) {
      // Class values are read back through config, the same way applyInputs set them.
      context.setValue("classid", tran.config("ClassId"));  
      context.setValue("class",   tran.config("ClassName" ));  
    }
    
    if ((fieldCount == 0) ||
        (fields.contains("PayrollItemWageRef"))) {
      context.setValue("payrollwageitemname", tran.getPayrollItemName());  
      context.setValue("payrollwageitemid", tran.getPayrollItemId());  
    }
    
    if ((fieldCount == 0) ||
        (fields.contains("ItemServiceRef"))) {
      context.setValue("serviceitemname", tran.getServiceItemName());  
      context.setValue("serviceitemid", tran.getServiceItemId());  
    }

    if ((fieldCount == 0) ||
        (fields.contains("Duration"))) {
      context.setValue("duration", tran.getDuration());  
    }
        
    if ((fieldCount == 0) ||
        (fields.contains("Notes"))) {
      context.setValue("notes", tran.getNotes());  
    }  

    if ((fieldCount == 0) ||
        (fields.contains("TxnID"))) {
      context.setValue("id", tran.getTxnId());  
    }  

	if ((fieldCount == 0) ||
        (fields.contains("TxnDate"))) {
	  // Date and the two timestamps are set only when non-empty, unlike the fields above, which
	  // are set even when empty.
	  if (!StringUtils2.isNullOrEmpty(tran.getTxnDate()))
        context.setValue("date", tran.getTxnDate());  
    }  
    if ((fieldCount == 0) ||
        (fields.contains("TimeCreated"))) {
   	if (!StringUtils2.isNullOrEmpty(tran.config("TimeCreated")))
   	  context.setValue("timecreated", tran.config("TimeCreated"));  
    }  
    if ((fieldCount == 0) ||
        (fields.contains("TimeModified"))) {
      if (!StringUtils2.isNullOrEmpty(tran.config("TimeModified")))
        context.setValue("timemodified", tran.config("TimeModified"));  
    } 
    // Custom-field outputs come from the raw response aggregate, and pushItem is called only after
    // every value, custom fields included, has been set.
    readCustomFieldOutputs(context, tran.getResponseAggregate());
    context.pushItem();
  }

  /**
   * Writes the request to the log named by logfile, at level 3. getRequestMode selects the text:
   * mode 1 logs an update request with the request aggregate, mode 0 logs an add request, and any
   * other mode logs only the short class name followed by "request sent".
   */
  protected void logRequest(RequestContext3 context, QbRecordWrapper tran) 
    throws QbException3 {
    
    // A null or empty logfile value turns request logging off entirely.
    String logging = context.getValue("logfile");
    if (!StringUtils2.isNullOrEmpty(logging)) {
      String request = "";
      if (getRequestMode() == 1)
        request = request + "Update request:\r\n"+tran.getRequestAggregate()+"\r\n";
      else if (getRequestMode() == 0)
        request = request + "Add request:\r\n"+tran.getRequestAggregate()+"\r\n";
      else
        request = request + StringUtils2.getShortClassName(this) + " request sent\r\n";
      // EventLogSink.lookup resolves the log from the logfile value itself, and each message
      // starts with a line break.
      EventLogSink.lookup(logging).log(3,
        "\r\n"+request);
    }
  }
  
  /**
   * Logs the response aggregate under a Response: heading at level 3, only when logfile is
   * non-empty; mapResponseFields calls it before mapping.
   */
  protected void logResponse(RequestContext3 context, QbRecordWrapper tran) 
    throws QbException3 {
    String logging = context.getValue("logfile");
    if (!StringUtils2.isNullOrEmpty(logging)) {
      EventLogSink.lookup(logging).log(3,
        "\r\nResponse:\r\n"+tran.getResponseAggregate());
    }
  }
  
}
