/*
 * Callbacks for item changes, received data with a cancel array the callee can write into,
 * messages, warnings and indexed changes.
 */
package SelneNor;

public interface ConnectionListener {
	void onItemChanged(int ordinal, String details);
	void onDataReceived(byte[] data, String type, String mimeType, String name, boolean[] cancel);
	void onMessage(String message);
	void onWarning(String warning);
	void onIndexedChange(int code, String message);
}
