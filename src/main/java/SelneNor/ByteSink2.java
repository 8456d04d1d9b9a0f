package SelneNor;

import java.io.IOException;

interface ByteSink2 {
	void setBuffered(boolean buffered);
	
	void write(byte[] data, int offset, int length) throws IOException;
	
	void write(int data) throws IOException;
	
	void flush() throws IOException;	
	
  void close() throws IOException;

  void writeString(String text) throws IOException;
  
  boolean sendCommand(String text) throws IOException;

  void reset() throws IOException;
  
  boolean isReady();
}
