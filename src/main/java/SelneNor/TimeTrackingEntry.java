/*
 * Time-tracking record with sixteen fields whose positions in columns are fixed in initFields.
 * Setters send names to setFullName and ids to setListId on the reference fields, and getters read
 * them back the same way. The billable state is held in three fields, billableStatus, isBillable
 * and isBilled, which setBillableStatusValue sets together. usageFor reads isBillable to decide
 * usage in contexts 6 and 7, and checkVersion rejects modification below QBXML version 6.0.
 */
package SelneNor;

/**
 * A representation of a timetracking entry
 */
public class TimeTrackingEntry extends QbEntryBase
{
  StringField2 id;
  StringField2 timeCreated;
  StringField2 timeModified;
  StringField2 editSequence;
  StringProperty txnDate;
  FieldValue employee;
  FieldValue customer;
  FieldValue serviceItem;
  DurationField duration;
  FieldValue classRef;
  FieldValue payrollWageItem;
  StringField2 notes;
  BooleanField isBillable;
  BooleanField isBilled;
  PriceField rate;
  EnumeratedField billableStatus;
  
  @Override
  String getClosingTag()
  {
    // Closes the TxnID element and then a request element named from getElementName, giving
    // "</TxnID></TimeTrackingQueryRq>".
    return "</TxnID></" + getElementName() + "QueryRq>";
  }

  @Override
  String getElementName()
  {
    return "TimeTracking";
  }

  @Override
  int getMinUsage()
  {
    return -1;
  }
  
  @Override
  int getMaxUsage()
  {
    return -1;
  }
  
  @Override
  protected void initFields()
  {
    // columnCount is set to the full 16 up front, and each index from 0 to 15 is filled below;
    // adding a field needs both the array size and the count raised.
    columns = new QbField[16];
    columnCount = 16;
    
    id = new StringField2(this, "", "Id", "TxnID", 2, 0, 0);
    timeCreated = new StringField2(this, "", "TimeCreated", "TimeCreated", 
        2, 2, 0); 
    timeModified = new StringField2(this, "", "TimeModified", "TimeModified", 
        2, 2, 0); 
    editSequence = new StringField2(this, "", "EditSequence", "EditSequence", 
        2, 0, 0, 16); 
    txnDate = new StringProperty(this, "", "TransactionDate", "TxnDate", 0, 1, 2);
    
    employee = new FieldValue(this, "",
        "Employee", "EntityRef", 0, 0, 2);
    
    customer = new FieldValue(this, "",
        "Customer", "CustomerRef", 3, 1, 2);

    serviceItem = new FieldValue(this, "",
        "ServiceItem", "ItemServiceRef", 3, 1, 2);

    rate = new PriceField(this, "", "Rate", "Rate", 1, 2, 2); 
    duration = new DurationField(this, 0, "Duration", "Duration", 0, 0, 2);

    classRef = new FieldValue(this, "",
        "Class", "ClassRef", 1, 1, 2);
    
    payrollWageItem = new FieldValue(this, "",
        "PayrollWageItem", "PayrollItemWageRef", 1, 1, 2);

    notes = new StringField2(this, "", "Notes", "Notes", 1, 1, 2,
        4095);
    isBillable = new BooleanField(this, 0, "IsBillable", "IsBillable", 1, 1, 2);      
    isBilled = new BooleanField(this, 0, "IsBilled", "IsBilled", 2, 1, 0);      
    
    // Starts not present; its values 1 to 3 are the ones that setBillableStatusValue maps onto the
    // two boolean fields.
    billableStatus = new EnumeratedField(this, 0, "BillableStatus", "BillableStatus",
        1, 1, 2, 3);      
    billableStatus.setPresent(false);
    billableStatus.setEnumValue("Billable", 1);
    billableStatus.setEnumValue("NotBillable", 2);
    billableStatus.setEnumValue("HasBeenBilled", 3);
    billableStatus.setMinVersion("6.0");
    
    isBillable.setMinVersion("5.0");
    isBilled.setMinVersion("5.0");
    
    // The index order here is the column order of the record, independent of the order in which
    // the fields were constructed.
    columns[0] = id;
    columns[1] = timeCreated;
    columns[2] = timeModified;
    columns[3] = editSequence;

    columns[4] = txnDate;
    columns[5] = employee;    
    columns[6] = customer;
    columns[7] = serviceItem;
    columns[8] = rate;    
    
    columns[9] = duration;
    columns[10] = classRef;
    columns[11] = payrollWageItem;
    columns[12] = notes;
    columns[13] = billableStatus;
    columns[14] = isBillable;
    columns[15] = isBilled;
  }

  public TimeTrackingEntry(Object bc, Object table)
  {
    super(table);

    // initFields runs before bc is assigned here; bc is set only when the argument is an
    // ExtendedEvaluator and is otherwise left as it was.
    initFields();    
    if (bc instanceof ExtendedEvaluator)
      this.bc = ((ExtendedEvaluator)bc);
  }
  
  public void setTxnDate(String txnDate) throws EncodingException
  {
    this.txnDate.setValueModified(txnDate);
  }

  public void setEmployeeRef(String employee) throws EncodingException
  {
    // Full names and list ids go to separate setters on the same reference field, as with the
    // customer, service item and payroll setters below.
    this.employee.setFullName(employee);
  }

  public void setEmployeeListId(String employeeListId) throws EncodingException
  {
    this.employee.setListId(employeeListId);
  }

  public void setCustomerRef(String customer) throws EncodingException
  {
    this.customer.setFullName(customer);
  }

  public void setCustomerListId(String customer) throws EncodingException
  {
    this.customer.setListId(customer);
  }

  public void setServiceItemRef(String serviceItem) throws EncodingException
  {
    this.serviceItem.setFullName(serviceItem);
  }

  public void setServiceItemListId(String serviceItem) throws EncodingException
  {
    this.serviceItem.setListId(serviceItem);
  }

  public void setPayrollItemRef(String payrollRef) throws EncodingException
  {
    this.payrollWageItem.setFullName(payrollRef);
  }

  public void setPayrollItemListId(String payrollListId) throws EncodingException
  {
    this.payrollWageItem.setListId(payrollListId);
  }

  public void setDuration(String duration) throws EncodingException
  {
    this.duration.setDuration(duration);
  }
  
  public void setNotes(String notes) throws EncodingException
  {
    this.notes.setValueModified(notes);
  }


  public String getId()
  {
    return id.getValue();
  }

  public String getTxnDate()
  {
    return txnDate.getValue();
  }
  
  public String getEmployeeListId()
  {
    return employee.getListId();
  }

  public String getEmployeeRef()
  {
    return employee.getFullName();
  }

  public String getCustomerListId()
  {
    return customer.getListId();
  }

  public String getServiceItemListId()
  {
    return serviceItem.getListId();
  }

  public String getServiceItemRef()
  {
    return serviceItem.getFullName();
  }

  public String getPayrollItemListId()
  {
    return payrollWageItem.getListId();
  }

  public String getPayrollItemRef()
  {
    return payrollWageItem.getFullName();
  }

  public String getCustomerRef()
  {
    return customer.getFullName();
  }

  public String getDuration()
  {
    return duration.getValue();
  }
  
  public String getNotes()
  {
    return notes.getValue();
  }
  
  /**
   * Reads billableStatus alone, which setBillableStatusValue updates but setIsBillable does not.
   */
  public int getBillableStatus()
  {
    return billableStatus.getIntValue();
  }
  
  @Override
  protected int usageFor(int context, int op) throws EncodingException
  {
    switch (context)
    {
      // usage depends on whether the entry is billable
      case 6:
        // Contexts 6 and 7 give the same answer: 0 when isBillable's state is 1, otherwise 1. For
        // example, after setBillableStatusValue(2) isBillable is 2 and the result is 1.
        return (isBillable.getState() == 1) ? 0 : 1;
        
      case 7:
        return (isBillable.getState()==1) ? 0: 1;
        
      default:
        // Any other context is rejected with error 904, so a new context needs its own case here.
        throw new QbException(904, "Internal error: Unknown usage for field " + context);
    }
  }

  @Override
  protected void checkVersion() throws EncodingException
  {
    // Applies to the whole entry, although isBillable and isBilled themselves carry a 5.0 minimum.
    if (!isVersionAtLeast("6.0"))
      throw new QbException(752, "QBXMLVersion must be 6.0 or higher to modify Time Tracking transactions.");      
  }


  public void setBillableStatusValue(int status)
  {
    // Stores status first and clears both flags, so a new status never keeps a flag from an
    // earlier one. Traces: 0 leaves both at 0; 1 sets isBillable to 1; 2 sets isBillable to 2; 3
    // sets isBilled to 1 and leaves isBillable at 0. Other values are stored but set no flag.
    billableStatus.setValue(status);
    isBillable.setState(0);
    isBilled.setState(0);
    
    if (status == 1)
    {
      isBillable.setState(1);
    }
    if (status == 2)
    {
      isBillable.setState(2);
    }
    if (status == 3)
    {
      isBilled.setState(1);
    }
  } 

  // Properties of the time tracking component (QbRecordWrapper), by the names it uses.

  /** IsBillable; false leaves it unset. */
  public void setIsBillable(boolean billable) throws EncodingException { isBillable.setState(billable ? 1 : 0); }

  public void setBillableStatus(int status) throws EncodingException
  {
    // Only 0 to 3 pass, so for example 4 or -1 raise error 104 before any field changes;
    // setIsBillable, by contrast, changes isBillable only and leaves billableStatus and isBilled
    // as they were.
    if (status < 0 || status > 3)
      throw new QbException(104, "Illegal value " + status + " for BillableStatus");
    setBillableStatusValue(status);
  }
}
