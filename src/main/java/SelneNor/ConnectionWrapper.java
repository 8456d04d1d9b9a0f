/*
 * Adapts a socket connection so that each callback it receives (errors, warnings, info, close, raw
 * bytes, binary records and text) is passed on to one ProtocolHandler, tagged with this wrapper's
 * name so the handler can tell connections apart. The closed state is kept in the inTransaction
 * flag. A mode value set by refreshMode lets onData drop one specific packet right after a secure
 * connection is refreshed. Cloning is refused.
 */
package SelneNor;

import java.io.InputStream;
import java.net.Socket;

public class ConnectionWrapper extends SocketConnection implements Cloneable {
    private ProtocolHandler connection = null;
    /**
     * Either 16, set by refreshMode on a secure connection, or 0; onData zeroes it on every
     * packet, so only the first packet after a refresh is ever checked.
     */
    private int mode = 0;
    protected boolean inTransaction = false;
    protected String name = null;
    private byte[] buffer;

    ConnectionWrapper(ProtocolHandler connection, Socket socket, Object server, String name) {
        super(null, socket, server);

        this.buffer = ConnectionWrapper.DEFAULT_BUFFER;
        this.connection = connection;
        this.name = name;
    }

    @Override
    public void setClosed(boolean flag) {
        // Closed state lives in inTransaction, which starts false, so isClosed reports whatever
        // was last passed here.
        inTransaction = flag;
    }

    @Override
    public boolean isClosed() {
        return inTransaction;
    }

    public void handleStream(InputStream stream) {
        processStream(stream);
    }

    public String getName() {
        return name;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public void setBuffer(byte[] newBuffer) {
        buffer = newBuffer;
    }

    public String getLabel() {
        return getId();
    }

    @Override
    public void refreshMode() {
        mode = isSecureConnection() ? 16 : 0;
    }

    @Override
    public void reportError(int errorCode, String message) {
        connection.handleError((Object) name, errorCode, message);
    }

    @Override
    public void onClose() {
        connection.handleClose(name);
    }

    @Override
    public void onData(byte[] bytes, boolean b) {
        // while the mode flag is set, a packet starting with 20,0,0,12 is swallowed instead of forwarded
        if ((mode > 0) && (bytes.length >= 4) && (bytes[0] == 20) && (bytes[1] == 0) && (bytes[2] == 0) && (bytes[3] == 12)) {
            mode = 0;
            return;
        } else {
            mode = 0;
            connection.handleBytes((Object) name, bytes, b);
        }
    }

    @Override
    public void reportWarning(int warningCode, String message) {
        connection.handleMessage((Object) name, warningCode, message);
    }

    @Override
    public void reportInfo(int infoCode, String message) {
        connection.handleEvent((Object) name, infoCode, message);
    }

    @Override
    public void onBinaryData(byte[] data, String type, String c1, String c2, boolean[] nulls) {
        connection.notifyListener(name, data, type, c1, c2, nulls);
    }

    @Override
    public void onText(String message) {
        connection.sendToListener(name, message);
    }

    @Override
    public Object clone() {
        // Cloning always fails, with code 702.
        throw new EncodingException(702, "Clone is not supported by Connection.");
    }
}
