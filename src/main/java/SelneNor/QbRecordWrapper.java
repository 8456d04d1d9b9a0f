/*
 * Wraps a TimeTrackingEntry so that callers get unchecked accessors and operations. Setters and
 * operations forward to the delegate and rethrow its EncodingException as WrappedException, while
 * plain getters forward with no wrapping. It also maps the integer billable status and request
 * mode to and from fixed names. The wrapper passes itself to the delegate's constructor, and its
 * RecordCallback notify methods relay to an optional RecordListener, dropping each call when none
 * is set.
 */
package SelneNor;

public class QbRecordWrapper implements RecordCallback
{

    public QbRecordWrapper()
    {
        // Creates a wrapper with no listener; notifications are dropped until setListener supplies
        // one.
        this(null);
    }

    public QbRecordWrapper(RecordListener recordListener)
    {
        delegate = null;
        listener = null;
        listener = recordListener;
        try
        {
            // The wrapper is passed as both constructor arguments, so the delegate holds
            // references back to this object.
            delegate = new TimeTrackingEntry(this, this);
            // The flag is raised while the defaults below are applied: billable status 0 (EMPTY),
            // request mode 0 (ONLINE), and empty strings for the text fields.
            delegate.initializing = true;
            delegate.setIsBillable(false);
            delegate.setBillableStatus(0);
            delegate.setCustomerListId("");
            delegate.setCustomerRef("");
            delegate.setDuration("");
            delegate.setEmployeeListId("");
            delegate.setEmployeeRef("");
            delegate.setNotes("");
            delegate.setPayrollItemListId("");
            delegate.setPayrollItemRef("");
            delegate.setConnectionString("");
            delegate.setRequestMode(0);
            delegate.setServiceItemListId("");
            delegate.setServiceItemRef("");
            delegate.setTxnDate("");
        }
        catch(EncodingException e) { }
        // This runs after the try block, so the flag is cleared even when a default setter throws,
        // because that EncodingException is swallowed by the empty catch above.
        delegate.initializing = false;
        return;
    }

    /**
     * Replaces the listener; passing null stops all relaying from the notify methods.
     */
    public void setListener(RecordListener recordListener)
    {
        listener = recordListener;
    }

    public int getBillableStatus()
    {
        return delegate.getBillableStatus();
    }

    /**
     * Maps codes 0 to 3 to EMPTY, BILLABLE, NOT_BILLABLE and HAS_BEEN_BILLED; for example, 2
     * yields "NOT_BILLABLE". Any other code, such as 7, throws an EncodingException with the
     * message "The Enum value '7' is invalid.", which the catch below turns into a
     * WrappedException.
     */
    public String getBillableStatusName()
    {
        try
        {
            int status = getBillableStatus();
            switch(status)
            {
            case 0: // '\0'
                return "EMPTY";

            case 1: // '\001'
                return "BILLABLE";

            case 2: // '\002'
                return "NOT_BILLABLE";

            case 3: // '\003'
                return "HAS_BEEN_BILLED";
            }
            throw new EncodingException("The Enum value '" + status + "' is invalid.");
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    /**
     * Passes the code through unchecked; whether a code is accepted is left to the delegate.
     */
    public void setBillableStatus(int i)
    {
        try
        {
            delegate.setBillableStatus(i);
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    /**
     * Matches the four names ignoring case and routes the result through setBillableStatus, so
     * "billable" stores 1. A null or an unknown name becomes a WrappedException. Whole-string
     * equality keeps "BILLABLE" from matching "NOT_BILLABLE".
     */
    public void setBillableStatusName(String s)
    {
        try
        {
            if(s == null)
            {
                throw new EncodingException("The Enum string value can't be null.");
            }
            if(s.equalsIgnoreCase("EMPTY"))
                setBillableStatus(0);
            else
            if(s.equalsIgnoreCase("BILLABLE"))
                setBillableStatus(1);
            else
            if(s.equalsIgnoreCase("NOT_BILLABLE"))
                setBillableStatus(2);
            else
            if(s.equalsIgnoreCase("HAS_BEEN_BILLED"))
                setBillableStatus(3);
            else
                throw new EncodingException("The Enum string value '" + s + "' is invalid.");
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    /**
     * The wrapper's Id and Name properties read and write the delegate's ListId and Ref fields in
     * pairs: customer, employee, payroll item and service item each follow this pattern.
     */
    public String getCustomerId()
    {
        return delegate.getCustomerListId();
    }

    public void setCustomerId(String s)
    {
        try
        {
            delegate.setCustomerListId(s);
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public String getCustomerName()
    {
        return delegate.getCustomerRef();
    }

    public void setCustomerName(String s)
    {
        try
        {
            delegate.setCustomerRef(s);
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public String getDuration()
    {
        return delegate.getDuration();
    }

    public void setDuration(String s)
    {
        try
        {
            delegate.setDuration(s);
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public String getEmployeeId()
    {
        return delegate.getEmployeeListId();
    }

    public void setEmployeeId(String s)
    {
        try
        {
            delegate.setEmployeeListId(s);
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public String getEmployeeName()
    {
        return delegate.getEmployeeRef();
    }

    public void setEmployeeName(String s)
    {
        try
        {
            delegate.setEmployeeRef(s);
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public String getNotes()
    {
        return delegate.getNotes();
    }

    public void setNotes(String s)
    {
        try
        {
            delegate.setNotes(s);
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public String getPayrollItemId()
    {
        return delegate.getPayrollItemListId();
    }

    public void setPayrollItemId(String s)
    {
        try
        {
            delegate.setPayrollItemListId(s);
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public String getPayrollItemName()
    {
        return delegate.getPayrollItemRef();
    }

    public void setPayrollItemName(String s)
    {
        try
        {
            delegate.setPayrollItemRef(s);
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public String getConnectionString()
    {
        return delegate.getConnectionString();
    }

    public void setConnectionString(String s)
    {
        try
        {
            delegate.setConnectionString(s);
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public String getRequestAggregate()
    {
        return delegate.getRequestAggregate();
    }

    public void setRequestAggregate(String s)
    {
        try
        {
            delegate.setRequestAggregate(s);
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public String getRequestId()
    {
        return delegate.getRequestId();
    }

    public void setRequestId(String s)
    {
        try
        {
            delegate.setRequestId(s);
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public int getRequestMode()
    {
        return delegate.getRequestMode();
    }

    /**
     * Code 0 yields "ONLINE" and 1 yields "OFFLINE"; any other code ends in a WrappedException, as
     * with the billable status.
     */
    public String getRequestModeName()
    {
        try
        {
            int status = getRequestMode();
            switch(status)
            {
            case 0: // '\0'
                return "ONLINE";

            case 1: // '\001'
                return "OFFLINE";
            }
            throw new EncodingException("The Enum value '" + status + "' is invalid.");
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public void setRequestMode(int i)
    {
        try
        {
            delegate.setRequestMode(i);
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    /**
     * Matching ignores case, so "offline" stores mode 1. A null or an unrecognised string is
     * wrapped the same way as in setBillableStatusName.
     */
    public void setRequestModeName(String s)
    {
        try
        {
            if(s == null)
            {
                throw new EncodingException("The Enum string value can't be null.");
            }
            if(s.equalsIgnoreCase("ONLINE"))
                setRequestMode(0);
            else
            if(s.equalsIgnoreCase("OFFLINE"))
                setRequestMode(1);
            else
                throw new EncodingException("The Enum string value '" + s + "' is invalid.");
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    /**
     * The getter reads the delegate's getResponseXml, while the setter below writes through
     * setResponseAggregate.
     */
    public String getResponseAggregate()
    {
        return delegate.getResponseXml();
    }

    public void setResponseAggregate(String s)
    {
        try
        {
            delegate.setResponseAggregate(s);
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public String getQbxmlVersion()
    {
        return delegate.getQbxmlVersion();
    }

    public void setQbxmlVersion(String s)
    {
        try
        {
            delegate.setQbxmlVersion(s);
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public String getServiceItemName()
    {
        return delegate.getServiceItemRef();
    }

    public String getServiceItemId()
    {
        return delegate.getServiceItemListId();
    }

    public void setServiceItemId(String s)
    {
        try
        {
            delegate.setServiceItemListId(s);
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public String getTxnDate()
    {
        return delegate.getTxnDate();
    }

    public void setServiceItemName(String s)
    {
        try
        {
            delegate.setServiceItemRef(s);
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    /**
     * Reads the delegate's getId; this class offers no setter for it.
     */
    public String getTxnId()
    {
        return delegate.getId();
    }

    public void setTxnDate(String s)
    {
        try
        {
            delegate.setTxnDate(s);
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    /**
     * From here on, each operation forwards to the delegate method of the same name and differs
     * from the setters only in what it calls, rethrowing EncodingException unchecked.
     */
    public void add()
    {
        try
        {
            delegate.add();
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public String getResponseField(String s)
    {
        try
        {
            return delegate.getResponseField(s);
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public void closeConnection()
    {
        try
        {
            delegate.closeConnection();
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public String config(String s)
    {
        try
        {
            return delegate.config(s);
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public void delete()
    {
        try
        {
            delegate.delete();
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public void get(String s)
    {
        try
        {
            delegate.get(s);
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public String getCustomField(String s)
    {
        try
        {
            return delegate.getCustomField(s);
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public void load(String s)
    {
        try
        {
            delegate.load(s);
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public void openConnection()
    {
        try
        {
            delegate.openConnection();
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public void reset()
    {
        try
        {
            delegate.reset();
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public void setCustomField(String s, String s1)
    {
        try
        {
            delegate.setCustomField(s, s1);
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public void update()
    {
        try
        {
            delegate.update();
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    /**
     * Unlike closeConnection, this checks for a null delegate and does nothing in that case.
     */
    public void close()
    {
        try
        {
            if(delegate != null)
                delegate.closeConnection();
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    /**
     * Each notify method relays only when a listener is set, and otherwise discards the call.
     */
    public void notifyError(int code, String description)
    {
        if(listener != null)
            listener.onError(code, description);
    }

    /**
     * The same accept array is passed on, so anything the listener writes into it is visible to
     * whoever called this method.
     */
    public void notifySslServerAuthentication(byte certificate[], String subject, String issuer, String status, boolean accept[])
    {
        if(listener != null)
            listener.onSslServerAuthentication(certificate, subject, issuer, status, accept);
    }

    public void notifySslStatus(String message)
    {
        if(listener != null)
            listener.onSslStatus(message);
    }

    public void notifyStatus(String message)
    {
        if(listener != null)
            listener.onStatus(message);
    }

    public void notifyWarning(int code, String description)
    {
        if(listener != null)
            listener.onWarning(code, description);
    }

    /**
     * The billable codes 0 to 3 match the switch in getBillableStatusName. ONLINE and OFFLINE
     * reuse the values 0 and 1, so an int alone does not show which property it belongs to.
     */
    public static final int EMPTY = 0;
    public static final int BILLABLE = 1;
    public static final int NOT_BILLABLE = 2;
    public static final int HAS_BEEN_BILLED = 3;
    public static final int ONLINE = 0;
    public static final int OFFLINE = 1;
    /**
     * Created in the constructor and used by every accessor and operation.
     */
    private TimeTrackingEntry delegate;
    /**
     * Null means notifications are dropped.
     */
    private RecordListener listener;
}
