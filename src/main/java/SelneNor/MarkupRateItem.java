package SelneNor;

public class MarkupRateItem extends ItemLineDetail implements Cloneable {
    private AmountProperty markupRate;
    private  RateProperty markupRatePercent;


    public MarkupRateItem() {
        super.initialize("Items Undefined", 1, 1, 2);
    }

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
        super.initChildren();
        this.markupRate = new AmountProperty(null, "",
                "MarkupRate", "MarkupRate", 1, 1, 2);
        this.markupRatePercent = new RateProperty(null, "",
                "MarkupRatePercent", "MarkupRatePercent", 1, 1, 2);

        priceLevel.setMinVersion("7.0");
        columnCount = 0;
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

    /** The TxnLineID. */
    public String getValue() { return lineId.getValue(); }
    public void setValue(String value) throws EncodingException { markDirty(); lineId.setValueModified(value); }
    /** The item: name and ListID. */
    public String getType() { return itemRef.getFullName(); }
    public void setType(String value) throws EncodingException { markDirty(); itemRef.setFullName(value); }
    public String getLength() { return itemRef.getListId(); }
    public void setLength(String value) throws EncodingException { markDirty(); itemRef.setListId(value); }
    /** The item group the line belongs to: name and ListID. */
    public String getColumn() { return groupRef.getFullName(); }
    public void setColumn(String value) throws EncodingException { markDirty(); groupRef.setFullName(value); }
    public String getIndex() { return groupRef.getListId(); }
    public void setIndex(String value) throws EncodingException { markDirty(); groupRef.setListId(value); }
    /** The quantity. */
    public String getPrecision() { return quantity.getValue(); }
    public void setPrecision(String value) throws EncodingException { markDirty(); quantity.setValueModified(value); }
    /** The unit of measure. */
    public String getNullable() { return unitOfMeasure.getValue(); }
    public void setNullable(String value) throws EncodingException { markDirty(); unitOfMeasure.setValueModified(value); }
    /** The description. */
    public String getScale() { return description.getValue(); }
    public void setScale(String value) throws EncodingException { markDirty(); description.setValueModified(value); }
    /** The class: name and ListID. */
    public String getFlags() { return classRef.getFullName(); }
    public void setFlags(String value) throws EncodingException { markDirty(); classRef.setFullName(value); }
    public String getOrdinal() { return classRef.getListId(); }
    public void setOrdinal(String value) throws EncodingException { markDirty(); classRef.setListId(value); }
    /** The service date. */
    public String getTarget() { return serviceDate.getValue(); }
    public void setTarget(String value) throws EncodingException { markDirty(); serviceDate.setValueModified(value); }
    /** The override item account: name and ListID. */
    public String getStatus() { return account.getFullName(); }
    public void setStatus(String value) throws EncodingException { markDirty(); account.setFullName(value); }
    public String getLabel() { return account.getListId(); }

    /** An XML aggregate reads the line; other text is the override item account's ListID. */
    @Override
    void setLabel(String value) throws EncodingException
    {
        if (value != null && value.trim().startsWith("<")) {
            super.setLabel(value);
            return;
        }
        markDirty();
        account.setListId(value);
    }

    /** The amount. */
    public String getSource() { return amount.getValue(); }
    public void setSource(String value) throws EncodingException { markDirty(); amount.setValueModified(value); }
    /** The sales tax code: name and ListID. */
    public String getKind() { return taxCode.getFullName(); }
    public void setKind(String value) throws EncodingException { markDirty(); taxCode.setFullName(value); }
    public String getMode() { return taxCode.getListId(); }
    public void setMode(String value) throws EncodingException { markDirty(); taxCode.setListId(value); }
    /** Other1 and Other2. */
    public String getAlias() { return other1.getValue(); }
    public void setAlias(String value) throws EncodingException { markDirty(); other1.setValueModified(value); }
    public String getTable() { return other2.getValue(); }
    public void setTable(String value) throws EncodingException { markDirty(); other2.setValueModified(value); }
}
