/*
 * Models one line of an inventory adjustment and turns it into qbXML. initFields builds the seven
 * fields and lists them in columns in a fixed order. The setters keep value and quantity
 * adjustments apart by blanking the competing fields. toXmlBody first requires the item reference.
 * It then writes exactly one ValueAdjustment or QuantityAdjustment block, chosen by which fields
 * are set, followed by an optional lot-number block.
 */
package SelneNor;

public class AdjustmentLine extends Transaction implements Cloneable {
	
	private StringField2 lotNumber;
	private FieldValue itemRef;
	private RateProperty newQuantity;
	private RateProperty quantityDifference;
	private AmountProperty newValue;
	private AmountProperty valueDifference;

	public AdjustmentLine(){
		super.configure("AdjustmentLine",1,1,2);
	}
	
	/**
	 * Uses the same configure call as the no-argument constructor and then fills the fields from
	 * the given XML through parseXml.
	 */
	public AdjustmentLine(String xml) {
		super.configure("AdjustmentLine",1,1,2);
		parseXml(xml);
	}	

	/**
	 * Declared public, so code outside the class hierarchy can clone a line; the copy itself comes
	 * from the superclass.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public String getElementName() {
		return "AdjustmentLineRet";
	}
	
	@Override
	protected void initFields()
	{
		lineId = new StringField2(null,"","LineId","TxnLineID",2,2,0);
		itemRef = new FieldValue(null,"","Item","ItemRef",
				0,2,2);
		newQuantity = new RateProperty(null,"","NewQuantity","NewQuantity",1,2,1);
		newValue = new AmountProperty(null,"","NewValue","NewValue",1,2,1);
		lotNumber = new StringField2(null,"","LotNumber","LotNumber",1,2,2);
		quantityDifference = new RateProperty(null,"","QuantityDifference","QuantityDifference",1,2,2);
		valueDifference = new AmountProperty(null,"","ValueDifference","ValueDifference",2,2,0);
		// The array length of 7 matches the seven fields added below, and columnCount ends at 7. A
		// new field needs a larger array, or the last assignment throws
		// ArrayIndexOutOfBoundsException.
		columns = new QbField[7];
		columnCount = 0;
		columns[columnCount++] = lineId;
		columns[columnCount++] = itemRef;
		columns[columnCount++] = newQuantity;
		columns[columnCount++] = newValue;
		columns[columnCount++] = lotNumber;
		columns[columnCount++] = quantityDifference;
		columns[columnCount++] = valueDifference;
	}
	
	public String getItemFullName() {
		return itemRef.getFullName();
	}
		
	public String getItemListId() {
		return itemRef.getListId();
	}
		
	public String getQuantityDifference() {
		return quantityDifference.getValue();
	}

	public String getValueDifference() {
		return valueDifference.getValue();
	}

	public String getNewValue() {
		return newValue.getValue();
	}

	public String getNewQuantity() {
		return newQuantity.getValue();
	}
			
	public String getLotNumber() {
		return lotNumber.getValue();
	}

	public void setItemListId(String newValue) throws EncodingException {
		itemRef.setListId(newValue);
	}

	public void setItemFullName(String newValue) throws EncodingException {
		itemRef.setFullName(newValue);
	}

	public void setLotNumber(String newValue) throws EncodingException{
		lotNumber.setValue(newValue);
	}

	/**
	 * Blanks NewQuantity and NewValue before storing the difference, so the three adjustment
	 * fields don't carry an older value next to the difference.
	 */
	public void setQuantityDifference(String newValue) throws EncodingException {
		newQuantity.setValue("");
		this.newValue.setValue("");
		quantityDifference.setValue(newValue);
	}

	/**
	 * Only QuantityDifference is blanked here, because a ValueAdjustment block may carry
	 * NewQuantity together with NewValue (see toXmlBody).
	 */
	public void setNewValue(String newValue) throws EncodingException{
		quantityDifference.setValue("");
		this.newValue.setValue(newValue);
	}

	/**
	 * NewValue is left untouched, so if it is already set, toXmlBody still writes a
	 * ValueAdjustment that holds both the new quantity and the new value.
	 */
	public void setNewQuantity(String newValue) throws EncodingException {
		quantityDifference.setValue("");
		newQuantity.setValue(newValue);
	}

	@Override
	String toXmlBody() throws EncodingException {
		StringBuffer addXML = new StringBuffer();
		
		addXML.append(getStartTag());
		
		// The start tag is already in the buffer, but the exception discards the buffer, so
		// nothing partial is returned.
		if(!itemRef.isSet())
			throw new QbException(201,"Required field Adjustment ItemRef not specified.");

		addXML.append(itemRef.toXml());
		
		// add either the value adj or quantity adj columns
		if(newValue.isSet()){
			addXML.append("<ValueAdjustment>");
			if(newQuantity.isSet())
				addXML.append(newQuantity.toXml());
			addXML.append(newValue.toXml());
			addXML.append("</ValueAdjustment>");
		}
		else{
			addXML.append("<QuantityAdjustment>");
			if(!newQuantity.isSet() && !quantityDifference.isSet())
				throw new QbException(201,"You must set a NewValue, NewQuantity, or QuantityDifference for each adjustment line.");
			// When both NewQuantity and QuantityDifference are set, only NewQuantity is written,
			// because the else-if never reaches the difference.
			if(newQuantity.isSet())
				addXML.append(newQuantity.toXml());
			else if(quantityDifference.isSet())
				addXML.append(quantityDifference.toXml());
			addXML.append("</QuantityAdjustment>");
		}
		// The lot number is optional and, when present, goes in its own block after the adjustment
		// block.
		if(lotNumber.isSet()){
			addXML.append("<LotNumberAdjustment>");
			addXML.append(lotNumber.toXml());
			addXML.append("</LotNumberAdjustment>");
		}
		
		addXML.append(getEndTag());
		
		return addXML.toString();
	}
}
