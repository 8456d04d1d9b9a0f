/*
 * OutputStream that gathers every written byte in memory and acts on them only in close. The
 * second constructor marks the stream as file-backed. close then writes the whole buffer in one
 * call to fileName through the file.service store taken from the request context.
 */
package SelneNor;

import java.io.IOException;
import java.io.OutputStream;

class FileOutputBuffer extends OutputStream {
	private ByteArrayBuilder buffer = null;
	private int mode = 0;
	private String prefix = "";
	private String suffix = null;
	private String name = null;
	private boolean inMemory = true;
	private RequestContext context = null;
	private String fileName = null;

	public FileOutputBuffer(String name, int mode, String prefix, String suffix) {
		this.buffer = new ByteArrayBuilder();
		this.mode = mode;
		this.suffix = suffix;
		this.name = name;
		this.prefix = prefix;
	}

	/**
	 * The context must be non-null whenever fileName is set at close time, because close looks up
	 * the file service from it.
	 */
	public FileOutputBuffer(String fileName, RequestContext context) {
		this.inMemory = false;
		this.buffer = new ByteArrayBuilder();
		this.context = context;
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public String getName() {
		return name;
	}

	public boolean isInMemory() {
		return inMemory;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void close() throws IOException {
		byte[] bytes = buffer.toByteArray();
		if (inMemory) {
			if (name != null) {
			}
		} else {
			if (fileName != null) {
				FileStore fs = (FileStore)context.getService("file.service");
				try {
					// Each close opens the file anew with mode "wf" and writes the whole buffer
					// from offset 0.
					OutputStream out = fs.openOutput(fileName, "wf", true);
					out.write(bytes, 0, bytes.length);
					out.close();
				} catch (QbException3 abe) {
					throw new IOException(abe.getMessage());
				}
			}
		}
	}

	@Override
	public void write(byte[] buff) throws IOException {
		buffer.appendBytes(buff);
	}

	@Override
	public void write(int b) {
		buffer.appendByte(b);
	}
}
