/*
 * Item line detail that adds a fixed markup rate and a markup percent to the usual line fields and
 * places both in its column order. The setters keep pricing choices exclusive. Setting a rate
 * blanks the percent and the reverse. Either markup setter blanks the other markup and the price
 * level reference, and setting a price level blanks both markups. Each setter calls markDirty
 * first.
 */
package SelneNor;

public class MarkupRateItem extends ItemLineDetail implements Cloneable {
    private AmountProperty markupRate;
    private  RateProperty markupRatePercent;


    public MarkupRateItem() {
        super.initialize("Items Undefined", 1, 1, 2);
    }

    /**
     * Runs the same initialize as the no-argument constructor, then passes the name through the
     * setLabel override below, so text not starting with "<" is stored as the account ListID
     * before name is set.
     */
    public MarkupRateItem(String name) {
        super.initialize("Items Undefined", 1, 1, 2);
        setLabel(name);
        this.name = name;
    }

    public MarkupRateItem(Object owner, String path, String name, int minCount, int maxCount, int kind) {
        super(owner, path, name, minCount, maxCount, kind);
    }


    @Override
    protected void initChildren() {
        // The base children must exist first, since the column list below reuses its fields such
        // as rate and priceLevel.
        super.initChildren();
        this.markupRate = new AmountProperty(null, "",
                "MarkupRate", "MarkupRate", 1, 1, 2);
        this.markupRatePercent = new RateProperty(null, "",
                "MarkupRatePercent", "MarkupRatePercent", 1, 1, 2);

        priceLevel.setMinVersion("7.0");
        columnCount = 0;
        // Sized to exactly the 19 fields appended below, with the two markup fields between
        // salesTaxCode and priceLevel; adding a column needs a larger array.
        columns = new QbField[19];
        columns[columnCount++] = lineId;
        columns[columnCount++] = item;
        columns[columnCount++] = description;
        columns[columnCount++] = quantity;
        columns[columnCount++] = unitOfMeasure;
        columns[columnCount++] = overrideUnitOfMeasure;
        columns[columnCount++] = cost;
        columns[columnCount++] = rate;
        columns[columnCount++] = ratePercent;
        columns[columnCount++] = classRef;
        columns[columnCount++] = amount;
        columns[columnCount++] = inventorySite;
        columns[columnCount++] = salesTaxCode;
        columns[columnCount++] = this.markupRate;
        columns[columnCount++] = this.markupRatePercent;
        columns[columnCount++] = priceLevel;
        columns[columnCount++] = other1;
        columns[columnCount++] = other2;
        columns[columnCount++] = customFields;
    }

    public String getMarkupRate() {
        return this.markupRate.getValue();
    }

    public String getMarkupRatePercent() {
        return this.markupRatePercent.getValue();
    }

    @Override
    public void setRate(String value) throws EncodingException {
        markDirty();
        // The value set here blanks the percent, and setRatePercent blanks the rate through the
        // text side.
        rate.setValue(value);
        ratePercent.setValue("");
    }

    @Override
    public void setRatePercent(String value) throws EncodingException {
        markDirty();
        ratePercent.setText(value);
        rate.setText("");
    }

    public void setMarkupRate(String value) throws EncodingException {
        markDirty();
        this.markupRate.setValue(value);
        this.markupRatePercent.setValue("");
        // A markup replaces any price level, so its reference is cleared; setMarkupRatePercent
        // does the same.
        priceLevel.setReference("");
    }

    public void setMarkupRatePercent(String value) throws EncodingException {
        markDirty();
        this.markupRatePercent.setText(value);
        this.markupRate.setText("");
        priceLevel.setReference("");
    }

    @Override
    public void setPriceLevelRef(String value) throws EncodingException {
        markDirty();
        // Sets the reference and blanks the name, then empties the markup rate text and the markup
        // percent value; setPriceLevelName swaps which side of priceLevel is blanked.
        priceLevel.setValue(value);
        priceLevel.setText("");
        this.markupRate.setText("");
        this.markupRatePercent.setValue("");
    }

    @Override
    public void setPriceLevelName(String value) throws EncodingException {
        markDirty();
        priceLevel.setText(value);
        priceLevel.setValue("");
        this.markupRate.setText("");
        this.markupRatePercent.setValue("");
    }


    // Line properties as the estimate component (QuickBooksConnection) names them.

    /** The service date. */
    @Override
    public void setServiceDate(String value) throws EncodingException { markDirty(); serviceDate.setValueModified(value); }

    /** An XML aggregate reads the line; other text is the override item account's ListID. */
    @Override
    void setLabel(String value) throws EncodingException
    {
        // The trim lets leading whitespace before "<" still count as XML; null skips this branch
        // and reaches setListId.
        if (value != null && value.trim().startsWith("<")) {
            super.setLabel(value);
            return;
        }
        markDirty();
        account.setListId(value);
    }

    /** Other1 and Other2. */
    @Override
    public void setOther1(String value) throws EncodingException { markDirty(); other1.setValueModified(value); }
    @Override
    public void setOther2(String value) throws EncodingException { markDirty(); other2.setValueModified(value); }
}
