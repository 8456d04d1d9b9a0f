/*
 * Callbacks a server uses to report lines, named lines, items, descriptions, records, ranges, raw
 * blocks, its start, byte payloads and status.
 */
package SelneNor;

public abstract interface ServerEventListener
{
	public abstract void notifyLine(int code, String text);
	public abstract void notifyNamedLine(String name, int code, String text);
	public abstract void notifyItem(int code, String text);
	public abstract void notifyDescription(int code, String text);
	public abstract void notifyRecord(String first, String second, String third, String fourth, int firstValue, int secondValue, int thirdValue, String extra, int[] values);
	public abstract void notifyRange(String name, int start, int end, String text);
	public abstract void notifyBlock(int code, byte[] data, int offset, int length, String name, String text, int flags);
	public abstract void notifyStart();
	/**
	 * The cancel array lets the implementation set a value that the caller reads after the call
	 * returns.
	 */
	public abstract void notifyBytes(byte[] data, String name, String type, String text, boolean[] cancel);
	public abstract void notifyStatus(String message);
}
