package SelneNor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLEncoder;

/**
 * What the socket components ask of the platform: socket options, datagram and multicast
 * sockets, temporary files. Its implementations name several methods in two ways
 * (FileAndSocketFactory, TempFileHelper); each name of a pair delegates to the other, and an
 * implementation overrides one of the two.
 */
public interface PlatformSupport {

    DatagramSocket createDatagramSocket(InetAddress address, int port, boolean connect) throws IOException;

    void setPacketData(DatagramPacket packet, byte[] data, int offset, int length);

    File createTempFile() throws EncodingException;

    File createTempFileIn(String directory) throws EncodingException;

    default boolean supportsDatagramReconnect(DatagramSocket socket) {
        return supportsMulticast(socket);
    }

    default boolean supportsMulticast(DatagramSocket socket) {
        return supportsDatagramReconnect(socket);
    }

    default void setSendBufferSize(Socket socket, int size) throws SocketException {
        setSendBuffer(socket, size);
    }

    default void setSendBuffer(Socket socket, int size) throws SocketException {
        setSendBufferSize(socket, size);
    }

    default void setReceiveBufferSize(Socket socket, int size) throws SocketException {
        setReceiveBuffer(socket, size);
    }

    default void setReceiveBuffer(Socket socket, int size) throws SocketException {
        setReceiveBufferSize(socket, size);
    }

    default void connectDatagramSocket(DatagramSocket socket, InetAddress address, int port) {
        connect(socket, address, port);
    }

    default void connect(DatagramSocket socket, InetAddress address, int port) {
        connectDatagramSocket(socket, address, port);
    }

    default void setDatagramSendBufferSize(DatagramSocket socket, int size) throws SocketException {
        setSendBuffer(socket, size);
    }

    default void setSendBuffer(DatagramSocket socket, int size) throws SocketException {
        setDatagramSendBufferSize(socket, size);
    }

    default void setDatagramReceiveBufferSize(DatagramSocket socket, int size) throws SocketException {
        setReceiveBuffer(socket, size);
    }

    default void setReceiveBuffer(DatagramSocket socket, int size) throws SocketException {
        setDatagramReceiveBufferSize(socket, size);
    }

    default File[] listTempFiles() {
        return getRoots();
    }

    default File[] getRoots() {
        return listTempFiles();
    }

    default RandomAccessFile openRandomAccessFile(String path, long position) throws IOException {
        return openFileAt(path, position);
    }

    default RandomAccessFile openFileAt(String path, long position) throws IOException {
        return openRandomAccessFile(path, position);
    }

    default int getSendBufferSize(Socket socket) throws SocketException {
        return socket.getSendBufferSize();
    }

    default int getReceiveBufferSize(Socket socket) throws SocketException {
        return socket.getReceiveBufferSize();
    }

    default int getDatagramSendBufferSize(DatagramSocket socket) throws SocketException {
        return socket.getSendBufferSize();
    }

    default int getDatagramReceiveBufferSize(DatagramSocket socket) throws SocketException {
        return socket.getReceiveBufferSize();
    }

    default MulticastSocket createMulticastSocket(InetAddress address, int port, boolean connect) throws IOException {
        return new MulticastSocket(port);
    }

    default void setTimeToLive(MulticastSocket socket, int ttl) throws IOException {
        socket.setTimeToLive(ttl);
    }

    default int getTimeToLive(MulticastSocket socket) throws IOException {
        return socket.getTimeToLive();
    }

    default String urlEncode(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }

    default String replaceAll(String text, String find, String replacement) {
        return text.replace(find, replacement);
    }
}
