/*
 * Callback interface for a result producer. Implementers receive errors, warnings, records,
 * status, info, binary and text payloads, codes and column data through separate methods. Nothing
 * here fixes the order of those calls.
 */
package SelneNor;

public abstract interface ResultHandler {
	public abstract void onError(String errorId, int errorCode,
			String errorDescription);

	public abstract void onRecord(String targetId, String columnResult,
			boolean recordComplete, long fail_count, String tag);

	public abstract void onStatus(int resultEOF);

	public abstract void onWarning(int warningCode, String warningDescription);

	public abstract void onInfo(int cost, String tag);

	public abstract void onBinary(byte[] encodedFields, String bulk,
			String tag, String targetID, boolean[] fields);

	public abstract void onText(String template);

	public abstract void onCode(int code);

	public abstract void onData(int column, long hasData, int lastPos,
			byte[] bytesValue);
}
