package SelneNor;

public class QbRecordWrapper implements RecordCallback
{

    public QbRecordWrapper()
    {
        this(null);
    }

    public QbRecordWrapper(RecordListener recordListener)
    {
        delegate = null;
        listener = null;
        listener = recordListener;
        try
        {
            delegate = new TimeTrackingEntry(this, this);
            delegate.initializing = true;
            delegate.setActive(false);
            delegate.setBillableStatus(0);
            delegate.setMemo("");
            delegate.setDescription("");
            delegate.setNote("");
            delegate.setReference("");
            delegate.setAddress("");
            delegate.setCity("");
            delegate.setState("");
            delegate.setPostalCode("");
            delegate.setCountry("");
            delegate.setOnlineStatus(0);
            delegate.setFirstName("");
            delegate.setMiddleName("");
            delegate.setSuffix("");
        }
        catch(EncodingException e) { }
        delegate.initializing = false;
        return;
    }

    public void setListener(RecordListener recordListener)
    {
        listener = recordListener;
    }

    public int getBillableStatus()
    {
        return delegate.getBillableStatus();
    }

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

    public String getDescription()
    {
        return delegate.getDescription();
    }

    public void setMemo(String s)
    {
        try
        {
            delegate.setMemo(s);
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public String getNote()
    {
        return delegate.getNote();
    }

    public void setDescription(String s)
    {
        try
        {
            delegate.setDescription(s);
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public String getReference()
    {
        return delegate.getReference();
    }

    public void setNote(String s)
    {
        try
        {
            delegate.setNote(s);
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public String getAddress()
    {
        return delegate.getAddress();
    }

    public void setReference(String s)
    {
        try
        {
            delegate.setReference(s);
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public String getCity()
    {
        return delegate.getCity();
    }

    public void setAddress(String s)
    {
        try
        {
            delegate.setAddress(s);
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public String getState()
    {
        return delegate.getState();
    }

    public void setCity(String s)
    {
        try
        {
            delegate.setCity(s);
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public String getPostalCode()
    {
        return delegate.getPostalCode();
    }

    public void setState(String s)
    {
        try
        {
            delegate.setState(s);
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public String getCountry()
    {
        return delegate.getCountry();
    }

    public void setPostalCode(String s)
    {
        try
        {
            delegate.setPostalCode(s);
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public String getPhone()
    {
        return delegate.getPhone();
    }

    public void setCountry(String s)
    {
        try
        {
            delegate.setCountry(s);
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public String getFax()
    {
        return delegate.getFax();
    }

    public void setPhone(String s)
    {
        try
        {
            delegate.setPhone(s);
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public String getEmail()
    {
        return delegate.getEmail();
    }

    public void setFax(String s)
    {
        try
        {
            delegate.setFax(s);
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public int getOnlineStatus()
    {
        return delegate.getOnlineStatus();
    }

    public String getOnlineStatusName()
    {
        try
        {
            int status = getOnlineStatus();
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

    public void setOnlineStatus(int i)
    {
        try
        {
            delegate.setOnlineStatus(i);
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public void setOnlineStatusName(String s)
    {
        try
        {
            if(s == null)
            {
                throw new EncodingException("The Enum string value can't be null.");
            }
            if(s.equalsIgnoreCase("ONLINE"))
                setOnlineStatus(0);
            else
            if(s.equalsIgnoreCase("OFFLINE"))
                setOnlineStatus(1);
            else
                throw new EncodingException("The Enum string value '" + s + "' is invalid.");
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public String getContact()
    {
        return delegate.getContact();
    }

    public void setContact(String s)
    {
        try
        {
            delegate.setContact(s);
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public String getContactEmail()
    {
        return delegate.getContactEmail();
    }

    public void setContactEmail(String s)
    {
        try
        {
            delegate.setContactEmail(s);
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public String getMiddleName()
    {
        return delegate.getMiddleName();
    }

    public String getLastName()
    {
        return delegate.getLastName();
    }

    public void setFirstName(String s)
    {
        try
        {
            delegate.setFirstName(s);
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public String getSuffix()
    {
        return delegate.getSuffix();
    }

    public void setMiddleName(String s)
    {
        try
        {
            delegate.setMiddleName(s);
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public String getFirstName()
    {
        return delegate.getFirstName();
    }

    public void setSuffix(String s)
    {
        try
        {
            delegate.setSuffix(s);
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public void clearAll()
    {
        try
        {
            delegate.clearAll();
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public String findById(String s)
    {
        try
        {
            return delegate.findById(s);
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public void resetState()
    {
        try
        {
            delegate.resetState();
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public String findByName(String s)
    {
        try
        {
            return delegate.findByName(s);
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public void flush()
    {
        try
        {
            delegate.flush();
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public void setTerms(String s)
    {
        try
        {
            delegate.setTerms(s);
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public String lookupByName(String s)
    {
        try
        {
            return delegate.lookupByName(s);
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public void setTaxCode(String s)
    {
        try
        {
            delegate.setTaxCode(s);
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public void commit()
    {
        try
        {
            delegate.commit();
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public void rollback()
    {
        try
        {
            delegate.rollback();
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public void setNameValue(String s, String s1)
    {
        try
        {
            delegate.setNameValue(s, s1);
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public void refresh()
    {
        try
        {
            delegate.refresh();
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public void close()
    {
        try
        {
            if(delegate != null)
                delegate.close();
            return;
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public void notifyProgress(int i, String s)
    {
        if(listener != null)
            listener.onProgress(i, s);
    }

    public void notifyRecord(byte abyte0[], String s, String s1, String s2, boolean aflag[])
    {
        if(listener != null)
            listener.onRecord(abyte0, s, s1, s2, aflag);
    }

    public void notifyStart(String s)
    {
        if(listener != null)
            listener.onStart(s);
    }

    public void notifyEnd(String s)
    {
        if(listener != null)
            listener.onEnd(s);
    }

    public void notifyMessage(int i, String s)
    {
        if(listener != null)
            listener.onMessage(i, s);
    }

    public static final int EMPTY = 0;
    public static final int BILLABLE = 1;
    public static final int NOT_BILLABLE = 2;
    public static final int HAS_BEEN_BILLED = 3;
    public static final int ONLINE = 0;
    public static final int OFFLINE = 1;
    private TimeTrackingEntry delegate;
    private RecordListener listener;

    // Methods as the time tracking operations name them.

    public String config(String setting)
    {
        try
        {
            return delegate.config(setting);
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public void setOptions(String setting) { config(setting); }

    /** Reads the entry from a TimeTrackingRet aggregate (e.g. a search result). */
    public void load(String xml)
    {
        try
        {
            delegate.load(xml);
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }

    public void setConnectionString(String value) { delegate.setConnectionString(value); }

    public void setQbxmlVersion(String value)
    {
        try
        {
            delegate.setQbxmlVersion(value);
        }
        catch(EncodingException e)
        {
            throw new WrappedException(e);
        }
    }
}
