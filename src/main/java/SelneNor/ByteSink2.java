package SelneNor;

import java.io.IOException;

interface ByteSink2 {
	void setFlushOnWrite(boolean buffered);
	
	void write(byte[] data, int offset, int length) throws IOException;
	
	void write(int data) throws IOException;
	
	void flush() throws IOException;	
	
  void close() throws IOException;

  void writeString(String text) throws IOException;
  
  boolean containsString(String text) throws IOException;

  void reset() throws IOException;
  
  boolean markSupported();

  /** Ends the output without closing what lies beneath. */
  void finish() throws IOException;

  default void writeByte(byte b) throws IOException {
    write(b & 0xff);
  }
}
