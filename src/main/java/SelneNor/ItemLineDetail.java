/*
 * Describes an item line with extra fields: price level, inventory site, UOM set override, taxable
 * flag, rate, rate percent, service date and two free fields. initChildren builds these fields,
 * assigns them minimum versions and lays them out in a fixed column array. Each setter calls
 * beginEdit before changing a field. Rate, rate percent and price level are kept mutually
 * exclusive by their setters. In mode 1, subtotal lines get a shortened display text.
 */
package SelneNor;

public class ItemLineDetail extends ItemLine {
  protected FieldValue priceLevel;
  protected FieldValue inventorySite;
  protected FieldValue overrideUomSet;
  protected BooleanField isTaxable;
  protected AmountProperty rate;
  protected RateProperty ratePercent;
  protected StringProperty serviceDate;
  protected StringField2 other1;
  protected StringField2 other2;

  /**
   * The no-name and named constructors both initialise through the base init with the same
   * arguments. The named one then applies the name and also stores it in name.
   */
  public ItemLineDetail() {
    super.init("Items Undefined", 1, 1, 2);
  }
  
  public ItemLineDetail(String name) {
    super.init("Items Undefined", 1, 1, 2);
    
    applyName(name);
    this.name = name;
  }

  /**
   * Passes the owner and layout values straight to the base constructor, without calling init.
   */
  public ItemLineDetail(Object owner, String name, String seqName, int min, int max, int opType) {
    super(owner, name, seqName, min, max, opType);
  }

  @Override
  protected void initChildren() {
    // The base initChildren runs first, so inherited fields such as taxCode, lineId, itemRef and
    // memo exist before they are configured or placed below.
    super.initChildren();
    overrideUomSet = new FieldValue(null, "", "OverrideUOMSet", "OverrideUOMSetRef", 1, 1, 2);
    priceLevel = new FieldValue(null, "", "PriceLevel", "PriceLevelRef", 1, 1, 2);
    inventorySite = new FieldValue(null, "", "InventorySite", "InventorySiteRef", 1, 1, 2);
    isTaxable = new BooleanField(null, 0, "IsTaxable", "IsTaxable", 1, 1, 2);
    rate = new AmountProperty(null, "", "Rate", "Rate", 1, 1, 2);
    ratePercent = new RateProperty(null, "", "RatePercent", "RatePercent", 1, 1, 2);
    serviceDate = new StringProperty(null, "", "ServiceDate", "ServiceDate", 1, 1, 2);
    other1 = new StringField2(null, "", "Other1", "Other1", 1, 1, 2);
    other2 = new StringField2(null, "", "Other2", "Other2", 1, 1, 2);
    // serialNumber and lotNumber are inherited fields, replaced here with new StringField2
    // instances.
    serialNumber = new StringField2(null, "", "SerialNumber", "SerialNumber", 1, 1, 2);
    lotNumber = new StringField2(null, "", "LotNumber", "LotNumber", 1, 1, 2);

    // Each of these fields gets a minimum version string, kept as written.
    overrideUomSet.setMinVersion("7.0");
    priceLevel.setMinVersion("4.0");
    inventorySite.setMinVersion("10.0");
    isTaxable.setMinVersion("4.0");
    other1.setMinVersion("6.0");
    other2.setMinVersion("6.0");
    taxCode.setMinVersion("1.0");
    serialNumber.setMinVersion("11.0");
    lotNumber.setMinVersion("11.0");
    
    // The inherited tax code field is renamed to TaxCodeRef, as both its field name and its
    // element name.
    taxCode.setFieldName("TaxCodeRef");
    taxCode.setElementName("TaxCodeRef");

    // Column order of the line
    columnCount = 0;
    // The array has exactly 21 slots, filled by the 21 assignments below. Adding a column without
    // enlarging it throws ArrayIndexOutOfBoundsException. The assignment order is the column
    // order.
    columns = new QbField[21];
    columns[columnCount++] = lineId;
    columns[columnCount++] = itemRef;
    
    columns[columnCount++] = description;
    columns[columnCount++] = quantity;
    
    columns[columnCount++] = unitOfMeasure;
    columns[columnCount++] = cost;
    columns[columnCount++] = overrideUomSet;
    columns[columnCount++] = rate;
    columns[columnCount++] = ratePercent;
    columns[columnCount++] = priceLevel;
    columns[columnCount++] = classRef;
    columns[columnCount++] = amount;
    columns[columnCount++] = inventorySite;
    columns[columnCount++] = serialNumber;
    columns[columnCount++] = lotNumber;
    columns[columnCount++] = serviceDate;

    columns[columnCount++] = taxCode;
    columns[columnCount++] = isTaxable;

    columns[columnCount++] = memo;
    
    columns[columnCount++] = other1;
    columns[columnCount++] = other2;
    
  }

  public String getRate() {
    return rate.getValue();
  }
  public String getRatePercent() {
    return ratePercent.getValue();
  }
  public String getServiceDate() {
    return serviceDate.getValue();
  }
  public String getOther1() {
    return other1.getValue();
  }
  public String getOther2() {
    return other2.getValue();
  }
  /**
   * Reference-style fields expose two parts: getText returns the name and getValue returns the
   * ref, for price level, inventory site and UOM set override alike.
   */
  public String getPriceLevelName() {
    return priceLevel.getText();
  }
  public String getPriceLevelRef() {
    return priceLevel.getValue();
  }
  public String getInventorySiteName() {
    return inventorySite.getText();
  }
  public String getInventorySiteRef() {
    return inventorySite.getValue();
  }
  public String getOverrideUomSetName() {
    return overrideUomSet.getText();
  }
  public String getOverrideUomSetRef() {
    return overrideUomSet.getValue();
  }
  
  
  /**
   * Each one-line setter marks the line as being edited before it changes the field's value or
   * text.
   */
  public void setServiceDate(String val) throws EncodingException{beginEdit();serviceDate.setValue(val);}
  public void setOther1(String val) throws EncodingException{beginEdit();other1.setValue(val);}
  public void setOther2(String val) throws EncodingException{beginEdit();other2.setValue(val);}
  public void setInventorySiteRef(String val) throws EncodingException{beginEdit();inventorySite.setValue(val);}
  public void setInventorySiteName(String val) throws EncodingException{beginEdit();inventorySite.setText(val);}
  public void setOverrideUomSetRef(String val) throws EncodingException{beginEdit();overrideUomSet.setValue(val);}
  public void setOverrideUomSetName(String val) throws EncodingException{beginEdit();overrideUomSet.setText(val);}
  

  /**
   * These flags only toggle inclusion and leave the stored value as it is.
   */
  public void setRateFlag(boolean flag) {
    rate.setIncluded(flag);
  }
  public void setRatePercentFlag(boolean flag) {
    ratePercent.setIncluded(flag);
  }
  // Rate, rate percent and price level exclude each other: setting one clears the others
  public void setRate(String val) throws EncodingException{
    // For example, setRate("10") leaves rate at "10". Rate percent is then excluded with value "",
    // and price level is excluded with raw value "".
    beginEdit();
    rate.setValue(val);
    ratePercent.setIncluded(false);
    ratePercent.setValue("");
    priceLevel.setIncluded(false);
    priceLevel.setRawValue("");
  }
  /**
   * Sets rate percent through setText, then excludes and blanks both rate and price level.
   */
  public void setRatePercent(String val) throws EncodingException{
    beginEdit();
    ratePercent.setText(val);
    rate.setIncluded(false);
    rate.setText("");
    priceLevel.setIncluded(false);
    priceLevel.setRawValue("");
  }
  /**
   * Price level by ref and price level by name both count as choosing price level. Either one
   * excludes and blanks rate and rate percent.
   */
  public void setPriceLevelRef(String val) throws EncodingException{
    beginEdit();
    priceLevel.setValue(val);
    rate.setIncluded(false);
    rate.setText("");
    ratePercent.setIncluded(false);
    ratePercent.setValue("");
  }
  public void setPriceLevelName(String val) throws EncodingException{
    beginEdit();
    priceLevel.setText(val);
    rate.setIncluded(false);
    rate.setText("");
    ratePercent.setIncluded(false);
    ratePercent.setValue("");
  }
  
  
  @Override
  protected String getDisplayText() throws EncodingException {
    // In mode 1, a line whose type is "subtotal" in any letter case shows only the line id and
    // item ref. Every other case uses the base display text.
    if ((mode == 1) && (StringMatcher.equalsIgnoreCase(getLineType(), "subtotal"))) {
      return lineId.format(mode) + itemRef.format(mode);
    }
    return super.getDisplayText();
  }

  /**
   * The Id accessors are aliases that forward to the matching Ref getters and setters.
   */
  public String getInventorySiteId() { return getInventorySiteRef(); }
  public void setInventorySiteId(String val) throws EncodingException { setInventorySiteRef(val); }
  public String getOverrideUomSetId() { return getOverrideUomSetRef(); }
  public void setOverrideUomSetId(String val) throws EncodingException { setOverrideUomSetRef(val); }
}
