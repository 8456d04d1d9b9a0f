/*
 * A TypeCodeHolder with a fixed type byte that carries a public Object array, optionally
 * preallocated to a given size.
 */
package SelneNor;

class ObjectArrayHolder extends TypeCodeHolder {
	public Object[] values;

	protected ObjectArrayHolder() {
		super((byte) 209);
	}

	protected ObjectArrayHolder(short size) {
		this();
		this.values = new Object[size];
	}
}
