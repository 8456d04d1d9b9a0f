/*
 * Row sink extended with callbacks for named values, lines, items, descriptions, records, ranges
 * and raw blocks, plus onComplete.
 */
package SelneNor;

public abstract interface TransactionCallback
	extends RowSink
{
	public abstract void onNamedValue(String name, int code, String value);
	public abstract void onLine(int code, String text);
	public abstract void onItem(int code, String text);
	public abstract void onComplete();
	public abstract void onDescription(int code, String text);
	public abstract void onRecord(String first, String second, String third, String fourth, int firstValue, int secondValue, int thirdValue, String extra, int[] values);
	public abstract void onRange(String name, int start, int end, String text);
	public abstract void onBlock(int code, byte[] data, int offset, int length, String name, String text, int flags);
}
