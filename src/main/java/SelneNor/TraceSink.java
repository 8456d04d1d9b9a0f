/*
 * Declares callbacks for recording a trace: entering and leaving named scopes, and recording
 * parameters, notes, coded messages, lists, warnings, errors, status, pairs, details and values.
 * The interface holds no state, and where the records go is left to each implementation.
 */
package SelneNor;

public abstract interface TraceSink
{
	public abstract void enterScope(String scope);

	public abstract void exitScope(String scope);

	public abstract void recordParameter(String name, String value, String detail, boolean flag);

	public abstract void recordNote(String note);

	public abstract void recordCode(int code, String message);

	public abstract void recordList(String name, String[] values);

	public abstract void recordWarning(String message);

	public abstract void recordError(String message);

	public abstract void recordStatus(String status);

	public abstract void recordPair(String name, String value);

	public abstract void recordDetail(String name, String value, String detail, boolean flag);

	public abstract void recordValue(String name, String value);
}
