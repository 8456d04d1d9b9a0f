/*
 * Wraps one JournalEntryTransaction behind getters and setters that throw no checked exceptions:
 * each call that can fail with EncodingException rethrows it as WrappedException. The wrapper
 * passes itself as both constructor arguments of the transaction, and its TransactionHandler
 * methods forward error, status, warning and SSL notifications to the listener, if one is set.
 * Line methods address journal lines by position in the transaction's line Vector. The int
 * constants back the conversions between adjustment or request-mode values and their names.
 */
package SelneNor;

/**
 *
 * An interface to the JournalEntryTransaction class.
 */
public class TransactionWrapper implements TransactionHandler {

    // Adjustment and request mode values.
    public static final int NOT_SET = 0;
    public static final int IS_ADJUSTMENT = 1;
    public static final int IS_NOT_ADJUSTMENT = 2;

    /**
     * These share values with NOT_SET and IS_ADJUSTMENT, so a bare 0 or 1 means nothing until you
     * know which setter it went to.
     */
    public static final int ONLINE = 0;
    public static final int OFFLINE = 1;


    /**
     * Created once in the constructor and never reassigned here; every method delegates to it.
     */
    private JournalEntryTransaction transaction = null;
    /**
     * Null means no listener, and each notify method then drops the notification.
     */
    private Listener __listener = null;

    /**
     * Builds the wrapper with no listener; setListener can attach one later.
     */
    public TransactionWrapper() {
        this(null);
    }

    /**
     * The defaults are set while initializing is true, and the flag is cleared after the try
     * block, so it is reset even when one of the setters throws.
     */
    public TransactionWrapper(Listener l) {
        __listener = l;
        try {
            transaction = new JournalEntryTransaction(this, this);
            transaction.initializing = true;
            transaction.setIsAmountsEnteredInHomeCurrency(false);
            transaction.setAdjustment(NOT_SET);
            transaction.setConnectionString("");
            transaction.setRequestMode(ONLINE);
            transaction.setRefNumber("");
            transaction.setTransactionDate("");
        }
        catch(EncodingException e) { }
        transaction.initializing = false;
    }

    /**
     * Replaces the listener; notifications from then on go to the new one, and null turns them
     * off.
     */
    public void setListener(Listener l) {
        __listener = l;
    }

    public int getAdjustment() {
        return transaction.getAdjustment();
    }

    /**
     * Maps the stored int to its constant name; any other value, for example 3, raises "The Enum
     * value '3' is invalid." wrapped in WrappedException.
     */
    public String getAdjustmentName() {
        try {
            int adjustment = getAdjustment();
            switch(adjustment) {
                case NOT_SET:
                    return "NOT_SET";

                case IS_ADJUSTMENT:
                    return "IS_ADJUSTMENT";

                case IS_NOT_ADJUSTMENT:
                    return "IS_NOT_ADJUSTMENT";

                default:
                    throw new EncodingException("The Enum value '" + adjustment + "' is invalid.");
            }
        }
        catch(EncodingException e) {
            throw new WrappedException(e);
        }
    }

    public void setAdjustment(int i) {
        try {
            transaction.setAdjustment(i);
        }
        catch(EncodingException e) {
            throw new WrappedException(e);
        }
    }

    /**
     * Matching ignores case, so is_adjustment sets 1; null and unknown names both throw, wrapped
     * in WrappedException.
     */
    public void setAdjustmentName(String s) {
        try {
            if (s == null) throw new EncodingException("The Enum string value can't be null.");
            else if (s.equalsIgnoreCase("NOT_SET")) setAdjustment(NOT_SET);
            else if (s.equalsIgnoreCase("IS_ADJUSTMENT")) setAdjustment(IS_ADJUSTMENT);
            else if (s.equalsIgnoreCase("IS_NOT_ADJUSTMENT")) setAdjustment(IS_NOT_ADJUSTMENT);
            else throw new EncodingException("The Enum string value '" + s + "' is invalid.");
        }
        catch(EncodingException e) {
            throw new WrappedException(e);
        }
    }

    public void removeLine(int i) {
        transaction.getLineItems().removeElementAt(i);
    }

    public void clearLines() {
        transaction.getLineItems().clear();
    }

    /**
     * Appends a blank JournalLine, which takes index getLineCount()-1; its fields are then set
     * through the indexed setters.
     */
    public void addLine() {
        transaction.getLineItems().add(new JournalLine());
    }

    public int getLineCount() {
        return transaction.getLineItems().size();
    }

    /**
     * Every indexed line accessor casts the element at i to JournalLine, so the Vector is expected
     * to hold JournalLine objects, which addLine supplies.
     */
    public String getLineAccount(int i) {
        return ((JournalLine)transaction.getLineItems().elementAt(i)).getAccountFullName();
    }

    /**
     * Line setters wrap the line's EncodingException in WrappedException, as the other setters do.
     */
    public void setLineAccountId(int i, String s) {
        try {
            ((JournalLine)transaction.getLineItems().elementAt(i)).setAccountListId(s);
        }
        catch(EncodingException e) {
            throw new WrappedException(e);
        }
    }

    public String getLineAccountId(int i) {
        return ((JournalLine)transaction.getLineItems().elementAt(i)).getAccountListId();
    }

    public void setLineAccount(int i, String s) {
        try {
            ((JournalLine)transaction.getLineItems().elementAt(i)).setAccountFullName(s);
        }
        catch(EncodingException e) {
            throw new WrappedException(e);
        }
    }

    public String getLineMemo(int i) {
        return ((JournalLine)transaction.getLineItems().elementAt(i)).getMemo();
    }

    public void setLineMemo(int i, String s) {
        try {
            ((JournalLine)transaction.getLineItems().elementAt(i)).setMemo(s);
        }
        catch(EncodingException e) {
            throw new WrappedException(e);
        }
    }

    public String getLineClassId(int i) {
        return ((JournalLine)transaction.getLineItems().elementAt(i)).getClassListId();
    }

    /**
     * j is stored on the line and read back by getLineType.
     */
    public void setLineType(int i, int j) {
        try {
            ((JournalLine)transaction.getLineItems().elementAt(i)).setLineType(j);
        }
        catch(EncodingException e) {
            throw new WrappedException(e);
        }
    }

    public String getLineClassName(int i) {
        return ((JournalLine)transaction.getLineItems().elementAt(i)).getClassFullName();
    }

    public void setLineClassId(int i, String s) {
        try {
            ((JournalLine)transaction.getLineItems().elementAt(i)).setClassListId(s);
        }
        catch(EncodingException e) {
            throw new WrappedException(e);
        }
    }

    public void setLineClassName(int i, String s) {
        try {
            ((JournalLine)transaction.getLineItems().elementAt(i)).setClassFullName(s);
        }
        catch(EncodingException e) {
            throw new WrappedException(e);
        }
    }

    public String getLineEntityName(int i) {
        return ((JournalLine)transaction.getLineItems().elementAt(i)).getEntityFullName();
    }

    public void setLineEntityId(int i, String s) {
        try {
            ((JournalLine)transaction.getLineItems().elementAt(i)).setEntityListId(s);
        }
        catch(EncodingException e) {
            throw new WrappedException(e);
        }
    }

    public String getLineEntityId(int i) {
        return ((JournalLine)transaction.getLineItems().elementAt(i)).getEntityListId();
    }

    public void setLineEntityName(int i, String s) {
        try {
            ((JournalLine)transaction.getLineItems().elementAt(i)).setEntityFullName(s);
        }
        catch(EncodingException e) {
            throw new WrappedException(e);
        }
    }

    public String getLineId(int i) {
        return ((JournalLine)transaction.getLineItems().elementAt(i)).getLineId();
    }

    public void setLineId(int i, String s) {
        try {
            ((JournalLine)transaction.getLineItems().elementAt(i)).setTxnLineId(s);
        }
        catch(EncodingException e) {
            throw new WrappedException(e);
        }
    }

    /** 0 debit, 1 credit. */
    public int getLineType(int i) {
        return ((JournalLine)transaction.getLineItems().elementAt(i)).getLineType();
    }

    public String getLineTaxItemName(int i) {
        return ((JournalLine)transaction.getLineItems().elementAt(i)).getTaxItemFullName();
    }

    public void setLineTaxItemId(int i, String s) {
        try {
            ((JournalLine)transaction.getLineItems().elementAt(i)).setTaxItemListId(s);
        }
        catch(EncodingException e) {
            throw new WrappedException(e);
        }
    }

    public String getLineTaxItemId(int i) {
        return ((JournalLine)transaction.getLineItems().elementAt(i)).getTaxItemListId();
    }

    public void setLineTaxItemName(int i, String s) {
        try {
            ((JournalLine)transaction.getLineItems().elementAt(i)).setTaxItemFullName(s);
        }
        catch(EncodingException e) {
            throw new WrappedException(e);
        }
    }

    public String getConnectionString() {
        return transaction.getConnectionString();
    }

    public void setConnectionString(String s) {
        try {
            transaction.setConnectionString(s);
        }
        catch(EncodingException e) {
            throw new WrappedException(e);
        }
    }

    public String getRequestAggregate() {
        return transaction.getRequestAggregate();
    }

    public void setRequestAggregate(String s) {
        try {
            transaction.setRequestAggregate(s);
        }
        catch(EncodingException e) {
            throw new WrappedException(e);
        }
    }

    public String getRequestId() {
        return transaction.getRequestId();
    }

    public void setRequestId(String s) {
        try {
            transaction.setRequestId(s);
        }
        catch(EncodingException e) {
            throw new WrappedException(e);
        }
    }

    public int getRequestMode() {
        return transaction.getRequestMode();
    }

    /**
     * Same mapping as getAdjustmentName, applied to the request mode: 0 gives ONLINE, 1 gives
     * OFFLINE, and any other value throws, wrapped.
     */
    public String getRequestModeName() {
        try {
            int requestMode = getRequestMode();
            switch(requestMode) {
                case ONLINE:
                    return "ONLINE";

                case OFFLINE:
                    return "OFFLINE";

                default:
                    throw new EncodingException("The Enum value '" + requestMode + "' is invalid.");
            }
        }
        catch(EncodingException e) {
            throw new WrappedException(e);
        }
    }

    public void setRequestMode(int i) {
        try {
            transaction.setRequestMode(i);
        }
        catch(EncodingException e) {
            throw new WrappedException(e);
        }
    }

    /**
     * Case-insensitive like setAdjustmentName, so offline sets 1; null and unknown names throw,
     * wrapped.
     */
    public void setRequestModeName(String s) {
        try {
            if (s == null) throw new EncodingException("The Enum string value can't be null.");
            else if (s.equalsIgnoreCase("ONLINE")) setRequestMode(ONLINE);
            else if (s.equalsIgnoreCase("OFFLINE")) setRequestMode(OFFLINE);
            else throw new EncodingException("The Enum string value '" + s + "' is invalid.");
        }
        catch(EncodingException e) {
            throw new WrappedException(e);
        }
    }

    public String getResponseAggregate() {
        return transaction.getResponseXml();
    }

    public void setResponseAggregate(String s) {
        try {
            transaction.setResponseAggregate(s);
        }
        catch(EncodingException e) {
            throw new WrappedException(e);
        }
    }

    public String getRefNumber() {
        return transaction.getRefNumber();
    }

    public void setRefNumber(String s) {
        try {
            transaction.setRefNumber(s);
        }
        catch(EncodingException e) {
            throw new WrappedException(e);
        }
    }

    /**
     * Reads the transaction's id; setTxnId further down sets it.
     */
    public String getTxnId() {
        return transaction.getId();
    }

    public String getTxnDate() {
        return transaction.getTransactionDate();
    }

    public void setTxnDate(String s) {
        try {
            transaction.setTransactionDate(s);
        }
        catch(EncodingException e) {
            throw new WrappedException(e);
        }
    }

    /**
     * add, update, delete, get and load pass straight to the transaction; the only change is that
     * EncodingException becomes WrappedException.
     */
    public void add() {
        try {
            transaction.add();
        }
        catch(EncodingException e) {
            throw new WrappedException(e);
        }
    }

    public void clearRequestAndResponse() {
        try {
            transaction.clearRequestAndResponse();
        }
        catch(EncodingException e) {
            throw new WrappedException(e);
        }
    }

    public String getResponseField(String s) {
        try {
            return transaction.getResponseField(s);
        }
        catch(EncodingException e) {
            throw new WrappedException(e);
        }
    }

    public void reset() {
        try {
            transaction.reset();
        }
        catch(EncodingException e) {
            throw new WrappedException(e);
        }
    }

    public String config(String s) {
        try {
            return transaction.config(s);
        }
        catch(EncodingException e) {
            throw new WrappedException(e);
        }
    }

    public void delete() {
        try {
            transaction.delete();
        }
        catch(EncodingException e) {
            throw new WrappedException(e);
        }
    }

    public void get(String s) {
        try {
            transaction.get(s);
        }
        catch(EncodingException e) {
            throw new WrappedException(e);
        }
    }

    public String getCustomField(String s) {
        try {
            return transaction.getCustomField(s);
        }
        catch(EncodingException e) {
            throw new WrappedException(e);
        }
    }

    public void load(String s) {
        try {
            transaction.load(s);
        }
        catch(EncodingException e) {
            throw new WrappedException(e);
        }
    }

    public void openConnection() {
        try {
            transaction.openConnection();
        }
        catch(EncodingException e) {
            throw new WrappedException(e);
        }
    }


    public void setCustomField(String name, String value) {
        try {
            transaction.setCustomField(name, value);
        }
        catch(EncodingException e) {
            throw new WrappedException(e);
        }
    }

    public void update() {
        try {
            transaction.update();
        }
        catch(EncodingException e) {
            throw new WrappedException(e);
        }
    }

    /**
     * Checks transaction for null before closing, so nothing is called on a missing transaction.
     */
    public void closeConnection() {
        try {
            if (transaction != null) transaction.closeConnection();
        }
        catch(EncodingException e) {
            throw new WrappedException(e);
        }
    }


    //
    // TransactionHandler interface.
    //

    public void notifyError(int code, String description) {
        // Each notify method forwards only when a listener is set and otherwise discards the call.
        if (__listener != null) __listener.onError(code, description);
    }

    public void notifySslServerAuthentication(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
        if (__listener != null) __listener.onSslServerAuthentication(certificate, subject, issuer, status, accept);
    }

    public void notifySslStatus(String message) {
        if (__listener != null) __listener.onSslStatus(message);

    }

    public void notifyStatus(String message) {
        if (__listener != null) __listener.onStatus(message);
    }

    public void notifyWarning(int code, String description) {
        if (__listener != null) __listener.onWarning(code, description);
    }


    // Properties and methods as the journal entry operations name them.

    private JournalLine line(int i) {
        return (JournalLine)transaction.getLineItems().elementAt(i);
    }

    /**
     * Returns the same count as getLineCount, under the name the journal entry operations use.
     */
    public int getLineItemCount() { return getLineCount(); }
    public String getLineAmount(int i) { return line(i).getAmount(); }
    public int getLineBillableStatus(int i) { return line(i).getBillableStatus(); }

    /**
     * Each of these passes the value to the line at i and rethrows a failure as WrappedException.
     */
    public void setLineAmount(int i, String s) { try { line(i).setAmount(s); } catch (EncodingException e) { throw new WrappedException(e); } }
    public void setLineBillableStatus(int i, int status) { try { line(i).setBillableStatus(status); } catch (EncodingException e) { throw new WrappedException(e); } }

    /** Selects the journal entry a modification or custom field applies to. */
    public void setTxnId(String id) { try { transaction.setId(id); } catch (EncodingException e) { throw new WrappedException(e); } }

    /**
     * The version string goes straight to the transaction, and getQbxmlVersion reads it back.
     */
    public void setQbxmlVersion(String s) { try { transaction.setQbxmlVersion(s); } catch (EncodingException e) { throw new WrappedException(e); } }
    public String getQbxmlVersion() { return transaction.getQbxmlVersion(); }
    /**
     * Returns the transaction's raw request XML; getResponseXml returns the raw response XML.
     */
    public String getRequestXml() { return transaction.getRequestXml(); }
    public String getResponseXml() { return transaction.getResponseXml(); }
}
