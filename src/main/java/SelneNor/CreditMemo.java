/*
 * Models a credit memo as a fixed table of 43 typed fields, built on top of the shared invoice
 * fields from InvoiceBase. initFields first lets the base class build its fields. It then swaps in
 * the memo's own total, credit-remaining, template, linked-transaction and line-collection fields,
 * and places each field at a fixed column index. The constructor calls initFields after the base
 * constructor has run and the optional format function is set, so every getter and setter reads or
 * writes those field objects. handleProperty serves the per-line inventory, lot, serial and
 * unit-of-measure properties by index into the line collection, and hands every other property to
 * the base class.
 */
package SelneNor;

import java.util.Vector;

public class CreditMemo extends InvoiceBase {

    AmountProperty totalAmount;
    /**
     * Remaining credit, placed in column 39; its setter rejects writes outside initialization, so
     * at other times it can only be read.
     */
    AmountProperty creditRemaining;
    /**
     * The memo's line rows, placed in column 34; getLines, getCreditMemoLines and every LineItems
     * property in handleProperty read from this collection, and handleProperty casts each item to
     * CreditMemoLineTable.
     */
    MessageCollector creditMemoLines;

    @Override
    String getTypeName() {
        return "CreditMemo";
    }

    @Override
    int getMaxVersion() {
        return 34;
    }

    @Override
    int getMinVersion() {
        return -1;
    }

    @Override
    protected void initFields() {
        // Runs first because the column table below takes txnId, customer and the other inherited
        // fields from what the base class has built, and the overrides below must replace its
        // template and linkedTxns rather than be replaced by them.
        super.initFields();
        // Sized to the highest column index plus one; every index from 0 through 42 receives
        // exactly one field below, so adding a field means growing this size, and columnCount
        // follows it.
        columns = new QbField[43];
        columnCount = columns.length;

        // Create local overrides.
        this.totalAmount = new AmountProperty(this, "", "TotalAmount", "TotalAmount", 2, 2, 0);
        this.creditRemaining = new AmountProperty(this, "", "CreditRemaining", "CreditRemaining", 2, 2, 0);
        // template and linkedTxns are inherited fields reassigned here, after the base
        // initialization, so the column table below picks up these objects and not the base
        // class's.
        this.template = new FieldValue(this, "", "Template", "TemplateRef", 1, 1, 2);
        this.linkedTxns = new LinkedTxnList(this, "LinkedTxn", "", "LinkedTxn", "", 2, 2, 0);
        this.creditMemoLines = new MessageCollector(this, "CreditMemoLine", "CreditMemoLineGroup", "CreditMemoLineRet", "CreditMemoLineGroupRet", 1, 1, 2);

        // Only the template field gets this requirement here; the other fields keep the version
        // settings they were created with.
        this.template.setRequiredVersion("3.0"); // Raise the requirements for this object.

        // Assign field types.
        columns[0] = this.txnId;
        // Each index is a column position, not a statement order: the assignments are listed out
        // of order (dueDate goes to 16, shipDate to 19), and a field placed at the wrong index
        // changes which field that column reads.
        columns[1] = this.timeCreated;
        columns[2] = this.timeModified;
        columns[3] = this.editSequence;
        columns[4] = this.txnNumber;
        columns[5] = this.customer;
        columns[7] = this.arAccount;
        columns[10] = this.refNumber;
        columns[9] = this.txnDate;
        columns[19] = this.shipDate;
        columns[16] = this.dueDate;
        columns[34] = this.creditMemoLines;
        columns[12] = this.shipAddress;
        columns[11] = this.billAddress;
        columns[20] = this.shipMethod;
        columns[21] = this.subtotal;
        columns[22] = this.itemSalesTax;
        columns[24] = this.salesTaxTotal;
        columns[25] = this.totalAmount;
        columns[26] = this.memo;
        columns[27] = this.customerMsg;
        columns[28] = this.isToBePrinted;
        columns[29] = this.isToBeEmailed;
        columns[30] = this.isTaxIncluded;
        columns[17] = this.salesRep;
        columns[13] = this.isPending;
        columns[14] = this.poNumber;
        columns[15] = this.terms;
        columns[31] = this.customerSalesTaxCode;
        columns[32] = this.other;
        columns[23] = this.salesTaxPercentage;
        columns[18] = this.fob;
        columns[6] = this.classRef;
        columns[35] = this.linkedTxns;
        columns[36] = this.currency;
        columns[37] = this.exchangeRate;
        columns[38] = this.homeCurrencyAmount;
        columns[8] = this.template;
        columns[39] = this.creditRemaining;
        columns[40] = this.billAddressBlock;
        columns[41] = this.shipAddressBlock;
        columns[42] = this.customFields;
        columns[33] = this.externalGuid;
    }

    /**
     * The first argument is kept as formatFunction only when it is a FormatFunction3; any other
     * object, including null, is ignored. initFields runs last, so the fields are built after the
     * base constructor has run.
     */
    public CreditMemo(Object functionOrLogger, Object databaseLock) {
        super(databaseLock);
        if (functionOrLogger instanceof FormatFunction3) formatFunction = (FormatFunction3)functionOrLogger;
        initFields();
    }

    public String getTotalAmount() {
        return totalAmount.getValue();
    }

    /**
     * The index that handleProperty's LineItems properties use is a position in this same Vector.
     */
    @Override
    public Vector getLines() {
        return creditMemoLines.getItems();
    }

    public Vector getLinkedTxns() {
        return linkedTxns.getItems();
    }

    @Override
    protected void validateVersion() throws EncodingException {
        // Rejects any request below QBXML version 3.0 with error 752; for example, version 2.1
        // fails and 3.0 passes.
        if (isVersionAtLeast("3.0") == false)
            throw new QbException(752, "QBXMLVersion must be 3.0 or higher to modify Credit Memos.");
    }

    @Override
    protected String handleProperty(PropertyRequest context) throws EncodingException {
        // Each branch reads or writes one property of the line at context.getIndex(). An index
        // outside the line Vector throws from Vector.get, and an item that is not a
        // CreditMemoLineTable fails the cast. A name that matches no branch goes to the base
        // class, and its result is returned unchanged.
        if (context.matches("LineItems.InventorySiteId")) {
            int i = context.getIndex();

            if (context.isRead()) return ((CreditMemoLineTable)creditMemoLines.getItems().get(i)).getInventorySiteId();
            else ((CreditMemoLineTable)creditMemoLines.getItems().get(i)).setInventorySiteId(context.getValue());
        }

        else if (context.matches("LineItems.InventorySiteName")) {
            int i = context.getIndex();

            if (context.isRead()) return ((CreditMemoLineTable)creditMemoLines.getItems().get(i)).getInventorySiteName();
            else ((CreditMemoLineTable)creditMemoLines.getItems().get(i)).setInventorySiteName(context.getValue());
        }

        else if (context.matches("LineItems.SerialNumber")) {
            int i = context.getIndex();

            if (context.isRead()) return ((CreditMemoLineTable)creditMemoLines.getItems().get(i)).getSerialNumber();
            else ((CreditMemoLineTable)creditMemoLines.getItems().get(i)).setSerialNumber(context.getValue());
        }

        else if (context.matches("LineItems.LotNumber")) {
            int i = context.getIndex();

            if (context.isRead()) return ((CreditMemoLineTable)creditMemoLines.getItems().get(i)).getLotNumber();
            else ((CreditMemoLineTable)creditMemoLines.getItems().get(i)).setLotNumber(context.getValue());
        }

        else if (context.matches("LineItems.OverrideUOMSetName")) {
            int i = context.getIndex();

            if (context.isRead()) return ((CreditMemoLineTable)creditMemoLines.getItems().get(i)).getOverrideUomSetName();
            else ((CreditMemoLineTable)creditMemoLines.getItems().get(i)).setOverrideUomSetName(context.getValue());
        }

        else if (context.matches("LineItems.OverrideUOMSetId")) {
            int i = context.getIndex();

            if (context.isRead()) return ((CreditMemoLineTable)creditMemoLines.getItems().get(i)).getOverrideUomSetId();
            else ((CreditMemoLineTable)creditMemoLines.getItems().get(i)).setOverrideUomSetId(context.getValue());
        }

        else return super.handleProperty(context);

        // Reached only after a write in one of the branches above; a write has no value to return,
        // so the empty string comes back.
        return "";
    }

    // Properties and methods of the credit memo component (BillPaymentRecord).

    private static String text(String v) { return v == null ? "" : v; }

    private static void readOnly(String name) throws EncodingException {
        throw new QbException(402, "Write access attempted of readonly field " + name + ".");
    }

    public Vector getCreditMemoLines() { return getLines(); }

    /** Whether the memo is shown active (IsPending off). */
    public void setFlagged(boolean value) throws EncodingException { if (!value || isPending.isSet()) isPending.setValue(!value); }
    /** The class (name). */
    public String getClassName() { return classRef.getFullName(); }
    /**
     * A null name is stored as the empty string through text, so this setter never passes null to
     * the field.
     */
    public void setClassName(String v) throws EncodingException { classRef.setFullName(text(v)); }
    /** CreditRemaining (read only). */
    public String getCreditRemaining() { return creditRemaining.getValue(); }
    /**
     * While initializing is true the call returns without storing v, so loading code can call
     * every setter; at any other time it throws error 402.
     */
    public void setCreditRemaining(String v) throws EncodingException { if (!initializing) readOnly("CreditRemaining"); }
    /** IsToBeEmailed and IsToBePrinted. */
    public boolean isToBeEmailed() { return isToBeEmailed.getValue(); }
    /**
     * true is always written, but false is written only when the field is already set:
     * setToBeEmailed(false) on an unset field leaves it unset, and on a set field it stores false.
     * setToBePrinted follows the same rule.
     */
    public void setToBeEmailed(boolean value) throws EncodingException { if (value || isToBeEmailed.isSet()) isToBeEmailed.setValue(value); }
    public boolean isToBePrinted() { return isToBePrinted.getValue(); }
    public void setToBePrinted(boolean value) throws EncodingException { if (value || isToBePrinted.isSet()) isToBePrinted.setValue(value); }
    /** Other. */
    public String getOther() { return other.getValue(); }
    public void setOther(String v) throws EncodingException { other.setValueModified(text(v)); }
    /** TxnID. */
    public String getEmail() { return txnId.getValue(); }
    /** The sales rep (name). */
    public String getSalesRepName() { return salesRep.getFullName(); }
    public void setSalesRepName(String v) throws EncodingException { salesRep.setFullName(text(v)); }
    /** ShipDate and the ship method (name). */
    public String getShipDate() { return shipDate.getValue(); }
    public void setShipDate(String v) throws EncodingException { shipDate.setValueModified(text(v)); }
    public String getShipMethodName() { return shipMethod.getFullName(); }
    public void setShipMethodName(String v) throws EncodingException { shipMethod.setFullName(text(v)); }
    /** The ship method ListID, Subtotal, item sales tax, template and SalesTaxTotal. */
    public String getShipMethodId() { return shipMethod.getListId(); }
    public String getSubtotal() { return subtotal.getValue(); }
    /**
     * Same read-only rule as setCreditRemaining: ignored while initializing, error 402 otherwise.
     */
    public void setSubtotal(String v) throws EncodingException { if (!initializing) readOnly("Subtotal"); }
    public String getItemSalesTaxId() { return itemSalesTax.getListId(); }
    public void setItemSalesTaxId(String v) throws EncodingException { itemSalesTax.setListId(text(v)); }
    public String getItemSalesTaxName() { return itemSalesTax.getFullName(); }
    public void setItemSalesTaxName(String v) throws EncodingException { itemSalesTax.setFullName(text(v)); }
    public String getTemplateId() { return template.getListId(); }
    public void setTemplateId(String v) throws EncodingException { template.setListId(text(v)); }
    public String getTemplateName() { return template.getFullName(); }
    public void setTemplateName(String v) throws EncodingException { template.setFullName(text(v)); }
    public String getSalesTaxTotal() { return salesTaxTotal.getValue(); }

    public void validate() throws EncodingException { closeConnection(); }
    public void dispose() throws EncodingException { closeConnection(); }
    public void process() throws EncodingException { closeConnection(); }
    public void release() throws EncodingException { reset(); }
}
