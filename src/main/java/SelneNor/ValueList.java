/*
 * A field whose values are a list of ExpenseLineRet entries, created on the first add, with one
 * entry per added qualifier.
 */
package SelneNor;

import java.util.Vector;

class ValueList extends BaseField {

	ValueList(Object pk, String name, String target, String schema, String fkey, int type,
			int offset, int size) {
		super(pk, name, target, schema, fkey, type, offset, size);
	}

	@Override
	public void addValue(String qualifier) {
		if (values == null)
			values = new Vector();
		values.add(new ExpenseLineRet(qualifier));

	}
	
	public ExpenseLineRet getValue(int number) {
		if (values == null)
			return null;
		// An index out of range gives null, not an exception: with 3 values, getValue(3) and
		// getValue(-1) both return null.
		if ((number < 0 || number >= values.size()))
			return null;
		return (ExpenseLineRet) values.get(number);
	}
}
