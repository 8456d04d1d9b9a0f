package SelneNor;

import java.io.IOException;

/**
 * Combines field, line and tag writes, raw byte writes, file creation and an answer status in one
 * contract. seek takes text while getPosition returns an int, so a position has to be converted
 * before it can be passed back.
 */
public interface ReadWriteChannel {
        
    /**
	 * Writes a field value.
	 */
	public void writeField(String name, String text);
	
	/**
	 * Writes a line.
	 */
	public void writeLine(String name, String text);	

	/**
	 * Flushes buffered output.
	 */
	public void flush();	
	
	/**
	 * Writes a tagged value.
	 */
	public void writeTag(int type, String text);	
	
	/**
	 * Determines whether the channel is open.
	 */
	public boolean isOpen();
	
	/**
	 * Sets the mode.
	 */
	public void setMode(int mode);
	
	/**
	 * Returns the current position in the stream.
	 */
	public int getPosition();
	
    /**
     * Seeks to the given position.
     */
    public void seek(String text);	
	
	/**
	 * Opens a file to write to.
	 */
	public void openFile(String path) throws IOException;
	
	/**
	 * Creates a file to write to.
	 */
	public void createFile(String path) throws IOException;	
	
	/**
	 * Writes directly to the underlying stream.
	 */
	public void writeBytes(byte[] buffer, int offset, int length) throws IOException;	
	
	
	/**
	 * Sets the automatically flush value to the specified boolean
	 */
	public void setAutoFlush(boolean bool);	
	
    /**
     * gets the name this current stream or text
     */	
	public String getName();

	/**
	 * Sets the status code of the answer.
	 */
	public void setStatus(int status);

	/**
	 * Sets the status code of the answer and its message.
	 */
	public void setStatus(int status, String message);

	/**
	 * The status code of the answer.
	 */
	public int getStatus();

}
