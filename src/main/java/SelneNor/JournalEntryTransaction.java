/*
 * Models a journal entry transaction as an entity whose fields are built by initFields into a
 * table of thirteen columns. The constructor calls super(root), keeps the entry argument only when
 * it is a QbEntry, and then runs initFields, so the fields exist before any getter or setter is
 * used. Getters and setters delegate to the field objects, and addLineItem feeds the JournalLines
 * collection of debit and credit lines. validateVersion and fieldUsage depend on the version
 * checked by isVersionAtLeast: modifying a journal entry requires 6.0 or higher.
 */
package SelneNor;

import java.util.Vector;

public class JournalEntryTransaction extends QbEntity {
    StringField2 id;
    IntProperty transactionNumber;
    StringField2 timeCreated;
    StringField2 timeModified;
    StringField2 editSequence;
    StringProperty transactionDate;
    StringField2 refNumber;
    JournalLines lineItems;
    EnumField adjustment;
    BooleanField amountsInHomeCurrency;
    BooleanField isHomeCurrencyAdjustment;
    FieldValue currency;

    @Override
    String getTypeName() {
        return "JournalEntry";
    }

    /** Reads by TxnID with the debit and credit lines. */
    @Override
    boolean readsLines() {
        return true;
    }

    @Override
    int getMinVersion() {
        return -1;
    }

    @Override
    int getMaxVersion() {
        return -1;
    }

    @Override
    protected void initFields() {
        // columns and columnCount must agree. Each slot from 0 to 12 is filled exactly once below,
        // but not in declaration order: refNumber goes to 6, transactionDate to 5 and lineItems to
        // the last slot, 12.
        this.columns = new QbField[13];
        this.columnCount = 13;
        this.id = new StringField2(this, "", "Id", "TxnID", 2, 0, 0);
        this.editSequence = new StringField2(this, "", "EditSequence", "EditSequence", 2, 0, 0);
        this.transactionNumber = new IntProperty(this, 0, "TransactionNumber", "TxnNumber", 2, 2, 0);
        this.refNumber = new StringField2(this, "", "RefNumber", "RefNumber", 1, 1, 2, 20);
        this.transactionDate = new StringProperty(this, "", "TransactionDate", "TxnDate", 3, 2, 2);
        this.timeCreated = new StringField2(this, "", "TimeCreated", "TimeCreated", 2, 2, 0);
        this.timeModified = new StringField2(this, "", "TimeModified", "TimeModified", 2, 2, 0);
        this.lineItems = new JournalLines(this, 0, 1, 2);
        this.adjustment = new EnumField(this, 0, "Adjustment", "IsAdjustment", 1, 1, 2);
        this.isHomeCurrencyAdjustment = new BooleanField(this, false, "IsHomeCurrencyAdjustment", "IsHomeCurrencyAdjustment", 1, 2, 2);
        this.amountsInHomeCurrency = new BooleanField(this, false, "IsAmountsEnteredInHomeCurrency", "IsAmountsEnteredInHomeCurrency", 1, 1, 2);
        // exchangeRate is not declared in this class; the inherited field is created here and
        // placed in column 11.
        this.exchangeRate = new RateProperty(this, "", "ExchangeRate", "ExchangeRate", 1, 1, 2);
        this.currency = new FieldValue(this, "", "Currency", "CurrencyRef", 1, 1, 2);
        // The four currency-related fields need version 8.0 and the adjustment flag needs 3.0.
        this.isHomeCurrencyAdjustment.setMinVersion("8.0");
        this.amountsInHomeCurrency.setMinVersion("8.0");
        this.exchangeRate.setMinVersion("8.0");
        this.currency.setMinVersion("8.0");
        this.adjustment.setMinVersion("3.0");
        this.columns[0] = this.id;
        this.columns[1] = this.timeCreated;
        this.columns[2] = this.timeModified;
        this.columns[3] = this.editSequence;
        this.columns[4] = this.transactionNumber;
        this.columns[6] = this.refNumber;
        this.columns[5] = this.transactionDate;
        this.columns[7] = this.adjustment;
        this.columns[12] = this.lineItems;
        this.columns[10] = this.currency;
        this.columns[11] = this.exchangeRate;
        this.columns[9] = this.amountsInHomeCurrency;
        this.columns[8] = this.isHomeCurrencyAdjustment;
    }

    public JournalEntryTransaction(Object entry, Object root) {
        super(root);
        // Any other kind of entry object leaves the inherited entry field untouched.
        if (entry instanceof QbEntry) {
            this.entry = (QbEntry) entry;
        }
        initFields();
    }

    public String getId() {
        return this.id.getValue();
    }

    public String getRefNumber() {
        return this.refNumber.getValue();
    }

    public String getTransactionDate() {
        return this.transactionDate.getValue();
    }

    public int getAdjustment() {
        return this.adjustment.getValue();
    }

    public Vector getLineItems() {
        return this.lineItems.getValue();
    }

    public void setAdjustment(int value) throws EncodingException {
        this.adjustment.setValue(value);
    }

    public void setTransactionDate(String value) throws EncodingException {
        this.transactionDate.setValue(value);
    }

    public void setRefNumber(String value) throws EncodingException {
        this.refNumber.setValue(value);
    }

    @Override
    protected void addLineItem(XmlEscaper item) throws EncodingException {
        this.lineItems.addItem(item);
    }

    @Override
    protected int fieldUsage(int tag, int field) throws EncodingException {
        // Only tag 5 is known. It returns 1 when the version is at least 2.0 and 0 otherwise, so
        // version 1.1 gives 0. Any other tag throws error 904. The field argument is not used.
        switch (tag) {
            case 5:
                return isVersionAtLeast("2.0") ? 1 : 0;
            default:
                throw new QbException(904, "Internal error: Unknown usage for field " + tag);
        }
    }

    @Override
    protected void validateVersion() throws EncodingException {
        // For example, version 5.0 fails here with error 752, while 6.0 passes.
        if (!isVersionAtLeast("6.0")) {
            throw new QbException(752, "QBXMLVersion must be 6.0 or higher to modify Journal Entry transactions.");
        }
    }

    // Properties and methods of the journal entry component (TransactionWrapper).

    public void setId(String value) throws EncodingException {
        // Uses setValueModified rather than the setValue used by the other setters.
        this.id.setValueModified(value);
    }

    /** IsAmountsEnteredInHomeCurrency. */
    public void setIsAmountsEnteredInHomeCurrency(boolean value) throws EncodingException {
        // True is always stored. False is stored only when the field is already set, so calling
        // this with false on an unset field leaves the field unset.
        if (value || this.amountsInHomeCurrency.isSet())
            this.amountsInHomeCurrency.setValue(value);
    }

    /** Forgets the last request and reply. */
    public void clearRequestAndResponse() throws EncodingException {
        // Resets the inherited request and response text to empty strings.
        requestXml = "";
        responseXml = "";
    }
}
