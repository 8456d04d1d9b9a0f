/*
 * Declares the socket, datagram-packet and file operations that callers perform through an
 * implementation of this interface rather than by calling java.net and java.io directly.
 */
package SelneNor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

interface NetworkFileAccess {
    boolean isBound (DatagramSocket socket);

    void setReceiveBuffer (Socket socket, int size) throws SocketException;

    void setSendBuffer (Socket socket, int size) throws SocketException;

    DatagramSocket openDatagramSocket (InetAddress addr, int port, boolean reuse) throws IOException;

    void connect (DatagramSocket socket, InetAddress addr, int port) throws IllegalArgumentException, SecurityException;

    void setSoTimeout (DatagramSocket socket, int time) throws SocketException;

    void setSendBufferSize (DatagramSocket socket, int size) throws SocketException;

    void setData (DatagramPacket dp, byte [] ip, int off, int len);

    File getTempDirectory () throws EncodingException;

    File getFile (String file) throws EncodingException;

    /**
     * Takes no directory argument, so which directory is listed is left to the implementation.
     */
    File [] listFiles ();

    RandomAccessFile openFile (String file, long size) throws IOException;
}
