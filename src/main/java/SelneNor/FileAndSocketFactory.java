/*
 * Provides the PlatformSupport operations with plain java.io and java.net calls. Sockets and
 * datagram sockets are created directly. Most buffer-size setters do nothing, and the matching
 * getters return fixed values. Temporary-file names are built from the current thread's hash code
 * and a counter, probing names until one does not exist; createTempFileIn first passes the
 * directory through toTempDirPrefix. openRandomAccessFile keeps a file's bytes up to a given
 * position, using the shared tempFileCounter to name the copy it reads from. String helpers for
 * URL encoding and literal replacement complete the set.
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
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLEncoder;

public class FileAndSocketFactory implements PlatformSupport
{

	@Override
	public boolean supportsDatagramReconnect(DatagramSocket ds)
	{
		// Datagram sockets are not reconnected here, so false is returned whatever socket is
		// passed.
		return false;
	}


	@Override
	public void setSendBufferSize(Socket s, int i)
		throws SocketException
	{
	}


	@Override
	public int getSendBufferSize(Socket socket)
		throws SocketException
	{
		// The setter stores nothing, so this fixed size is reported regardless of what was set.
		return 2048;
	}


	@Override
	public void setReceiveBufferSize(Socket s, int i)
		throws SocketException
	{
	}


	@Override
	public int getReceiveBufferSize(Socket socket)
		throws SocketException
	{
		// Return default value
		return 2048;
	}


	/**
	 * The connect flag is not used; the socket is only bound to port and iaddr.
	 */
	@Override
	public DatagramSocket createDatagramSocket(InetAddress iaddr, int port, boolean connect)
		throws IOException
	{
		// Return default impl
		return new DatagramSocket(port, iaddr);
	}


	@Override
	public void connectDatagramSocket(DatagramSocket ds, InetAddress addr, int port)
		throws IllegalArgumentException, SecurityException
	{
		// no op
	}


	@Override
	public void setDatagramSendBufferSize(DatagramSocket ds, int i)
		throws SocketException
	{
	}


	@Override
	public int getDatagramSendBufferSize(DatagramSocket ds)
		throws SocketException
	{
		// Zero is returned because the matching setter keeps no size.
		return 0;
	}


	@Override
	public void setDatagramReceiveBufferSize(DatagramSocket ds, int i)
		throws SocketException
	{
	}


	@Override
	public int getDatagramReceiveBufferSize(DatagramSocket ds)
		throws SocketException
	{
		return 0;
	}


	/**
	 * Only the port is used; iaddr and connect are ignored.
	 */
	@Override
	public MulticastSocket createMulticastSocket(InetAddress iaddr, int port, boolean connect)
		throws IOException
	{
		// Return default impl
		return new MulticastSocket(port);
	}


	@Override
	public void setTimeToLive(MulticastSocket msock, int ttl)
		throws IOException
	{
		// The cast keeps only the low eight bits of ttl, so 300 is passed as 44.
		msock.setTTL((byte) ttl);
	}


	@Override
	public int getTimeToLive(MulticastSocket msock)
		throws IOException
	{
		return msock.getTTL();
	}


	@Override
	public void setPacketData(DatagramPacket dp, byte[] byteData, int offset, int length)
	{
		// The bytes are copied into a new array of exactly length bytes, so later changes to
		// byteData do not reach the packet, and the packet data starts at index 0.
		byte[] lclData = new byte[length];
		System.arraycopy(byteData, offset, lclData, 0, length);
		dp.setData(lclData);
		dp.setLength(length);
	}


	@Override
	public File createTempFile()
		throws EncodingException
	{
		// Names take the form ipw<hash><index>.tmp in the working directory: with a hash of 42,
		// the names tried are ipw420.tmp, ipw421.tmp and so on.
		int tid = Thread.currentThread().hashCode();
		File tf = new File("ipw" + tid + "0.tmp");
		int index = 1;
		while (tf.exists())
		{
			// Indices 0 through 9999 are tried; if all of those names exist, the search gives up
			// with code 285.
			if (index == 10000)
			{
				throw new EncodingException(285, "Could not create temporary file.");
			}
			tf = new File("ipw" + tid + "" + index + ".tmp");
			index++;
		}
		// The file is only named here, not created; the name did not exist when it was checked.
		return tf;
	}


	@Override
	public File createTempFileIn(String uri)
		throws EncodingException
	{
		int tid = Thread.currentThread().hashCode();
		// An empty prefix, which is returned for a missing or nonexistent directory, puts the file
		// in the working directory.
		uri = toTempDirPrefix(uri);
		File tf = new File(uri + "ipw" + tid + "0.tmp");
		int index = 1;
		while (tf.exists())
		{
			if (index == 10000)
			{
				throw new EncodingException(285, "Could not create temporary file.");
			}
			tf = new File(uri + "ipw" + tid + "" + index + ".tmp");
			index++;
		}
		return tf;
	}


	private String toTempDirPrefix(String diruri)
		throws EncodingException
	{
		// Check the format of the temp dir. 
		// If bad or if it doesn't exist then give a sane default
		// rather than throwing an error.
		if (diruri != null && diruri.length() > 0)
		{
			// A slash is appended so that the prefix can be joined directly to the file name: tmp
			// becomes tmp/.
			if (!diruri.endsWith("/"))
			{
				diruri += "/";
			}
			File df = new File(diruri);

			if (df.exists())
				return diruri;
		}
		return "";
	}


	@Override
	public String urlEncode(String s)
		throws IOException
	{

		// The one-argument encode uses the platform's default charset and turns spaces into +.
		return URLEncoder.encode(s);
	}


	@Override
	public String replaceAll(String oldString, String findString, String replaceString)
	{

		int findStringLength = findString.length();
		// An empty find string would match at every position, so the input is returned unchanged.
		if (findStringLength == 0)
		{
			return oldString;
		}

		StringBuffer newString = new StringBuffer();

		// Matching resumes after each replaced occurrence, so inserted text is never searched
		// again: replacing a with aa in aba gives aabaa. An empty input gives an empty result.
		for (int cursor = 0; cursor < oldString.length();)
		{
			int index = oldString.indexOf(findString, cursor);

			if (index == -1)
			{
				newString.append(oldString.substring(cursor));
				break;
			}
			else
			{
				newString.append(oldString.substring(cursor, index)).append(replaceString);
				cursor = index + findStringLength;
			}
		}

		return newString.toString();
	}

	/**
	 * Shared by all instances and only ever incremented; it is appended to a file name to name the
	 * copy that openRandomAccessFile reads from.
	 */
	static int tempFileCounter = 0;


	@Override
	public File[] listTempFiles()
	{
		// No temporary files are tracked, so the list is always empty.
		return new File[0];
	}


	@Override
	public RandomAccessFile openRandomAccessFile(String fname, long position)
		throws IOException
	{
		File f = new File(fname);

		// Position 0 means starting over: any existing file is deleted and an empty one is opened.
		if (position == 0)
		{
			if (f.exists())
			{
				f.delete();
			}
			return new RandomAccessFile(fname, "rw");
		}

		// For a later position, the existing file is moved aside and its first position bytes are
		// copied back under the original name, so everything past position is dropped.
		if (f.exists())
		{
			File tf = new File(fname + (tempFileCounter++));
			f.renameTo(tf); // now we copy the old to the new and stop when we hit the position

			FileInputStream fis = new FileInputStream(tf);
			FileOutputStream fos = new FileOutputStream(fname);

			byte[] bdata = new byte[4096];
			int bread = 0;
			long ct = 0;
			while ((bread = fis.read(bdata)) != -1)
			{
				// On the block that reaches position, only the part up to it is written: with ct
				// 4096, bread 4096 and position 5000, 904 bytes are written.
				boolean endcheck = (ct + bread) >= position;
				fos.write(bdata, 0, endcheck ? (int) (position - ct) : bread);

				if (endcheck)
				{
					break;
				}
				ct += bread;
			}
			fos.close();

			fis.close();
			tf.delete();
		}
		// If no file existed, or it was shorter than position, the seek still places the pointer
		// at position.
		RandomAccessFile raf = new RandomAccessFile(fname, "rw");
		raf.seek(position);
		return raf;
	}
}
