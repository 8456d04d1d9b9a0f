package SelneNor;

public class BillPaymentRecord implements FormatFunction3 {
    private CreditMemo billPayment = null;
    
    private ChunkWriter listener = null;
    
    public static final int ONLINE = 0;
    
    public static final int OFFLINE = 1;
    
    public BillPaymentRecord() {
        this(null);
    }
    
    
    public BillPaymentRecord(ChunkWriter listener) {
        super();
        
        this.listener = listener;
        try {
            billPayment = new CreditMemo(this, this);
            billPayment.initializing = true;
            
            billPayment.setFlagged(false);
            
            billPayment.setArAccountId("");
            billPayment.setArAccountName("");
            billPayment.setMemo("");
            billPayment.setBankAccount("");
            billPayment.setCurrency("");
            billPayment.setTxnDate("");
            billPayment.setAmount("");
            billPayment.setPaymentMethod("");
            billPayment.setCleared(false);
            billPayment.setPending(false);
            billPayment.setEnabled(false);
            billPayment.setAddressLine("");
            billPayment.setPoNumber("");
            billPayment.setCity("");
            billPayment.setStatus(ONLINE);
            billPayment.setWebsite("");
            billPayment.setContact("");
            billPayment.setNote2("");
            billPayment.setNote3("");
            billPayment.setCustomField2("");
            billPayment.setCustomField3("");
            billPayment.setCustomField4("");
            billPayment.setCustomField6("");
            billPayment.setCustomField7("");
            billPayment.setCustomField8("");
            billPayment.setTermsName("");
            billPayment.setTermsId("");
        }
        catch (EncodingException e) {
        }
        billPayment.initializing = false;
    }
    
    
    public void setListener(ChunkWriter listener) {
        this.listener = listener;
    }
    
    
    //BillPayment Shim
    
  //Credit Properties
    public String getTxnId() {
        return billPayment.getTxnId();
    }
    
    public void setTxnId(String txnId) {
        try {
            billPayment.setArAccountId(txnId);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    public String getRefNumber() {
        return billPayment.getArAccountId();
    }
    
    public void setRefNumber(String refNumber) {
        try {
            billPayment.setArAccountName(refNumber);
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
    
    public String getBankAccount() {
        return billPayment.getBankAccount();
    }
    
    public void setBankAccount(String bankAccount) {
        try {
            billPayment.setBankAccount(bankAccount);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    public String getCurrency(){
        return billPayment.getCurrency();
    }
    
    public void setCurrency(String currency){
        try {
            billPayment.setCurrency(currency);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    public String getTxnDate() {
        return billPayment.getTxnDate();
    }
    
    public void setTxnDate(String txnDate) {
        try {
            billPayment.setTxnDate(txnDate);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
  //Credit Properties
    public String getAmount() {
        return billPayment.getAmount();
    }
    
    public void setAmount(String amount) {
        try {
            billPayment.setAmount(amount);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
  //Credit Properties
    public String getPaymentMethod() {
        return billPayment.getPaymentMethod();
    }
    
    public void setPaymentMethod(String paymentMethod) {
        try {
            billPayment.setPaymentMethod(paymentMethod);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
  //Credit Properties
    public boolean isCleared() {
        return billPayment.isCleared();
    }
    
    public void setCleared(boolean cleared) {
        try {
            billPayment.setCleared(cleared);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
  //Credit Properties
    public boolean isPrinted() {
        return billPayment.isPending();
    }
    
    public void setPrinted(boolean printed) {
        try {
            billPayment.setPending(printed);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    public boolean isEnabled() {
        return billPayment.isEnabled();
    }
    
    public void setEnabled(boolean enabled) {
        try {
            billPayment.setEnabled(enabled);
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
        billPayment.getCreditMemoLines().clear();
    }
    
    public void addLine() {
        billPayment.getCreditMemoLines().add(new CreditMemoLineTable());
    }
    
    public int getLineCount() {
        return billPayment.getCreditMemoLines().size();
    }
    
    
    //Lines Properties
    public String getLineDescription(int lineIndex) {
        return ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).getDescription();
    }
    
    //Lines Properties
    public void setLineAccount(int lineIndex, String account) {
        try {
            ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).setAccount(account);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    
    //Lines Properties
    public String getLineAccount(int lineIndex) {
        return ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).getAccount();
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
    public void setLineAccountName(int lineIndex, String accountName) {
        try {
            ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).setAccountName(accountName);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    
    //Lines Properties
    public String getLineAccountName(int lineIndex) {
        return ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).getAccountName();
    }
    
    //Lines Properties
    public void setLineCustomer(int lineIndex, String customer) {
        try {
            ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).setCustomer(customer);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    
    //Lines Properties
    public String getLineCustomer(int lineIndex) {
        return ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).getCustomer();
    }
    
    //Lines Properties
    public void setLineRefNumber(int lineIndex, String refNumber) {
        try {
            ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).setRefNumber(refNumber);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    
    //Lines Properties
    public String getLineRefNumber(int lineIndex) {
        return ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).getRefNumber();
    }
    
    //Lines Properties
    public void setLineDate(int lineIndex, String date) {
        try {
            ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).setDate(date);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    
    //Lines Properties
    public String getLineDate(int lineIndex) {
        return ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).getDate();
    }
    
    //Lines Properties
    public void setLineTerms(int lineIndex, String terms) {
        try {
            ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).setTerms(terms);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    
    //Lines Properties
    public String getLineTerms(int lineIndex) {
        return ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).getTerms();
    }
    
    //Lines Properties
    public void setLineAmountDue(int lineIndex, String amountDue) {
        try {
            ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).setAmountDue(amountDue);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    
    //Lines Properties
    public String getLineAmountDue(int lineIndex) {
        return ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).getAmountDue();
    }
    
    //Lines Properties
    public void setLinePayee(int lineIndex, String payee) {
        try {
            ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).setPayee(payee);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    
    //Lines Properties
    public String getLinePayee(int lineIndex) {
        return ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).getPayee();
    }
    
    //Lines Properties
    public void setLineNote(int lineIndex, String note) {
        try {
            ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).setNote(note);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    
    //Lines Properties
    public String getLineNote(int lineIndex) {
        return ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).getNote();
    }
    
    //Lines Properties
    public void setLineStatus(int lineIndex, String status) {
        try {
            ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).setStatus(status);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    
    //Lines Properties
    public String getLineStatus(int lineIndex) {
        return ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).getStatus();
    }
    
    //Lines Properties
    public void setLineType(int lineIndex, String type) {
        try {
            ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).setType(type);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    
    //Lines Properties
    public String getLineType(int lineIndex) {
        return ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).getType();
    }
    
    //Lines Properties
    public void setLineDiscount(int lineIndex, String discount) {
        try {
            ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).setDiscount(discount);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    
    //Lines Properties
    public String getLineDiscount(int lineIndex) {
        return ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).getDiscount();
    }
    
    //Lines Properties
    public void setLineTax(int lineIndex, String tax) {
        try {
            ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).setTax(tax);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    
    //Lines Properties
    public String getLineTax(int lineIndex) {
        return ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).getTax();
    }
    
    //Lines Properties
    public void setLineShipping(int lineIndex, String shipping) {
        try {
            ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).setShipping(shipping);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    
    //Lines Properties
    public String getLineShipping(int lineIndex) {
        return ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).getShipping();
    }
    
    //Lines Properties
    public void setLineCurrency(int lineIndex, String currency) {
        try {
            ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).setCurrency(currency);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    
    //Lines Properties
    public String getLineCurrency(int lineIndex) {
        return ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).getCurrency();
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
        try {
            ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).setUnit(unit);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    
    //Lines Properties
    public String getLineUnit(int lineIndex) {
        return ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).getUnit();
    }
    
    //Lines Properties
    public void setLineTotal(int lineIndex, String total) {
        try {
            ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).setTotal(total);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    
    //Lines Properties
    public String getLineTotal(int lineIndex) {
        return ((CreditMemoLineTable) billPayment.getCreditMemoLines().elementAt(lineIndex)).getTotal();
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
    public int getItemCount() {
        return billPayment.getLinkedTxns().size();
    }
    
    //Credit Properties
    public String getItemName(int linkTxnIndex) {
        return ((LinkedTxn) billPayment.getLinkedTxns().elementAt(linkTxnIndex)).getAmount();
    }
    
    //Credit Properties
    public String getItemDescription(int linkTxnIndex) {
        return ((LinkedTxn) billPayment.getLinkedTxns().elementAt(linkTxnIndex)).getTxnDate();
    }
    
    //Credit Properties
    public String getItemPrice(int linkTxnIndex) {
        return ((LinkedTxn) billPayment.getLinkedTxns().elementAt(linkTxnIndex)).getLinkType();
    }
    
    //Credit Properties
    public String getItemQuantity(int linkTxnIndex) {
        return ((LinkedTxn) billPayment.getLinkedTxns().elementAt(linkTxnIndex)).getRefNumber();
    }
    
    //Credit Properties
    public String getItemUnit(int linkTxnIndex) {
        return ((LinkedTxn) billPayment.getLinkedTxns().elementAt(linkTxnIndex)).getTxnId();
    }
    
    //Credit Properties
    public String getItemType(int linkTxnIndex) {
        return ((LinkedTxn) billPayment.getLinkedTxns().elementAt(linkTxnIndex)).getTxnType();
    }
    
  //Credit Properties
    public String getAddressLine() {
        return billPayment.getAddressLine();
    }
    
    public void setAddressLine(String addressLine) {
        try {
            billPayment.setAddressLine(addressLine);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
  //Credit Properties
    public String getAddressLine2() {
        return billPayment.getPoNumber();
    }
    
    public void setAddressLine2(String addressLine2) {
        try {
            billPayment.setPoNumber(addressLine2);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
  //Credit Properties
    public String getCity() {
        return billPayment.getCity();
    }
    
    public void setCity(String city) {
        try {
            billPayment.setCity(city);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
  //Credit Properties
    public String getState() {
        return billPayment.getState();
    }
    
    public void setState(String state) {
        try {
            billPayment.setState(state);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
  //Credit Properties
    public String getPostalCode() {
        return billPayment.getPostalCode();
    }
    
    public void setPostalCode(String postalCode) {
        try {
            billPayment.setPostalCode(postalCode);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
  //Credit Properties
    public int getStatus() {
        return billPayment.getStatus();
    }
    
    public String getStatusText() {
        try {
            int pStatus = getStatus();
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
    
    public void setStatus(int status) {
        try {
            billPayment.setStatus(status);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    public void setStatusText(String statusString) {
        try {
            if (statusString == null)
                throw new EncodingException("The Enum string value can't be null.");
            else if (statusString.equalsIgnoreCase("ONLINE"))
                setStatus(ONLINE);
            else if (statusString.equalsIgnoreCase("OFFLINE"))
                setStatus(OFFLINE);
            else throw new EncodingException("The Enum string value '" + statusString + "' is invalid.");
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
  //Credit Properties
    public String getPhone() {
        return billPayment.getPhone();
    }
    
    public void setPhone(String phone) {
        try {
            billPayment.setPhone(phone);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
  //Credit Properties
    public String getFax() {
        return billPayment.getFax();
    }
    
    public void setFax(String fax) {
        try {
            billPayment.setFax(fax);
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
    public String getWebsite() {
        return billPayment.getWebsite();
    }
    
    public void setWebsite(String website) {
        try {
            billPayment.setWebsite(website);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
  //Credit Properties
    public String getContact() {
        return billPayment.getContact();
    }
    
    public void setContact(String contact) {
        try {
            billPayment.setContact(contact);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
  //Credit Properties
    public String getNote2() {
        return billPayment.getNote2();
    }
    
    public void setNote2(String note2) {
        try {
            billPayment.setNote2(note2);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
  //Credit Properties
    public String getNote3() {
        return billPayment.getNote3();
    }
    
    public void setNote3(String note3) {
        try {
            billPayment.setNote3(note3);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
  //Credit Properties
    public String getCustomField() {
        return billPayment.getCustomField();
    }
    
    public String lookupValue(String customField) {
        try {
            return billPayment.lookupValue(customField);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
  //Credit Properties
    public String getCustomField2() {
        return billPayment.getCustomField2();
    }
    
    public void setOwnerName(String customField2) {
        try {
            billPayment.setOwnerName(customField2);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
  //Credit Properties
    public String getCustomField3() {
        return billPayment.getCustomField3();
    }
    
    public String getOwnerValue(String customField3) {
        try {
            return billPayment.getOwnerValue(customField3);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
  //Credit Properties
    public String getCustomField4() {
        return billPayment.getCustomField4();
    }
    
    public void setOwnerKey(String customField4) {
        try {
            billPayment.setOwnerKey(customField4);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
  //Credit Properties
    public String getCustomField5() {
        return billPayment.getCustomField5();
    }
    
    public String getCustomField6() {
        return billPayment.getCustomField6();
    }
    
    
    //Events
    public void forwardMessage(String msg) {
        if (listener != null) {
            listener.putText(msg);
        }
    }
    
    public String getCustomField7() {
        return billPayment.getCustomField7();
    }
    
    
    public void forwardError(String msg) {
        if (listener != null) {
            listener.putLine(msg);
        }
    }
    
    public String getCustomField8() {
        return billPayment.getTermsId();
    }
    
  //Credit Properties
    public String getCustomField9() {
        return billPayment.getTermsName();
    }
    public String getCustomField10() {
        return billPayment.getTotalAmount();
    }
    
  //Credit Properties
    public String getCustomField11() {
        return billPayment.getCustomField11();
    }
    
    
    //BillPayment Actions
    public void save() {
        try {
            billPayment.save();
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
    
    public void clear3() {
        try {
            billPayment.clear3();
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
    
    public void release() {
        try {
            if (billPayment != null)
                billPayment.release();
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    
    public String findValue(String value) {
        try {
            return billPayment.findValue(value);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    public void refresh() {
        try {
            billPayment.refresh();
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    public void setCustomField11(String value) {
        try {
            billPayment.setTermsId(value);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    public void setCustomField9(String value) {
        try {
            billPayment.setTermsName(value);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    public void setCustomField8(String value) {
        try {
            billPayment.setCustomField8(value);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    public void setCustomField7(String value) {
        try {
            billPayment.setCustomField7(value);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    public void setCustomField6(String value) {
        try {
            billPayment.setCustomField6(value);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    public void setCustomField4(String value) {
        try {
            billPayment.setCustomField4(value);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    public void setCustomField3(String value) {
        try {
            billPayment.setCustomField3(value);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    public void setCustomField2(String value) {
        try {
            billPayment.setCustomField2(value);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    public void addEntry(String key, String value) {
        try {
            billPayment.addEntry(key, value);
        }
        catch (EncodingException e) {
            throw new WrappedException(e);
        }
    }
    
    public void forwardLine(int level, String tagName) {
        if (listener != null) {
            listener.putTag(level, tagName);
        }
    }
    
    
    public void forwardData(byte[] data, String contentLength, String contentType, String encoding, boolean[] done) {
        if (listener != null) {
            listener.putBinary(data, contentLength, contentType, encoding, done);
        }
    }
    
    public void forwardStatus(int level, String statusCode) {
        if (listener != null) {
            listener.putNamed(level, statusCode);
        }
    }

    // Methods as the operations name them.

    private interface Call {
        void run() throws EncodingException;
    }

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

    public void delete() { call(() -> billPayment.delete()); }

    /** The number of transactions the credit memo is applied to (its linked transactions). */
    public int getAppliedToCount() { return getItemCount(); }

    /** The TxnLineID of a credit memo line. */
    public String getItemLineId(int index) {
        return ((CreditMemoLineTable)billPayment.getCreditMemoLines().elementAt(index)).getLineId();
    }

    public String getConnectionString() { return billPayment.getConnectionString(); }
    public void setConnectionString(String value) { billPayment.setConnectionString(value); }
    public String getQbxmlVersion() { return billPayment.getQbxmlVersion(); }
    public void setQbxmlVersion(String value) { call(() -> billPayment.setQbxmlVersion(value)); }
    public String config(String setting) { return findValue(setting); }
    public void setConfig(String setting) { findValue(setting); }
    /** Reads the credit memo from a CreditMemoRet aggregate (e.g. a search result). */
    public void loadXml(String xml) { call(() -> billPayment.load(xml)); }
    /** The request mode: 0 online, 1 offline. */
    public void setRequestType(int mode) { call(() -> billPayment.setRequestMode(mode)); }
}
