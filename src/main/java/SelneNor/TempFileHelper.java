/*
 * Supplies platform services: multicast is reported unsupported, buffer sizes and datagram connect
 * do nothing, and datagram sockets are bound to the given address and port. It also picks unused
 * temp file names. It opens a file for writing at a given offset, recreating it or copying its
 * existing content back first.
 */
package SelneNor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

public class TempFileHelper implements PlatformSupport
{
  public boolean supportsMulticast(DatagramSocket socket)
  {
    return false;
  }

  public void setSendBuffer(Socket s, int size) throws SocketException
  {
  }

  public void setReceiveBuffer(Socket s, int size) throws SocketException {
  }

  public DatagramSocket createDatagramSocket(InetAddress laddr, int lport, boolean isMulticast) throws IOException
  {
    // isMulticast is ignored; the socket binds lport on laddr.
    return new DatagramSocket(lport, laddr);
  }

  public void connect(DatagramSocket socket, InetAddress addr, int port)
    throws IllegalArgumentException, SecurityException
  {
  }

  public void setSendBuffer(DatagramSocket socket, int size)
    throws SocketException
  {
  }

  public void setReceiveBuffer(DatagramSocket socket, int size)
    throws SocketException
  {
  }

  public void setPacketData(DatagramPacket packet, byte[] buf, int offset, int size)
  {
    // Copies size bytes from offset into a new array, so later changes to buf do not reach the
    // packet and the packet's offset is 0.
    byte[] bytes = new byte[size];

    System.arraycopy(buf, offset, bytes, 0, bytes.length);

    packet.setData(bytes);
    packet.setLength(size);
  }

  public File createTempFile() throws EncodingException
  {
    File tempFile = null;
    // Names are ipw, the thread's hash code, a counter and .tmp in the working directory; e.g.
    // hash 77 tries ipw770.tmp, ipw771.tmp and so on. Only existence is checked; no file is
    // created.
    int hc = Thread.currentThread().hashCode();
    tempFile = new File("ipw" + hc + "0.tmp");

    int i = 1;

    while (tempFile.exists()) {
      // Once counters 0 through 9999 all exist, error 285 is thrown.
      if (i == 10000) {
        throw new EncodingException(285, "Could not create temporary file.");
      }

      tempFile = new File("ipw" + hc + "" + i + ".tmp");

      i++;
    }

    return tempFile;
  }

  public File createTempFileIn(String tdir) throws EncodingException
  {
    File tempFile = null;
    int hc = Thread.currentThread().hashCode();
    String dir = resolveDirectory(tdir);
    tempFile = new File(dir + "ipw" + hc + "0.tmp");

    int i = 1;

    while (tempFile.exists()) {
      if (i == 10000) {
        throw new EncodingException(285, "Could not create temporary file.");
      }

      tempFile = new File(dir + "ipw" + hc + "" + i + ".tmp");

      i++;
    }

    return tempFile;
  }

  private String resolveDirectory(String dir) throws EncodingException
  {
    // Null, empty or nonexistent directories yield "", which places the file in the working
    // directory; "out" becomes "out/".
    if ((dir == null) || (dir.length() <= 0)) return "";

    if (!dir.endsWith("/")) dir = dir + "/";

    File f = new File(dir);

    if (!f.exists()) return "";

    return dir;
  }

  public File[] getRoots()
  {
    return new File[0];
  }

  static int tempFileCounter = 0;

  public RandomAccessFile openFileAt(String path, long fileOffset) throws IOException {
    File file = new File(path);

    // Offset 0 means start over: any existing file is deleted and an empty one is opened.
    if (fileOffset == 0L)
    {
      if (file.exists()) {
        file.delete();
      }

      return new RandomAccessFile(path, "rw");
    }

    // keep only the first fileOffset bytes of an existing file
    if (file.exists()) {
      // The original is renamed aside with the static counter appended, copied back into path, and
      // then deleted.
      File temp = new File(path + tempFileCounter++);

      file.renameTo(temp);

      FileInputStream ins = new FileInputStream(temp);
      FileOutputStream outs = new FileOutputStream(path);
      byte[] buf = new byte[4096];
      long written = 0L;
      int read;
      while ((read = ins.read(buf)) != -1)
      {
        boolean done = written + read >= fileOffset;
        outs.write(buf, 0, (int)(done ? fileOffset - written : read));

        if (done) {
          break;
        }

      }

      outs.close();
      ins.close();
      temp.delete();
    }

    RandomAccessFile rafile = new RandomAccessFile(path, "rw");

    // Seeking past the end is allowed; the file grows when written there.
    rafile.seek(fileOffset);

    return rafile;
  }
}
