/*
 * Wraps one CreditMemo object behind a flat property-and-action API, handing every header field,
 * indexed line field, linked-transaction field and action straight to that object. Where a
 * delegated call can throw the checked EncodingException, it is rethrown as an unchecked
 * WrappedException, so callers need no throws clause. The constructor passes this instance to the
 * CreditMemo for both arguments and fills its fields with defaults while the memo's initializing
 * flag is raised. Lines and linked transactions are addressed by zero-based positions in the
 * memo's Vectors, so indexes shift when a line is removed. The forward methods relay events to an
 * optional ChunkWriter listener and do nothing while none is set.
 */
package SelneNor;

public class BillPaymentRecord implements FormatFunction3 {
    /**
     * The wrapped memo, created once in the constructor. Every accessor and action reads or writes
     * it, so header fields, lines, linked transactions and request settings all live there rather
     * than in this class.
     */
    private CreditMemo billPayment = null;
    
    /**
     * Optional event sink. Each forward method checks it for null, so events are dropped silently
     * until setListener or the one-argument constructor supplies one.
     */
    private ChunkWriter listener = null;
    
    /**
     * Request-mode code for ONLINE. setRequestMode stores it, and getRequestModeText and
     * setRequestModeText translate between it and its text name.
     */
    public static final int ONLINE = 0;
    
    /**
     * Request-mode code for OFFLINE. Any stored value other than this and ONLINE cannot be turned
     * back into text by getRequestModeText.
     */
    public static final int OFFLINE = 1;
    
    /**
     * Builds a record with no listener, so the forward methods are no-ops until setListener is
     * called.
     */
    public BillPaymentRecord() {
        this(null);
    }
    
    
    public BillPaymentRecord(ChunkWriter listener) {
        super();
        
        this.listener = listener;
        try {
            // This instance is passed for both constructor arguments, which lets the memo reach
            // back into this record.
            billPayment = new CreditMemo(this, this);
            // The flag stays true only while the default values below are assigned.
            billPayment.initializing = true;
            
            billPayment.setFlagged(false);
            
            // Every text field starts as an empty string and every boolean as false, so a new
            // record begins with known values rather than unset ones.
            billPayment.setArAccountId("");
            billPayment.setArAccountName("");
            billPayment.setMemo("");
            billPayment.setBillAddress("");
            billPayment.setClassName("");
            billPayment.setTxnDate("");
            billPayment.setCreditRemaining("");
            billPayment.setCustomerName("");
            billPayment.setToBeEmailed(false);
            billPayment.setPending(false);
            billPayment.setToBePrinted(false);
            billPayment.setOther("");
            billPayment.setPoNumber("");
            billPayment.setConnectionString("");
            // The request mode starts as ONLINE (0). setRequestMode(1) or
            // setRequestModeText("OFFLINE") changes it later.
            billPayment.setRequestMode(ONLINE);
            billPayment.setRefNumber("");
            billPayment.setSalesRepName("");
            billPayment.setShipDate("");
            billPayment.setShipMethodName("");
            billPayment.setShipAddress("");
            billPayment.setSubtotal("");
            billPayment.setItemSalesTaxId("");
            billPayment.setTemplateId("");
            billPayment.setTemplateName("");
            billPayment.setItemSalesTaxName("");
            billPayment.setTermsName("");
            billPayment.setTermsId("");
        }
        catch (EncodingException e) {
        }
        // This line runs after the try block, so the flag is lowered however the default
        // assignments end.
        billPayment.initializing = false;
    }
    
    
    /**
     * Replaces the event sink at any time. Passing null turns every forward method back into a
     * no-op.
     */
    public void setListener(ChunkWriter listener) {
        this.listener = listener;
    }
    
    
    //BillPayment Shim
    
  //Credit Properties
    public String getTxnId() {
        // No plain setter for the transaction id exists here. setId further down writes
        // billPayment.txnId directly.
        return billPayment.getTxnId();
    }
    
    /**
     * Every setter follows this pattern: the value goes straight to the memo, and
     * EncodingException is rethrown as the unchecked WrappedException.
     */
    public void setArAccountId(String arAccountId) {
        try {
            billPayment.setArAccountId(arAccountId);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    public String getArAccountId() {
        return billPayment.getArAccountId();
    }
    
    public void setArAccountName(String arAccountName) {
        try {
            billPayment.setArAccountName(arAccountName);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    public String getMemo() {
        return billPayment.getMemo();
    }
    
    public void setMemo(String memo) {
        try {
            billPayment.setMemo(memo);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    public String getBillAddress() {
        return billPayment.getBillAddress();
    }
    
    public void setBillAddress(String billAddress) {
        try {
            billPayment.setBillAddress(billAddress);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    public String getClassName(){
        return billPayment.getClassName();
    }
    
    public void setClassName(String className){
        try {
            billPayment.setClassName(className);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    public String getTxnDate() {
        return billPayment.getTxnDate();
    }
    
    /**
     * Dates are passed through as strings, and this class does no format checking on them.
     */
    public void setTxnDate(String txnDate) {
        try {
            billPayment.setTxnDate(txnDate);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
  //Credit Properties
    public String getCreditRemaining() {
        return billPayment.getCreditRemaining();
    }
    
    /**
     * Amounts are strings as well, and no numeric parsing happens in this class.
     */
    public void setCreditRemaining(String creditRemaining) {
        try {
            billPayment.setCreditRemaining(creditRemaining);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
  //Credit Properties
    public String getCustomerName() {
        return billPayment.getCustomerName();
    }
    
    public void setCustomerName(String customerName) {
        try {
            billPayment.setCustomerName(customerName);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
  //Credit Properties
    public boolean isToBeEmailed() {
        return billPayment.isToBeEmailed();
    }
    
    public void setToBeEmailed(boolean toBeEmailed) {
        try {
            billPayment.setToBeEmailed(toBeEmailed);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
  //Credit Properties
    public boolean isPending() {
        return billPayment.isPending();
    }
    
    public void setPending(boolean pending) {
        try {
            billPayment.setPending(pending);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    public boolean isToBePrinted() {
        return billPayment.isToBePrinted();
    }
    
    public void setToBePrinted(boolean toBePrinted) {
        try {
            billPayment.setToBePrinted(toBePrinted);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    //Lines Methods
    public void removeLineAt(int lineIndex) {
        billPayment.getCreditMemoLines().removeElementAt(lineIndex);
    }
    
    public void clearLines() {
        // Empties the memo's line Vector in place. Every line index is invalid until addLine is
        // called again.
        billPayment.getCreditMemoLines().clear();
    }
    
    public void addLine() {
        // Appends a blank CreditMemoLineTable at the end, so its index is getLineCount() - 1
        // afterwards. For example, after clearLines and two addLine calls, indexes 0 and 1 are
        // valid, and the indexed setters fill them in.
        billPayment.getCreditMemoLines().add(new CreditMemoLineTable());
    }
    
    public int getLineCount() {
        // Current number of lines, which is the exclusive upper bound for every lineIndex argument
        // below.
        return billPayment.getCreditMemoLines().size();
    }
    
    
    //Lines Properties
    public String getLineDescription(int lineIndex) {
        // Every indexed line accessor fetches with elementAt and casts to CreditMemoLineTable. An
        // index outside 0..getLineCount()-1 raises ArrayIndexOutOfBoundsException.
        return ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).getDescription();
    }
    
    //Lines Properties
    public void setLineItemId(int lineIndex, String itemId) {
        // Only EncodingException is caught here. A bad index makes elementAt throw inside the try,
        // and that exception propagates unwrapped.
        try {
            ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).setItemId(itemId);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    
    //Lines Properties
    public String getLineItemId(int lineIndex) {
        return ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).getItemId();
    }
    
    //Lines Properties
    public void setLineAmount(int lineIndex, String amount) {
        try {
            ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).setAmount(amount);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    
    //Lines Properties
    public String getLineAmount(int lineIndex) {
        return ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).getAmount();
    }
    
    //Lines Properties
    public void setLineMemo(int lineIndex, String memo) {
        try {
            ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).setMemo(memo);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    
    //Lines Properties
    public String getLineMemo(int lineIndex) {
        return ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).getMemo();
    }
    
    //Lines Properties
    public void setLineClass(int lineIndex, String className) {
        try {
            ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).setClassName(className);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    
    //Lines Properties
    public String getLineClass(int lineIndex) {
        return ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).getClassName();
    }
    
    //Lines Properties
    public void setLineItemName(int lineIndex, String itemName) {
        try {
            ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).setItemName(itemName);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    
    //Lines Properties
    public String getLineItemName(int lineIndex) {
        return ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).getItemName();
    }
    
    //Lines Properties
    public void setItemLineId(int lineIndex, String lineId) {
        // Writes the line's id through setLineId. getItemLineId reads the same field back.
        try {
            ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).setLineId(lineId);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    
    //Lines Properties
    public String getItemLineId(int lineIndex) {
        return ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).getLineId();
    }
    
    //Lines Properties
    public void setLineOther1(int lineIndex, String other1) {
        try {
            ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).setOther1(other1);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    
    //Lines Properties
    public String getLineOther1(int lineIndex) {
        return ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).getOther1();
    }
    
    //Lines Properties
    public void setLineServiceDate(int lineIndex, String serviceDate) {
        try {
            ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).setServiceDate(serviceDate);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    
    //Lines Properties
    public String getLineServiceDate(int lineIndex) {
        return ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).getServiceDate();
    }
    
    //Lines Properties
    public void setLineOther2(int lineIndex, String other2) {
        try {
            ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).setOther2(other2);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    
    //Lines Properties
    public String getLineOther2(int lineIndex) {
        return ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).getOther2();
    }
    
    //Lines Properties
    public void setLineRatePercent(int lineIndex, String ratePercent) {
        try {
            ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).setRatePercent(ratePercent);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    
    //Lines Properties
    public String getLineRatePercent(int lineIndex) {
        return ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).getRatePercent();
    }
    
    //Lines Properties
    public void setLinePriceLevelName(int lineIndex, String priceLevelName) {
        try {
            ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).setPriceLevelName(priceLevelName);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    
    //Lines Properties
    public String getLinePriceLevelName(int lineIndex) {
        return ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).getPriceLevelName();
    }
    
    //Lines Properties
    public void setLineTaxCodeName(int lineIndex, String taxCodeName) {
        try {
            ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).setTaxCodeName(taxCodeName);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    
    //Lines Properties
    public String getLineTaxCodeName(int lineIndex) {
        return ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).getTaxCodeName();
    }
    
    //Lines Properties
    public void setLineTaxCodeId(int lineIndex, String taxCodeId) {
        try {
            ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).setTaxCodeId(taxCodeId);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    
    //Lines Properties
    public String getLineTaxCodeId(int lineIndex) {
        return ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).getTaxCodeId();
    }
    
    //Lines Properties
    public void setLineType(int lineIndex, String type) {
        // Stores the line type as free text; no value check happens in this class.
        try {
            ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).setLineType(type);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    
    //Lines Properties
    public String getLineType(int lineIndex) {
        return ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).getLineType();
    }
    
    //Lines Properties
    public void setLineClassId(int lineIndex, String classId) {
        try {
            ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).setClassId(classId);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    
    //Lines Properties
    public String getLineClassId(int lineIndex) {
        return ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).getClassId();
    }
    
    //Lines Properties
    public void setLineInventorySiteId(int lineIndex, String inventorySiteId) {
        try {
            ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).setInventorySiteId(inventorySiteId);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    
    //Lines Properties
    public String getLineInventorySiteId(int lineIndex) {
        return ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).getInventorySiteId();
    }
    
    //Lines Properties
    public void setLineInventorySiteName(int lineIndex, String inventorySiteName) {
        try {
            ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).setInventorySiteName(inventorySiteName);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    
    //Lines Properties
    public String getLineInventorySiteName(int lineIndex) {
        return ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).getInventorySiteName();
    }
    
    //Lines Properties
    public void setLineOverrideUomSetName(int lineIndex, String overrideUomSetName) {
        try {
            ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).setOverrideUomSetName(overrideUomSetName);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    
    //Lines Properties
    public String getLineOverrideUomSetName(int lineIndex) {
        return ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).getOverrideUomSetName();
    }
    
    //Lines Properties
    public void setLineRate(int lineIndex, String rate) {
        try {
            ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).setRate(rate);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    
    //Lines Properties
    public String getLineRate(int lineIndex) {
        return ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).getRate();
    }
    
    //Lines Properties
    public void setLineQuantity(int lineIndex, String quantity) {
        try {
            ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).setQuantity(quantity);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    
    //Lines Properties
    public String getLineQuantity(int lineIndex) {
        return ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).getQuantity();
    }
    
    //Lines Properties
    public void setLineUnit(int lineIndex, String unit) {
        // The value is written to the line's unit-of-measure field through setUnitOfMeasure.
        try {
            ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).setUnitOfMeasure(unit);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    
    //Lines Properties
    public String getLineUnit(int lineIndex) {
        return ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).getUnitOfMeasure();
    }
    
    //Lines Properties
    public void setLineXml(int lineIndex, String xml) {
        // Stores raw XML for the line as a string. This class neither parses nor checks it.
        try {
            ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).setLineXml(xml);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    
    //Lines Properties
    public String getLineXml(int lineIndex) {
        return ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).getLineXml();
    }
    
    //Lines Properties
    public void setLineDescription(int lineIndex, String description) {
        try {
            ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).setDescription(description);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
  //Credit Methods
    public int getLinkedTxnCount() {
        // Linked transactions are only read here: there are a count and indexed getters, but no
        // add, remove or set methods.
        return billPayment.getLinkedTxns().size();
    }
    
    //Credit Properties
    public String getLinkedTxnAmount(int linkTxnIndex) {
        // Uses the same indexing rule as lines: elementAt on the linked-transaction Vector, cast
        // to LinkedTxn, valid for 0..getLinkedTxnCount()-1.
        return ((LinkedTxn) billPayment.getLinkedTxns().elementAt(linkTxnIndex)).getAmount();
    }
    
    //Credit Properties
    public String getLinkedTxnDate(int linkTxnIndex) {
        return ((LinkedTxn) billPayment.getLinkedTxns().elementAt(linkTxnIndex)).getTxnDate();
    }
    
    //Credit Properties
    public String getLinkedTxnLinkType(int linkTxnIndex) {
        return ((LinkedTxn) billPayment.getLinkedTxns().elementAt(linkTxnIndex)).getLinkType();
    }
    
    //Credit Properties
    public String getLinkedTxnRefNumber(int linkTxnIndex) {
        return ((LinkedTxn) billPayment.getLinkedTxns().elementAt(linkTxnIndex)).getRefNumber();
    }
    
    //Credit Properties
    public String getLinkedTxnId(int linkTxnIndex) {
        return ((LinkedTxn) billPayment.getLinkedTxns().elementAt(linkTxnIndex)).getTxnId();
    }
    
    //Credit Properties
    public String getLinkedTxnType(int linkTxnIndex) {
        return ((LinkedTxn) billPayment.getLinkedTxns().elementAt(linkTxnIndex)).getTxnType();
    }
    
  //Credit Properties
    public String getOther() {
        return billPayment.getOther();
    }
    
    public void setOther(String other) {
        try {
            billPayment.setOther(other);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
  //Credit Properties
    public String getPoNumber() {
        return billPayment.getPoNumber();
    }
    
    public void setPoNumber(String poNumber) {
        try {
            billPayment.setPoNumber(poNumber);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
  //Credit Properties
    public String getConnectionString() {
        return billPayment.getConnectionString();
    }
    
    public void setConnectionString(String connectionString) {
        try {
            billPayment.setConnectionString(connectionString);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
  //Credit Properties
    public String getRequestAggregate() {
        return billPayment.getRequestAggregate();
    }
    
    /**
     * Passed straight to the memo, like the other request-level settings around it.
     */
    public void setRequestAggregate(String requestAggregate) {
        try {
            billPayment.setRequestAggregate(requestAggregate);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
  //Credit Properties
    public String getRequestId() {
        return billPayment.getRequestId();
    }
    
    public void setRequestId(String requestId) {
        try {
            billPayment.setRequestId(requestId);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
  //Credit Properties
    public int getRequestMode() {
        return billPayment.getRequestMode();
    }
    
    /**
     * Maps the stored code to its name: 0 gives "ONLINE" and 1 gives "OFFLINE". Any other stored
     * value raises an EncodingException that is wrapped at once, so callers see a
     * WrappedException.
     */
    public String getRequestModeText() {
        try {
            int pStatus = getRequestMode();
            switch (pStatus) {
                case ONLINE:
                    return "ONLINE";
                case OFFLINE:
                    return "OFFLINE";
                default:
                    throw new EncodingException("The Enum value '" + pStatus + "' is invalid.");
            }
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    /**
     * Stores the int exactly as given. Only 0 and 1 can later be read back as text by
     * getRequestModeText.
     */
    public void setRequestMode(int requestMode) {
        try {
            billPayment.setRequestMode(requestMode);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    public void setRequestModeText(String requestModeText) {
        try {
            // Matching ignores case, so "offline" and "Offline" both store 1. Null or any other
            // text is rejected with a WrappedException before setRequestMode runs, leaving the
            // mode unchanged.
            if (requestModeText == null)
                throw new EncodingException("The Enum string value can't be null.");
            else if (requestModeText.equalsIgnoreCase("ONLINE"))
                setRequestMode(ONLINE);
            else if (requestModeText.equalsIgnoreCase("OFFLINE"))
                setRequestMode(OFFLINE);
            else throw new EncodingException("The Enum string value '" + requestModeText + "' is invalid.");
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
  //Credit Properties
    public String getResponseAggregate() {
        return billPayment.getResponseXml();
    }
    
    public void setResponseAggregate(String responseAggregate) {
        try {
            billPayment.setResponseAggregate(responseAggregate);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
  //Credit Properties
    public String getQbxmlVersion() {
        return billPayment.getQbxmlVersion();
    }
    
    public void setQbxmlVersion(String qbxmlVersion) {
        try {
            billPayment.setQbxmlVersion(qbxmlVersion);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
  //Credit Properties
    public String getEmail() {
        return billPayment.getEmail();
    }
    
  //Credit Properties
    public String getRefNumber() {
        return billPayment.getRefNumber();
    }
    
    public void setRefNumber(String refNumber) {
        try {
            billPayment.setRefNumber(refNumber);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
  //Credit Properties
    public String getSalesRepName() {
        return billPayment.getSalesRepName();
    }
    
    public void setSalesRepName(String salesRepName) {
        try {
            billPayment.setSalesRepName(salesRepName);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
  //Credit Properties
    public String getShipDate() {
        return billPayment.getShipDate();
    }
    
    public void setShipDate(String shipDate) {
        try {
            billPayment.setShipDate(shipDate);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
  //Credit Properties
    public String getShipMethodName() {
        return billPayment.getShipMethodName();
    }
    
    public void setShipMethodName(String shipMethodName) {
        try {
            billPayment.setShipMethodName(shipMethodName);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
  //Credit Properties
    public String getShipMethodId() {
        return billPayment.getShipMethodId();
    }
    
    /**
     * Reads a named custom field from the memo. Lookup failures surface as WrappedException.
     */
    public String getCustomField(String name) {
        try {
            return billPayment.getCustomField(name);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
  //Credit Properties
    public String getShipAddress() {
        return billPayment.getShipAddress();
    }
    
    /**
     * Hands the lookup by transaction id to the memo; which fields it fills is decided there.
     */
    public void get(String txnId) {
        try {
            billPayment.get(txnId);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
  //Credit Properties
    public String getSubtotal() {
        return billPayment.getSubtotal();
    }
    
    public String getResponseField(String name) {
        try {
            return billPayment.getResponseField(name);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
  //Credit Properties
    public String getItemSalesTaxId() {
        return billPayment.getItemSalesTaxId();
    }
    
    /**
     * Hands an XML string to the memo. loadXml further down makes the same call through the call
     * helper.
     */
    public void load(String xml) {
        try {
            billPayment.load(xml);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
  //Credit Properties
    public String getItemSalesTaxName() {
        return billPayment.getItemSalesTaxName();
    }
    
    public String getTemplateId() {
        return billPayment.getTemplateId();
    }
    
    
    //Events
    public void forwardMessage(String msg) {
        // Message events go to the listener's putText, and only when a listener is set.
        if (listener != null) {
            listener.putText(msg);
        }
    }
    
    public String getTemplateName() {
        return billPayment.getTemplateName();
    }
    
    
    public void forwardError(String msg) {
        if (listener != null) {
            // Errors are passed to putLine rather than putText, and only when a listener is set.
            listener.putLine(msg);
        }
    }
    
    public String getTermsId() {
        return billPayment.getTermsId();
    }
    
  //Credit Properties
    public String getTermsName() {
        return billPayment.getTermsName();
    }
    public String getTotalAmount() {
        return billPayment.getTotalAmount();
    }
    
  //Credit Properties
    public String getSalesTaxTotal() {
        return billPayment.getSalesTaxTotal();
    }
    
    
    //BillPayment Actions
    public void add() {
        // The actions from here on use the same wrapping as the setters. The caller decides the
        // order of field setters and actions.
        try {
            billPayment.add();
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    public void reset() {
        try {
            billPayment.reset();
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    public void validate() {
        try {
            billPayment.validate();
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    public void dispose() {
        try {
            billPayment.dispose();
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    public void openConnection() {
        try {
            billPayment.openConnection();
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    public void process() {
        try {
            billPayment.process();
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    /**
     * Unlike the other actions, release checks for a null memo before delegating.
     */
    public void release() {
        try {
            if (billPayment != null)
                billPayment.release();
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    
    public String config(String setting) {
        try {
            // Returns whatever the memo's config gives for the setting string. setConfig below
            // calls this and drops the result.
            return billPayment.config(setting);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    public void update() {
        try {
            billPayment.update();
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    /**
     * These setters, grouped after the actions, follow the same wrap-and-delegate pattern as the
     * ones above.
     */
    public void setTermsId(String value) {
        try {
            billPayment.setTermsId(value);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    public void setTermsName(String value) {
        try {
            billPayment.setTermsName(value);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    public void setItemSalesTaxName(String value) {
        try {
            billPayment.setItemSalesTaxName(value);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    public void setTemplateName(String value) {
        try {
            billPayment.setTemplateName(value);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    public void setTemplateId(String value) {
        try {
            billPayment.setTemplateId(value);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    public void setItemSalesTaxId(String value) {
        try {
            billPayment.setItemSalesTaxId(value);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    public void setSubtotal(String value) {
        try {
            billPayment.setSubtotal(value);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    public void setShipAddress(String value) {
        try {
            billPayment.setShipAddress(value);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    /**
     * Writes a named custom field. getCustomField reads it back by the same name.
     */
    public void setCustomField(String name, String value) {
        try {
            billPayment.setCustomField(name, value);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    public void forwardLine(int level, String tagName) {
        if (listener != null) {
            // Tag events carry a level and a tag name, and go to putTag.
            listener.putTag(level, tagName);
        }
    }
    
    
    public void forwardData(byte[] data, String contentLength, String contentType, String encoding, boolean[] done) {
        if (listener != null) {
            // The done array is passed by reference, so any change the listener makes to its
            // elements is visible to the caller.
            listener.putBinary(data, contentLength, contentType, encoding, done);
        }
    }
    
    public void forwardStatus(int level, String statusCode) {
        if (listener != null) {
            // Status events carry a level and a status code, and go to putNamed.
            listener.putNamed(level, statusCode);
        }
    }

    // Methods as the operations name them.

    private interface Call {
        /**
         * Lets a lambda throw the checked EncodingException, which Runnable's run method cannot
         * declare.
         */
        void run() throws EncodingException;
    }

    /**
     * Shared helper for the one-line methods below. It runs the lambda and turns EncodingException
     * into WrappedException, with the same effect as the explicit try blocks above.
     */
    private void call(Call c) {
        try {
            c.run();
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }

    /** Selects the credit memo by TxnID (for delete and custom fields). */
    public void setId(String id) { call(() -> billPayment.txnId.setValueModified(id)); }

    /**
     * Runs the memo's delete through the call helper. setId sets the transaction id first.
     */
    public void delete() { call(() -> billPayment.delete()); }

    /** The number of transactions the credit memo is applied to (its linked transactions). */
    public int getAppliedToCount() { return getLinkedTxnCount(); }

    /**
     * Discards the value config returns; call config directly when the result is needed.
     */
    public void setConfig(String setting) { config(setting); }
    /** Reads the credit memo from a CreditMemoRet aggregate (e.g. a search result). */
    public void loadXml(String xml) { call(() -> billPayment.load(xml)); }
    /** The request mode: 0 online, 1 offline. */
    public void setRequestType(int mode) { call(() -> billPayment.setRequestMode(mode)); }
}
