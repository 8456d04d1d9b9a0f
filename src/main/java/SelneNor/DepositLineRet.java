/*
 * Holds one deposit line as a set of typed fields, which initFields creates and registers in a
 * fixed column order for the base Transaction class to work through. Memo, check number and class
 * each have an override twin. Their setters write both fields, and fromXml copies the parsed plain
 * values into the twins, so the pairs stay equal. getCompositeKey uses the base key unless a
 * payment transaction ID was set. In that case it builds the key from the payment link and the
 * modified override fields.
 */
package SelneNor;

/**
 * XML element for <b>DepositLine</b>
 */
public class DepositLineRet extends Transaction implements Cloneable
{
	private StringField2 txnType;
	private StringField2 txnId;
	private StringField2 paymentTxnId;
	private StringField2 paymentTxnLineId;

	private StringField2 memo;
	private StringField2 checkNumber;
	private StringField2 overrideMemo;
	private StringField2 overrideCheckNumber;
	
	private FieldValue entity;
	private FieldValue account;
	private FieldValue paymentMethod;
	private FieldValue classRef;
	private FieldValue overrideClassRef;

	private AmountProperty amount;

	/**
	 * Constructor
	 */
	public DepositLineRet()
	{
		super.init("DepositLine", 1, 1, 2);
	}

	/**
	 * Constructor
	 */
	public DepositLineRet(String xml)
	{
		super.init("DepositLine", 1, 1, 2);
		// Runs this class's own fromXml, so the override twins are filled from the parsed values
		// as well.
		fromXml(xml);
	}

	/**
	 * Constructor
	 */
	public DepositLineRet(Object parent, String name, String fullName, int action, int operation, int messageOption)
	{
		super(parent, name, fullName, action, operation, messageOption);
	}

	@Override
	public Object clone() throws java.lang.CloneNotSupportedException
	{
		return super.clone();
	}

	@Override
	public String getElementName()
	{
		return "DepositLineRet";
	}

	@Override
	protected void initFields()
	{
		txnType = new StringField2(null, "", "TxnType", "TxnType", 2, 2, 0);
		txnId = new StringField2(null, "", "Id", "TxnID", 2, 2, 0);
		lineId = new StringField2(null, "", "LineId", "TxnLineID", 2, 0, 0);
		paymentTxnId = new StringField2(null, "", "PaymentTxnID", "PaymentTxnID", 3, 3, 2);
		paymentTxnLineId = new StringField2(null, "", "PaymentTxnLineID", "PaymentTxnLineID", 3, 3, 2);
		
		overrideMemo = new StringField2(null, "", "OverrideMemo", "OverrideMemo", 3, 3, 1);
		overrideCheckNumber = new StringField2(null, "", "OverrideCheckNumber", "OverrideCheckNumber", 3, 3, 1);
		overrideClassRef = new FieldValue(null, "", "OverrideClassRef", "OverrideClassRef", 3, 3, 1);

		entity = new FieldValue(null, "", "Entity", "EntityRef", 1, 1, 2);
		account = new FieldValue(null, "", "Account", "AccountRef", 1, 1, 2);

		memo = new StringField2(null, "", "Memo", "Memo", 1, 1, 2);
		checkNumber = new StringField2(null, "", "CheckNumber", "CheckNumber", 1, 1, 2);

		paymentMethod = new FieldValue(null, "", "PaymentMethod", "PaymentMethodRef", 1, 1, 2);
		classRef = new FieldValue(null, "", "Class", "ClassRef", 1, 1, 2);

		amount = new AmountProperty(null, "", "Amount", "Amount", 1, 1, 2);

		// The array has exactly fifteen slots, one for each field stored below, so columnCount
		// ends at 15. Registering another field means enlarging the array first, or the extra
		// store throws ArrayIndexOutOfBoundsException.
		columnCount = 0;
		columns = new QbField[15];
		columns[columnCount++] = txnType;
		columns[columnCount++] = txnId;
		columns[columnCount++] = lineId;
		columns[columnCount++] = paymentTxnId;
		columns[columnCount++] = paymentTxnLineId;

		columns[columnCount++] = entity;
		columns[columnCount++] = account;
		columns[columnCount++] = memo;
		columns[columnCount++] = checkNumber;
		columns[columnCount++] = paymentMethod;
		columns[columnCount++] = classRef;
		columns[columnCount++] = amount;

		// The override fields go last, after all the plain fields.
		columns[columnCount++] = overrideMemo;
		columns[columnCount++] = overrideCheckNumber;
		columns[columnCount++] = overrideClassRef;
	}

	@Override
	protected String getCompositeKey()
	{
		// A modified payment transaction ID switches to a payment-based key. For example, if only
		// the payment ID and the override memo are modified, the key is the XML of the two
		// concatenated in that order.
		if (!paymentTxnId.isModified())
			return super.getCompositeKey();
			
		String retVal="" + paymentTxnId.toXml();

		if (paymentTxnLineId.isModified())
			retVal += paymentTxnLineId.toXml();

		if (overrideMemo.isModified())
			retVal += overrideMemo.toXml();
		if (overrideCheckNumber.isModified())
			retVal += overrideCheckNumber.toXml();
		if (overrideClassRef.isModified())
			retVal += overrideClassRef.toXml();

		return retVal;
	}

	@Override
	void fromXml(String xml) throws EncodingException
	{
		super.fromXml(xml);

		// Copies the values just parsed into the override twins, because fromXml itself fills only
		// the plain fields.
		overrideMemo.setFromXml(memo.getValue());
		overrideCheckNumber.setFromXml(checkNumber.getValue());
		overrideClassRef.setFromXml(classRef.getValue());
	}

	public void setEntityListId(String value) throws EncodingException {
		entity.setListId(value);
	}

	public void setEntityFullName(String value) throws EncodingException {
		entity.setFullName(value);
	}

	public void setAccountListId(String value) throws EncodingException {
		account.setListId(value);
	}

	public void setAccountFullName(String value) throws EncodingException {
		account.setFullName(value);
	}

	public void setMemo(String value) throws EncodingException {
		memo.setValueModified(value);
		// The same value goes to the override twin, which getCompositeKey appends once it reports
		// modified.
		overrideMemo.setValueModified(value);
	}

	public void setCheckNumber(String value) throws EncodingException {
		checkNumber.setValueModified(value);
		overrideCheckNumber.setValueModified(value);
	}

	public void setPaymentMethodListId(String value) throws EncodingException {
		paymentMethod.setListId(value);
	}

	public void setPaymentMethodFullName(String value) throws EncodingException {
		paymentMethod.setFullName(value);
	}

	public void setClassListId(String value) throws EncodingException {
		classRef.setListId(value);
		// The class reference is mirrored into the override twin, as with memo and check number.
		overrideClassRef.setListId(value);
	}

	public void setClassFullName(String value) throws EncodingException {
		classRef.setFullName(value);
		overrideClassRef.setFullName(value);
	}

	public void setAmount(String value) throws EncodingException {
		amount.setValue(value);
	}

	public void setPaymentTxnId(String value) throws EncodingException {
		// Once this is modified, getCompositeKey stops using the base key.
		paymentTxnId.setValueModified(value);
	}

	public void setPaymentTxnLineId(String value) throws EncodingException {
		paymentTxnLineId.setValueModified(value);
	}
	
	public String getTxnType()
	{
		return txnType.getValue();
	}

	public String getTxnId()
	{
		return txnId.getValue();
	}

	public String getEntityListId()
	{
		return entity.getListId();
	}

	public String getEntityFullName()
	{
		return entity.getFullName();
	}

	public String getAccountListId()
	{
		return account.getListId();
	}

	public String getAccountFullName()
	{
		return account.getFullName();
	}

	public String getMemo()
	{
		return memo.getValue();
	}

	public String getCheckNumber()
	{
		return checkNumber.getValue();
	}

	public String getPaymentMethodListId()
	{
		return paymentMethod.getListId();
	}

	public String getPaymentMethodFullName()
	{
		return paymentMethod.getFullName();
	}

	public String getClassListId()
	{
		return classRef.getListId();
	}

	public String getClassFullName()
	{
		return classRef.getFullName();
	}

	public String getAmount()
	{
		return amount.getValue();
	}

	public String getPaymentTxnId()
	{
		return paymentTxnId.getValue();
	}

	public String getPaymentTxnLineId()
	{
		return paymentTxnLineId.getValue();
	}

	/** The type of the transaction the deposit line comes from (e.g. ReceivePayment). */
	public String getDisplayValue()
	{
		return txnType.getValue();
	}
}
