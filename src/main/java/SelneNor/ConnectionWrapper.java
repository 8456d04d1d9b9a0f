package SelneNor;

import java.io.InputStream;
import java.net.Socket;

public class ConnectionWrapper extends TcpConnection implements Cloneable {
    private TcpServer connection = null;
    private int mode = 0;
    protected boolean inTransaction = false;
    protected String name = null;
    private byte[] buffer;

    ConnectionWrapper(TcpServer connection, Socket socket, Object server, String name) {
        super(null, socket, server);

        this.buffer = ConnectionWrapper.DEFAULT_BUFFER;
        this.connection = connection;
        this.name = name;
    }

    @Override
    public void setInTransaction(boolean flag) {
        inTransaction = flag;
    }

    @Override
    public boolean isInTransaction() {
        return inTransaction;
    }

    public void handleStream(InputStream stream) {
        readStream(stream);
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
        return describe();
    }

    @Override
    public void refreshMode() {
        mode = isSecureConnection() ? 16 : 0;
    }

    @Override
    public void onError(int errorCode, String message) {
        connection.onError((Object) name, errorCode, message);
    }

    @Override
    public void onClose() {
        connection.onClose(name);
    }

    @Override
    public void onData(byte[] bytes, boolean b) {
        // while the mode flag is set, a packet starting with 20,0,0,12 is swallowed instead of forwarded
        if ((mode > 0) && (bytes[0] == 20) && (bytes[1] == 0) && (bytes[2] == 0) && (bytes[3] == 12)) {
            mode = 0;
            return;
        } else {
            mode = 0;
            connection.onData((Object) name, bytes, b);
        }
    }

    @Override
    public void onWarning(int warningCode, String message) {
        connection.onWarning((Object) name, warningCode, message);
    }

    @Override
    public void onInfo(int infoCode, String message) {
        connection.onInfo((Object) name, infoCode, message);
    }

    @Override
    public void onRecord(byte[] data, String type, String c1, String c2, boolean[] nulls) {
        connection.onRecord(name, data, type, c1, c2, nulls);
    }

    @Override
    public void onMessage(String message) {
        connection.onMessage(name, message);
    }

    @Override
    public Object clone() {
        throw new EncodingException(702, "Clone is not supported by Connection.");
    }
}
