/*
 * Represents an "Earnings" element with three child fields: a wage item reference, a rate and a
 * rate percent. initFields creates these fields and registers them in columns in that order. The
 * setters and getters go straight to those fields. The two rate setters clear each other, so at
 * most one of them holds a value.
 */
package SelneNor;

public class EarningsItem extends Transaction implements Cloneable {

    boolean hasRate = false;

    FieldValue wageItemRef ;
    RateProperty rateField;
    RateProperty ratePercentField;

    public EarningsItem() {
        super.initElement("Earnings", 1, 1, 2);
    }

    /**
     * Does the same setup as the no-argument constructor, then stores name as the element content.
     */
    public EarningsItem(String name) {
        super.initElement("Earnings", 1, 1, 2);

        setContent(name);
    }

    public EarningsItem(Object parent, String xmlName, String xsdName, int minOccurs, int maxOccurs, int dataType) {
        super(parent, xmlName, xsdName, minOccurs, maxOccurs, dataType);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        Object classInstance = super.clone();

        return classInstance;
    }

    @Override
    public String getElementName() {
        return "Earnings";
    }

    @Override
    public String getStartTag() {
        return "<Earnings>";
    }

    @Override
    public String getEndTag() {
        return "</Earnings>";
    }

    @Override
    public String getOpenTag() {
        return getStartTag();
    }

    @Override
    public String getCloseTag() {
        return getEndTag();
    }

    @Override
    protected void initFields()  {

        wageItemRef = new FieldValue(null, "",
                "PayrollItemWage",
                "PayrollItemWageRef", 0, 1, 2);

        rateField = new RateProperty(null, "", "Rate", "Rate", 1, 1, 2);

        ratePercentField = new RateProperty(null, "", "RatePercent", "RatePercent", 1, 1, 2 );

        // columns is rebuilt from scratch with room for exactly these three fields. Adding a field
        // means enlarging the array, or the fourth assignment throws
        // ArrayIndexOutOfBoundsException.
        this.columnCount = 0;
        columns = new QbField[3];

        columns[columnCount++] = wageItemRef;
        columns[columnCount++] = rateField;
        columns[columnCount++] = ratePercentField;
    }

    public void setWageItemName(String value) throws EncodingException {
        wageItemRef.setName(value);
    }

    public void setWageItemId(String value) throws EncodingException {
        wageItemRef.setId(value);
    }

    // Rate and RatePercent are exclusive: setting one clears the other.
    public void setRate(String value) throws EncodingException {
        // The other field is cleared first. For example, setRate("10") after setRatePercent("5")
        // leaves RatePercent as "" and Rate as "10".
        ratePercentField.setValue("");
        rateField.setValue(value);
    }

    public void setRatePercent(String value) throws EncodingException {
        rateField.setValue("");
        ratePercentField.setValue(value);
    }

    public String getWageItemName() {
        return wageItemRef.getName();
    }

    public String getWageItemId() {
        return wageItemRef.getId();
    }

    public String getRate() {
        return rateField.getValue();
    }

    public String getRatePercent() {
        return ratePercentField.getValue();
    }
}
