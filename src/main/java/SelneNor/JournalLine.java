/*
 * Models one debit or credit line of a journal entry. initFields creates nine fields, registers
 * their enum labels and minimum versions, and lists them in columns. The element name comes from
 * lineType, so the same object is written as JournalDebitLine or JournalCreditLine. Modifications
 * always use the fixed JournalLineMod tag. The XML constructor parses the fields first and then
 * sets the line type from the raw XML text.
 */
package SelneNor;

public class JournalLine extends Transaction implements Cloneable {
	
	StringField2 memo;
	EnumeratedField billableStatus;
	EnumeratedField lineType; //diff from the line id for Debit/Credit
	FieldValue account; 
	FieldValue entity;
	FieldValue classRef;
	AmountProperty amount;
	FieldValue taxItem;

	public JournalLine(){
		super.configure("Earnings",1,1,2);
	}
	
	public JournalLine(String xml) {
		this();
		parseXml(xml);
		// Any occurrence of "<JournalCreditLine" in the text makes the line a credit (1);
		// otherwise it is a debit (0).
		if(xml.indexOf("<JournalCreditLine")>=0){
			setLineType(1);
		}
		else
			setLineType(0);
	}	

	/**
	 * This constructor passes its settings straight to the superclass and does not call configure,
	 * unlike the other two constructors.
	 */
	public JournalLine(Object newParent,String newName,String newTag, int newOccurrence, int newMaxOccurence, int newAggregate) {
		super(newParent,newName,newTag, newOccurrence, newMaxOccurence, newAggregate);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	protected void initFields() {
		lineId = new StringField2(null,"","LineId","TxnLineID",2,0,0);
		lineType = new EnumeratedField(null,0,"JournalLineType","JournalLineType",2,1,1,2);
		account = new FieldValue(null,"","Account","AccountRef",0,1,2);
		amount = new AmountProperty(null,"","Amount","Amount",0,1,2);
		memo = new StringField2(null,"","Memo","Memo",1,1,2);
		entity = new FieldValue(null,"","Entity","EntityRef",1,1,2);
		classRef = new FieldValue(null,"","Class","ClassRef",1,1,2);
		billableStatus = new EnumeratedField(null,0,"BillableStatus","BillableStatus",
				1,1,2,3);
		taxItem = new FieldValue(null,"","TaxItem","ItemSalesTaxRef",1,1,2);
		
		// The tax item needs qbXML 6.0 or later and billable status needs 3.0 or later. Billable
		// status starts out not present.
		taxItem.setMinVersion("6.0");
		billableStatus.setMinVersion("3.0");
		billableStatus.setPresent(false);
		// Billable status labels map to 1, 2 and 3, which is the range getBillableStatus returns
		// for a set value. The line type labels below map Debit to 0 and Credit to 1.
		billableStatus.setEnumValue("Billable", 1);
		billableStatus.setEnumValue("NotBillable", 2);
		billableStatus.setEnumValue("HasBeenBilled", 3);
		
		lineType.setEnumValue("Debit", 0);
		lineType.setEnumValue("Credit", 1);
		
		columnCount = 0;
		// The array length of 9 matches the nine fields registered below, in this order.
		columns = new QbField[9];
		columns[columnCount++] = lineId;
		columns[columnCount++] = lineType;
		columns[columnCount++] = account;
		columns[columnCount++] = amount;
		columns[columnCount++] = memo;
		columns[columnCount++] = entity;
		columns[columnCount++] = classRef;
		columns[columnCount++] = taxItem;
		columns[columnCount++] = billableStatus;
	}	
	
	@Override
	public String getStartTag() {
		// The start and end tags are built from getElementName, so they follow the current line
		// type instead of a fixed tag.
		return "<"+getElementName()+">";
	}
		
	@Override
	public String getEndTag() {
		return "</"+getElementName()+">";
	}
		
	@Override
	public String getModStartTag() {
		return "<JournalLineMod>";
	}
	
	@Override
	public String getModEndTag() {
		return "</JournalLineMod>";
	}
	
	@Override
	public String getElementName()
	{
		// Puts the line type's value between "Journal" and "Line"; with the Credit label this
		// gives JournalCreditLine, the tag the XML constructor looks for.
		return "Journal"+lineType.getValue()+"Line";
	}
	
	public String getAccountListId(){
		return account.getListId();
	}
	
	public String getAccountFullName(){
		return account.getFullName();
	}
	
	public String getAmount() {
		return amount.getValue();
	}
		
	public String getMemo(){
		return memo.getValue();
	}
	
	public String getEntityListId(){
		return entity.getListId();
	}
	
	public String getEntityFullName(){
		return entity.getFullName();
	}
		
	public String getClassListId(){
		return classRef.getListId();
	}

	public String getClassFullName(){
		return classRef.getFullName();
	}

	public int getBillableStatus(){
		return billableStatus.getIntValue();
	}

	public String getTaxItemFullName(){
		return taxItem.getFullName();
	}

	public String getTaxItemListId(){
		return taxItem.getListId();
	}
	
	public int getLineType() {
		return lineType.getIntValue();
	}

	public void setAccountFullName(String newValue) throws EncodingException {
		account.setFullName(newValue);
	}
		
	public void setAccountListId(String newValue) throws EncodingException {
		account.setListId(newValue);
	}
		
	/**
	 * The amount and the memo are stored through setValueModified, the same call setTxnLineId
	 * uses, while the reference fields use setFullName and setListId.
	 */
	public void setAmount(String newValue)throws EncodingException
	{
		amount.setValueModified(newValue);
	}

	public void setMemo(String newValue) throws EncodingException{
		memo.setValueModified(newValue);
	}
		
	public void setEntityFullName(String newValue) throws EncodingException {
		entity.setFullName(newValue);
	}
	
	public void setEntityListId(String newValue) throws EncodingException {
		entity.setListId(newValue);
	}
	
	public void setClassFullName(String newValue) throws EncodingException {
		classRef.setFullName(newValue);
	}
	
	public void setClassListId(String newValue) throws EncodingException {
		classRef.setListId(newValue);
	}
	
	public void setBillableStatus(int newValue) throws EncodingException {
		billableStatus.setValue(newValue);
	}
	
	public void setTaxItemListId(String newValue) throws EncodingException {
		taxItem.setListId(newValue);
	}
	
	public void setTaxItemFullName(String newValue) throws EncodingException {
		taxItem.setFullName(newValue);
	}
	public void setLineType(int newValue)throws EncodingException{
		this.lineType.setValue(newValue);
	}

	/** Sets the TxnLineID of the line; unlike setLineId, it does not mark the line changed. */
	public void setTxnLineId(String newValue) throws EncodingException {
		lineId.setValueModified(newValue);
	}
}
