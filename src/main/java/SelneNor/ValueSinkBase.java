/*
 * Sink that receives named values by kind: general values, flag arrays, byte chunks, text, dates
 * and nulls.
 */
package SelneNor;

public abstract interface ValueSinkBase extends BaseSink
{
	public abstract void putNamedValue(String name, int type, String value);
	public abstract void putFlags(String name, int type, boolean[] flags);
	public abstract void putBytes(String name, byte[] value, boolean last);
	public abstract void putText(String name, int type, String value);
	public abstract void putDate(String name, int type, String value);
	public abstract void putNull(String name);
}
