/*
 * Callback interface for transfer events: start, data chunks with a cancel flag, status and
 * finish.
 */
package SelneNor;

public interface TransferListener {
	void onEvent(int event, String info);

	void onData(byte[] data, String mime, String filename, String info, boolean[] cancel);

	void onStart(String info);

	void onFinish(String info);

	void onStatus(int systemStatus, String info);
}
