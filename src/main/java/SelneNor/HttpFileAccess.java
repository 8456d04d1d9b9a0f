/*
 * Gives read-only file access over HTTP. openInput downloads a whole resource into memory and
 * returns it as a stream, getEtag returns the path part of a URI, and every other file operation
 * throws IOException, either directly or by delegating to a method that does. The instance passes
 * itself to its HttpTransfer as both constructor arguments, and writeBytes collects bytes into
 * responseBuffer while a download is in progress.
 */
package SelneNor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

class HttpFileAccess implements FileOperations, FileSystemAccess, DataSink {
	private HttpTransfer httpClient;
	/**
	 * Non-null only during openInput, so writeBytes ignores data at other times. Because it is an
	 * instance field, openInput calls on one instance must not overlap.
	 */
	private ByteArrayOutputStream responseBuffer;

	@Override
	public void createDirectory(String dir) throws IOException {
		throw new IOException("createDir() not supported for HTTP access");
	}

	@Override
	public void removeFile(String fileName) throws IOException {
		throw new IOException("delete() not supported for HTTP access");
	}

	@Override
	public String getEtag(String dir) throws IOException {
		// URI.create throws IllegalArgumentException for a malformed string; no network request is
		// made.
		URI uri = URI.create(dir);
		return uri.getPath();
	}

	@Override
	public long getSize(String dir) throws IOException {
		throw new IOException("getLastModified() not supported for HTTP access");
	}

	@Override
	public void move(String dir, String newDir) throws IOException {
		throw new IOException("move() not supported for HTTP access");
	}

	@Override
	public void copyFile(String dir, String newFile, String overwrite) throws IOException, QbException3 {
		throw new IOException("copy() not supported for HTTP access");
	}

	@Override
	public InputStream openInput(String fileName, String filter, boolean skipDuplicates) throws IOException {
		InputStream stream = null;
		try {
			// A fresh client is built on each call, so no transfer state carries over between
			// downloads.
			httpClient = new HttpTransfer(this, this);
			httpClient.setConfig("useragent=Connector Client");
			httpClient.setTransferMode(1);
			responseBuffer = new ByteArrayOutputStream();
			httpClient.get(fileName);
			// The response is fully buffered before the caller gets the stream, so a large
			// resource costs its full size in heap.
			stream = new ByteArrayInputStream(responseBuffer.toByteArray());
			responseBuffer.close();
			// Reset to null so that later writeBytes calls are dropped.
			responseBuffer = null;
		} catch (EncodingException content) {
			// An EncodingException reaches callers as an IOException with the same message.
			throw new IOException(content.getMessage());
		}
		return stream;
	}

	@Override
	public OutputStream openOutput(String dir, String file, boolean overwrite) throws IOException {
		throw new IOException("openWrite() not supported for HTTP access");
	}

	@Override
	public void onStart(String operationInfo) {}

	@Override
	public void onData(byte[] data, String mimeType, String encoding, String taskInfo, boolean[] cancel) {
		// Sets the cancel flag on every data callback; content is gathered by writeBytes, not
		// here.
		cancel[0] = true;
	}

	/**
	 * This callback and the write callbacks below it, except writeBytes, do nothing in this class.
	 */
	@Override
	public void writeIntString(int value, String debugInfo) {}

	@Override
	public void writeStringIntString(String a1, int b, String c2) {}

	@Override
	public void writeIntStringB(int networkId, String otype) {}

	@Override
	public void writeInt(int value) {}

	@Override
	public void writeIntStringC(int c1, String c2) {}

	@Override
	public void writeStringPair(String str1, String str2) {}

	@Override
	public void writeBooleans(String a, boolean[] b) {}

	@Override
	public void writeFields(String a, String b, String c, String d, String e, boolean f) {}

	@Override
	public void writeIntB(int value) {}

	@Override
	public void writeStringIntStringB(String s1, int i1, String s2) {}

	@Override
	public void writeBytes(int length, long start, int reserved, byte[] fileData) {
		// Appends the whole fileData array; length, start and reserved are not consulted.
		if (responseBuffer != null) {
			try {
				responseBuffer.write(fileData);
			} catch (IOException ex) {}
		}
	}

	@Override
	public void moveFile(String fileName, String otherFile, String filter) throws IOException, QbException3 {
		// The two-argument forms delegate to the single-argument methods above, which throw, so
		// they fail in the same way.
		move(fileName, otherFile);
	}

	@Override
	public void deleteFile(String fileName, String childName) throws IOException, QbException3 {
		removeFile(fileName);
	}

	@Override
	public void createDir2(String fileName, String childName) throws IOException, QbException3 {
		createDirectory(fileName);
	}

	@Override
	public FileEntry[] listDir2(String fileName, String childName, String filter) throws IOException, QbException3 {
		throw new IOException("listDir() not supported for HTTP access");
	}

	@Override
	public boolean fileExists(String fileName, String childName) throws IOException, QbException3 {
		throw new IOException("exists() not supported for HTTP access");
	}

	@Override
	public String getFileOrDirName(String fileName, String childName) throws IOException, QbException3 {
		throw new IOException("fileordir() not supported for HTTP access");
	}

	@Override
	public String getParentDirName2(String dirName) throws IOException, QbException3 {
		throw new IOException("getParentDirName() not supported for HTTP access");
	}
}
