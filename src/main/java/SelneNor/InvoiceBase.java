/*
 * Extends the base transaction entity with an accounts-receivable account, a PO number, payment
 * terms and a pending flag. initFields builds each of these as a field object, and the getters and
 * setters only pass values to and from those objects. The pending flag is one object shared with
 * the inherited isPending reference, so a change made through either name shows in both.
 */
package SelneNor;

abstract class InvoiceBase extends TransactionEntity
{
    FieldValue arAccount;
    StringField2 poNumber;
    FieldValue terms;
    BooleanField isPendingFlag;

    public InvoiceBase(Object parent)
    {
        super(parent);
    }

    @Override
    protected void initFields() {
        // The base setup runs first, so the customer field assigned next replaces any value the
        // base class put there.
        super.initFields();
        customer = new FieldValue(this, "", "Customer", 
            "CustomerRef", 0, 1, 2);

        arAccount = new FieldValue(this, "", "ARAccount", 
            "ARAccountRef", 1, 1, 2);

        poNumber = new StringField2(this, "", "PONumber", 
            "PONumber", 1, 1, 2, 25);

        terms = new FieldValue(this, "", "Terms", 
            "TermsRef", 1, 1, 2);

        // The chained assignment stores one BooleanField in both the inherited isPending field and
        // isPendingFlag, so setPending and isPending() read and write the same value.
        isPending = isPendingFlag = new BooleanField(this, false, "IsPending", 
            "IsPending", 1, 1, 2);
    }

    public String getArAccountId() {
        return arAccount.getId(); } 
    public String getArAccountName() { return arAccount.getName(); } 
    public String getPoNumber() { return poNumber.getValue(); } 
    public String getTermsName() { return terms.getName(); } 
    public String getTermsId() { return terms.getId(); } 
    public boolean isPending() { return isPendingFlag.getValue(); }

    /**
     * Setters pass values straight to the field objects and let any EncodingException they raise
     * reach the caller.
     */
    public void setArAccountName(String arAccountName) throws EncodingException
    {
        arAccount.setName(arAccountName); } 
    public void setArAccountId(String arAccountId) throws EncodingException { arAccount.setId(arAccountId); } 
    public void setPoNumber(String poNumber) throws EncodingException { this.poNumber.setValue(poNumber); }

    public void setTermsId(String termsId) throws EncodingException
    {
        terms.setId(termsId); } 
    public void setTermsName(String termsName) throws EncodingException { terms.setName(termsName); } 
    public void setPending(boolean flag) throws EncodingException {
        isPendingFlag.setValue(flag);
    }
}
