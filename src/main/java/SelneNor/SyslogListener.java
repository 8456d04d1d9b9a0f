package SelneNor;

/**
 * The events of a SyslogSender: errors, and the syslog messages it receives.
 */
public interface SyslogListener
{
    void forwardEvent(int code, String description);

    /**
     * A message received: priority, time stamp, version (0 for BSD syslog), host, application,
     * process id, message id, whether it conforms to RFC 5424 or RFC 3164, the message text,
     * the sender's address and port.
     */
    void writeRecord(int priority, String timestamp, int version, String host, String appName, String processId,
            String messageId, boolean conforming, byte[] message, String remoteAddress, int remotePort);
}
