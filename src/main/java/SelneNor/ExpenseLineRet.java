/*
 * Models one expense line of a transaction as named fields that initializeFields creates and
 * registers, in a fixed order, in the inherited columns array. Reference fields such as account,
 * customer and class each carry both a name and an id, reached through paired setters and getters.
 * Tax code is kept in two fields with different version limits; the setters write both, and the
 * getters read whichever one holds a value. Version limits on some fields and the billable status
 * enumeration are set up alongside the fields.
 */
package SelneNor;

/*
 * A self-contained element representing an Expense Line Item.
 */

public class ExpenseLineRet extends Transaction implements Cloneable
{
    boolean modified = false;

    // fields
    StringField2 memo;

    // companion elements
    FieldValue account;
    FieldValue customer;
    FieldValue classRef;
    FieldValue salesTaxCode;
    FieldValue taxCode;

    // property references
    AmountProperty amount;
    EnumeratedField billableStatus;

    /**
     * Default constructor.
     */
    public ExpenseLineRet()
    {
        // The namespace constructor repeats this configure call, so a change to the tag name or
        // its settings has to be made in both constructors.
        super.configure("ExpenseLine", 1, 1, 2);
    }

    /**
     * Creates the element and sets its namespace.
     *
     * @param nameSpace namespace of this element.
     */
    public ExpenseLineRet(String nameSpace)
    {
        super.configure("ExpenseLine", 1, 1, 2);
        setNamespace(nameSpace);
    }

    /**
     * Hands every setting to the parent constructor instead of calling configure, so the tag name
     * and its settings come from the caller.
     */
    public ExpenseLineRet(Object parent, String namespace, String tagName, int minOccur, int maxOccur, int dataType)
    {
        super(parent, namespace, tagName, minOccur, maxOccur, dataType);
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

    /**
     * Get the xml type name for this column.
     *
     * @return Xml type for this column.
     */
    @Override
    public String getXmlTypeName()
    {
        return "ExpenseLineRet";
    }

    /**
     * Define all the columns for this element.
     */
    @Override
    protected void initializeFields()
    {
        // lineId is not declared in this class; it comes from the superclass, but it is created
        // and registered here like the other fields.
        lineId = new StringField2(null, "", "LineId",    "TxnLineID",   2, 0, 0);
        account = new FieldValue(null, "", "Account",   "AccountRef",  1, 1, 2);
        amount = new AmountProperty(null, "", "Amount",    "Amount",  1, 1, 2);
        memo = new StringField2(null, "", "Memo",    "Memo",        1, 1, 2);

        customer = new FieldValue(null, "", "Customer",     "CustomerRef",    1, 1, 2);
        classRef = new FieldValue(null, "", "Class",        "ClassRef",       1, 1, 2);
        salesTaxCode = new FieldValue(null, "", "SalesTaxCode",  "SalesTaxCodeRef", 1, 1, 2);

        billableStatus = new EnumeratedField(null, 0, "BillableStatus", "BillableStatus", 1, 1, 2, 3);

        taxCode = new FieldValue(null, "", "TaxCode",  "TaxCodeRef", 1, 1, 2);

        // set up field modifies
        billableStatus.setMinVersion("2.0");

        // taxCode is limited to the CA2.0 to CA5.0 range while salesTaxCode starts at 6.0, so one
        // tax code property is split across two fields with separate version strings.
        taxCode.setMinVersion("CA2.0");
        taxCode.setMaxVersion("CA5.0");

        salesTaxCode.setMinVersion("6.0");

        // set up enumerations
        billableStatus.setStrict(false);
        // The status is stored as the integers 1 to 3; setBillableStatus and getBillableStatus
        // work with these numbers, not with the names.
        billableStatus.addValue("Billable", 1);
        billableStatus.addValue("NotBillable", 2);
        billableStatus.addValue("HasBeenBilled", 3);

        // copy schema to submit
        columns = new QbField[9];
        // The array has nine slots, one for each field added below; adding a field without
        // enlarging the array throws ArrayIndexOutOfBoundsException.
        columnCount = 0;

        // The order of these assignments sets each field's position in columns.
        columns[columnCount++] = lineId;
        columns[columnCount++] = account;
        columns[columnCount++] = amount;
        columns[columnCount++] = memo;
        columns[columnCount++] = customer;
        columns[columnCount++] = classRef;
        columns[columnCount++] = salesTaxCode;
        columns[columnCount++] = billableStatus;
        columns[columnCount++] = taxCode;
    }

    public void setAccountName(String accountName) throws EncodingException
    {
        // The name goes through setName and the id through setValue on the same reference field,
        // matching getAccountName and getAccountId; customer and class follow the same pattern.
        account.setName(accountName);
    }

    public void setAccountId(String accountId) throws EncodingException
    {
        account.setValue(accountId);
    }

    public void setAmount(String amount) throws EncodingException
    {
        this.amount.setValue(amount);
    }

    public void setMemo(String memo) throws EncodingException
    {
        this.memo.setValue(memo);
    }

    public void setCustomerName(String customerName) throws EncodingException
    {
        customer.setName(customerName);
    }

    public void setCustomerId(String customerId) throws EncodingException
    {
        customer.setValue(customerId);
    }

    public void setClassName(String className) throws EncodingException
    {
        classRef.setName(className);
    }

    public void setClassId(String classId) throws EncodingException
    {
        classRef.setValue(classId);
    }

    public void setTaxCodeName(String taxCodeName) throws EncodingException
    {
        // Writes both tax code fields, so the value is present in the 6.0 field and in the CA
        // field whichever one the version limits keep.
        salesTaxCode.setName(taxCodeName);
        taxCode.setName(taxCodeName);
    }

    public void setTaxCodeId(String taxCodeId) throws EncodingException
    {
        salesTaxCode.setValue(taxCodeId);
        taxCode.setValue(taxCodeId);
    }

    public void setBillableStatus(int billableStatus) throws EncodingException
    {
        this.billableStatus.setEnumValue(billableStatus);
    }

    public String getAccountId()
    {
        return account.getValue();
    }

    public String getAccountName()
    {
        return account.getName();
    }

    public String getAmount()
    {
        return amount.getValue();
    }

    public String getMemo()
    {
        return memo.getValue();
    }

    public String getCustomerId()
    {
        return customer.getValue();
    }

    public String getCustomerName()
    {
        return customer.getName();
    }

    public String getClassId()
    {
        return classRef.getValue();
    }

    public String getClassName()
    {
        return classRef.getName();
    }

    public int getBillableStatus()
    {
        return billableStatus.getEnumValue();
    }

    public String getTaxCodeId()
    {
        // Uses salesTaxCode when its value is non-empty and falls back to taxCode otherwise.
        // Example: after setTaxCodeId("T1") both fields hold "T1" and the salesTaxCode value is
        // returned.
        return (salesTaxCode.getValue().length() > 0) ? salesTaxCode.getValue() : taxCode.getValue();
    }

    public String getTaxCodeName()
    {
        // Same fallback as getTaxCodeId, applied to the names.
        return (salesTaxCode.getName().length() > 0) ? salesTaxCode.getName() : taxCode.getName();
    }
}
