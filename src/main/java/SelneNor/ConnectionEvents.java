/*
 * Callbacks a connection uses to report lines, byte payloads, status, messages and items. The
 * boolean[] in notifyBytes lets the implementation hand a value back to the caller.
 */
package SelneNor;

public abstract interface ConnectionEvents
{
	public abstract void notifyLine(int code, String text);
	public abstract void notifyBytes(byte[] data, String name, String type, String text, boolean[] cancel);
	public abstract void notifyStatus(String message);
	public abstract void notifyMessage(String message);
	public abstract void notifyItem(int code, String text);
}
