package SelneNor;

/**
 * cancel is an array, so the implementation can set a flag that the caller then sees.
 */
public interface Sink {
	
	/**
	 * Writes a single char at index position.
	 */
	void writeAt(int index, String ch);
	
	/**
	 * Writes a set of bytes to this sink.
	 */
	void writeBytes(byte[] data, String format, String encoding, String encryption, boolean[] cancel);
	
	/**
	 * Write data to this sink.
	 */
	void write(String token);
	
	/**
	 * Writes an entire line.
	 */
	void writeLine(String data);

	/**
	 * Writes a string at the specified index.
	 */
	void insertAt(int offset, String data);
}
