package SelneNor;

/**
 * the interface for event sink.
 */

public interface EventSink {
	/**
	 * a string event
	 */
	void onEvent(String type, int code, String status);

	/**
	 * a count
	 */
	void onCount(int value);

	/**
	 * an entry
	 */
	void onEntry(int out, String name);

	/**
	 * a pair of entry name, value
	 */
	void onPair(String name, String value);

	/**
	 * a slot of name, value , type
	 */
	void onSlot(int flag,String entry,int type);

	/**
	 * an error
	 */

	void onError(int flag, String mes);

	/**
	 * data blob
	 */

	void onBlob(byte[] data, String key, String line, String style, boolean[] config);

	/**
	 * a string
	 */

	void onText(String line);

	/**
	 * a flag
	 */
	void onFlag(int issue);

	/**
	 * a data record
	 */

	void onRecord(int output,long offset, int flags, byte[] def, boolean digit);
}
