/*
 * Models a deposit transaction. initFields builds thirteen columns, including the inherited
 * exchangeRate, and records the last index for getMaxIndex. setQbxmlVersion rejects versions below
 * 2.0, and validateVersion requires 7.0 before a modification. The setters either mark a value as
 * modified or hand it to the account-reference and cash-back objects. getPropertyValue handles two
 * names itself: CashBackItemsAggregate is read or written, and TxnType returns one deposit line by
 * index. Every other name goes to the base class.
 */
package SelneNor;

import java.util.Vector;

public class Deposit extends TransactionBase {

  private StringField2 txnId;
  private StringField2 timeCreated;
  private StringField2 timeModified;
  private StringField2 editSequence;
  private IntProperty transactionNumber;
  private StringProperty transactionDate;

  private StringField2 memo;
  private AmountProperty depositTotal;
  private FieldValue depositToAccount;
  private CashBackInfoProperty cashBackInfo;
  private DepositLineProperty depositLine;
  private FieldValue currency;

  /**
   * Holds 12 after initFields, the index of depositLine; getMaxIndex returns it, while getMinIndex
   * returns -1.
   */
  private int lastFieldIndex;

  String getEntityName() {
    return "Deposit";
  }

  public Deposit(Object commandHandler, Object sender) {

    super(sender);

    // Only a JobHandler is kept; any other object leaves the inherited commandHandler untouched.
    if (commandHandler instanceof JobHandler)
    {
      this.commandHandler = (JobHandler) commandHandler;
    }

    initFields();

  }

  protected void initFields() {

    // Exactly thirteen slots, including exchangeRate, which is assigned to an inherited field; one
    // more column needs a larger array.
    columns = new QbField[13];

    txnId = new StringField2(this, "", "Id", "TxnID", 2, 0, 0);
    timeCreated = new StringField2(this, "", "TimeCreated", "TimeCreated", 2, 2, 0);
    timeModified = new StringField2(this, "", "TimeModified", "TimeModified", 2, 2, 0);
    editSequence = new StringField2(this, "", "EditSequence", "EditSequence", 2, 0, 2, 16);
    transactionNumber = new IntProperty(this, 0, "TransactionNumber", "TxnNumber", 2, 2, 0);
    transactionDate = new StringProperty(this, "", "TransactionDate", "TxnDate", 1, 1, 2);
    memo = new StringField2(this, "", "Memo", "Memo", 1, 1, 2, 4095);
    depositTotal = new AmountProperty(this, "", "DepositTotal", "DepositTotal", 2, 2, 0);
    depositToAccount = new FieldValue(this, "", "DepositToAccount", "DepositToAccountRef", 0, 1, 2);
    cashBackInfo = new CashBackInfoProperty(this, "CashBackInfo", "CashBackInfoRet", 1, 1, 2);
    depositLine = new DepositLineProperty(this, "DepositLine", "", "DepositLineRet", "", 1, 1, 2);

    // Multicurrency
    exchangeRate = new RateProperty(this, "", "ExchangeRate", "ExchangeRate", 1, 1, 2);
    currency = new FieldValue(this, "", "Currency", "CurrencyRef", 1, 1, 2);

    // Both take the default string "8.0"; only currency is then initialized, and after its default
    // is set.
    exchangeRate.setDefault("8.0");
    currency.setDefault("8.0");
    currency.initialize();

    columnCount = 0;
    columns[columnCount++] = txnId;
    columns[columnCount++] = timeCreated;
    columns[columnCount++] = timeModified;
    columns[columnCount++] = editSequence;
    columns[columnCount++] = transactionNumber;
    columns[columnCount++] = transactionDate;

    // Column order differs from declaration order: depositToAccount comes before memo and
    // depositTotal, and depositLine is last.
    columns[columnCount++] = depositToAccount;
    columns[columnCount++] = memo;
    columns[columnCount++] = depositTotal;
    columns[columnCount++] = cashBackInfo;
    columns[columnCount++] = currency;
    columns[columnCount++] = exchangeRate;

    columns[columnCount++] = depositLine;

    // 13 columns give index 12.
    lastFieldIndex = columnCount - 1;

  }

  public void setQbxmlVersion(String ver) throws EncodingException {

    // For example, "1.1" throws QbException 752 before super.setQbxmlVersion runs, so the stored
    // version stays unchanged.
    if (!isVersionAtLeast(ver, "2.0")) {
      throw new QbException(752, "The Deposit component requires that QBXMLVersion be 2.0 or higher.");
    }

    super.setQbxmlVersion(ver);

  }

  // Property accessors. Getters first, then setters.
  public String getTxnId() {
    return txnId.getValue();
  }

  public String getMemo() {
    return memo.getValue();
  }

  public String getTransactionDate() {
    return transactionDate.getValue();
  }

  public String getDepositTotal() {
    return depositTotal.getValue();
  }

  public String getDepositToAccountId() {
    return depositToAccount.getId();
  }

  public String getDepositToAccountName() {
    return depositToAccount.getName();
  }

  public String getCashBackAccountName() {
    return cashBackInfo.getAccountName();
  }

  public String getCashBackAmount() {
    return cashBackInfo.getAmount();
  }

  public String getCashBackMemo() {
    return cashBackInfo.getMemo();
  }

  public String getCashBackAccountId() {
    return cashBackInfo.getAccountId();
  }

  public String getCashBackFullName() {
    return cashBackInfo.getFullName();
  }

  public Vector getDepositLines() {
    return depositLine.getLines();
  }

  /**
   * Goes through setValueModified rather than a plain set, so the change is recorded on the field.
   */
  public void setTransactionDate(String value) throws EncodingException {
    transactionDate.setValueModified(value);
  }

  public void setMemo(String value) throws EncodingException {
    memo.setValueModified(value);
  }

  /**
   * The deposit account can be referenced by id or by name; each setter updates one part of the
   * same FieldValue.
   */
  public void setDepositToAccountId(String value) throws EncodingException {
    depositToAccount.setId(value);
  }

  public void setDepositToAccountName(String value) throws EncodingException {
    depositToAccount.setName(value);
  }

  public void setCashBackAccountName(String value) throws EncodingException {
    cashBackInfo.setAccountName(value);
  }

  public void setCashBackAmount(String value) throws EncodingException {
    cashBackInfo.setAmount(value);
  }

  public void setCashBackMemo(String value) throws EncodingException {
    cashBackInfo.setMemo(value);
  }

  public void setCashBackAccountId(String value) throws EncodingException {
    cashBackInfo.setAccountId(value);
  }

  int getMinIndex() {
    return -1;
  }

  int getMaxIndex() {
    return lastFieldIndex;
  }

  /**
   * Adds nothing yet: the whole response is parsed by the base class.
   */
  protected void parseResponse(XmlEscaper xmlEscaper) throws EncodingException {

    // Call the base class parser:

    super.parseResponse(xmlEscaper);

  }

  protected void validateVersion() throws EncodingException {

    // Checks the version already set, so a version of "6.0" makes any modification throw
    // QbException 752.
    if (!versionAtLeast("7.0")) {
      throw new QbException(752, "QBXMLVersion must be 7.0 or higher to modify Deposits.");
    }

  }

  protected String getPropertyValue(PropertyRequest query) throws EncodingException {

    String value = "";

    // With the aggregate flag the cash-back aggregate is returned; without it the request's value
    // is stored and "" is returned.
    if (query.hasName("CashBackItemsAggregate")) {

      if (query.isAggregate()) {
        value = cashBackInfo.getAggregateValue();
      } else {
        cashBackInfo.setAggregateValue(query.getValue());
      }

    } else if (query.hasName("TxnType")) {

      // The index is used unchecked: a value outside the deposit lines makes elementAt throw
      // ArrayIndexOutOfBoundsException.
      int index = query.getIndex();

      // Read only; a non-aggregate TxnType request changes nothing and returns "".
      if (query.isAggregate()) {

        // Get the DepositLineItem specified by index and return its value
        value = ((DepositLineRet) getDepositLines().elementAt(index)).getDisplayValue();

      }

    } else {

      // All other property names, including the standard ones, go to the base class.
      value = super.getPropertyValue(query);

    }

    return value;

  }

}
