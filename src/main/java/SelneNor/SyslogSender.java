/*
 * Adapts a SyslogCore to the RecordWriter4 interface. Each setter and action delegates to the core
 * and rethrows its checked EncodingException as an OperationException. The core calls back into
 * forwardEvent and writeRecord, which pass events and records on to the optional listener. The
 * constructor hands this instance to the core twice and applies the defaults before any other
 * call.
 */
package SelneNor;

public class SyslogSender implements RecordWriter4 {

    /**
     * Created in the constructor and used by every method; only shutdown checks it for null.
     */
    private SyslogCore syslog = null;
    private SyslogListener listener = null;

    public SyslogSender() {
        this(null);
    }

    public SyslogSender(SyslogListener listener) {
        this.listener = listener;

        try {
            syslog = new SyslogCore(this, this);

            // defaults are applied while the component is flagged as initializing
            syslog.initializing = true;
            syslog.setActive(false);
            syslog.setPort(514);
            syslog.setHost("255.255.255.255");
            syslog.setLocalPort(514);
        } catch (EncodingException ex) {
        }
        // Cleared outside the try, so the flag is reset even when one of the default setters
        // throws EncodingException.
        syslog.initializing = false;
    }

    /**
     * The listener may be replaced or set to null at any time, because both callbacks read the
     * field on each call.
     */
    public void setListener(SyslogListener listener) {
        this.listener = listener;
    }

    public boolean isRunning() {
        return syslog.isActive();
    }

    public void setBroadcast(boolean broadcast) {
        try {
            syslog.setBroadcast(broadcast);
        } catch (EncodingException ex) {
            throw new OperationException(ex);
        }
    }

    public String getHost() {
        return syslog.getHost();
    }

    public void setSyslogIdent(String syslogIdent) {
        try {
            syslog.setSyslogIdent(syslogIdent);
        } catch (EncodingException ex) {
            throw new OperationException(ex);
        }
    }

    public int getPort() {
        return syslog.getPort();
    }

    public void setPort(int port) {
        try {
            syslog.setPort(port);
        } catch (EncodingException ex) {
            throw new OperationException(ex);
        }
    }

    public String getSyslogIdent() {
        return syslog.getSyslogIdent();
    }

    public void setHost(String host) {
        try {
            syslog.setHost(host);
        } catch (EncodingException ex) {
            throw new OperationException(ex);
        }
    }

    public int getLocalPort() {
        return syslog.getLocalPort();
    }

    public void setLocalPort(int localPort) {
        try {
            syslog.setLocalPort(localPort);
        } catch (EncodingException ex) {
            throw new OperationException(ex);
        }
    }

    public String formatMessage(String msg) {
        try {
            return syslog.formatMessage(msg);
        } catch (EncodingException ex) {
            throw new OperationException(ex);
        }
    }

    public void open() {
        try {
            syslog.open();
        } catch (EncodingException ex) {
            throw new OperationException(ex);
        }
    }

    public void close() {
        try {
            syslog.close();
        } catch (EncodingException ex) {
            throw new OperationException(ex);
        }
    }

    public void send(int facility, int severity, String msg) {
        try {
            syslog.send(facility, severity, msg);
        } catch (EncodingException ex) {
            throw new OperationException(ex);
        }
    }

    public void shutdown() {
        try {
            if (syslog != null)
                syslog.shutdown();
        } catch (EncodingException ex) {
            throw new OperationException(ex);
        }
    }

    /**
     * Callback from the core; with no listener set, the event is dropped.
     */
    public void forwardEvent(int id, String name) {
        if (listener != null)
            listener.forwardEvent(id, name);
    }

    /**
     * Relays a record from the core with its arguments unchanged; dropped when no listener is set.
     */
    public void writeRecord(int pri, String stime, int version, String host,
            String appName, String pid, String procInfo, boolean encode,
            byte[] content, String charset, int packetNum) {

        if (listener != null)
            listener.writeRecord(pri, stime, version, host, appName, pid, procInfo,
                    encode, content, charset, packetNum);
    }
}
