/*
 * Record type that extends Transaction with six columns: a transaction id, type, date, reference
 * number, link type and amount. defineColumns creates one field object for each column and lists
 * them as the record's columns, and each getter returns that field's current value as a string.
 * The getters read fields that only defineColumns assigns, so it must have run before any getter
 * is called. The six-argument constructor passes its values straight to the Transaction
 * constructor instead of calling init.
 */
package SelneNor;

public class LinkedTxn extends Transaction implements Cloneable {
	StringField2 txnId;
	StringField2 txnType;
	StringProperty txnDate;
	StringField2 refNumber;
	StringField2 linkType;
	AmountProperty amount;

	public LinkedTxn()

	{
		super.init("LinkedTxn", 1, 1, 2);
	}

	public LinkedTxn(String name)

	{
		super.init("LinkedTxn", 1, 1, 2);
		setName(name);
	}

	public LinkedTxn(Object owner, String name, String description, int keyType,
		int dataType, int state) {
		super(owner, name, description, keyType, dataType, state);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	protected void defineColumns() {
		super.defineColumns();
		txnId = new StringField2(null, "", "TxnId",
			"TxnID",
			2,
			2, 0);
		txnType = new StringField2(null, "", "TxnType",
			"TxnType",
			2,
			2, 0);
		txnDate = new StringProperty(null, "", "TxnDate",
			"TxnDate",
			2,
			2, 0);
		refNumber = new StringField2(null, "", "RefNumber",
			"RefNumber",
			2,
			2, 0);
		linkType = new StringField2(null, "", "LinkType",
			"LinkType",
			2,
			2, 0);
		amount = new AmountProperty(null, "", "Amount",
			"Amount",
			2,
			2, 0);
		// The column array is rebuilt from scratch, replacing whatever super.defineColumns set,
		// with the columns in the order txnId, txnType, txnDate, refNumber, linkType, amount.
		columnCount = 0;
		columns = new QbField[6];
		columns[columnCount++] = txnId;
		columns[columnCount++] = txnType;
		columns[columnCount++] = txnDate;
		columns[columnCount++] = refNumber;
		columns[columnCount++] = linkType;
		columns[columnCount++] = amount;
	}

	public String getTxnId() {
		return txnId.getValue();
	}

	public String getTxnType() {
		return txnType.getValue();
	}

	public String getTxnDate() {
		return txnDate.getValue();
	}

	public String getRefNumber() {
		return refNumber.getValue();
	}

	public String getLinkType() {
		return linkType.getValue();
	}

	public String getAmount() {
		return amount.getValue();
	}
}
