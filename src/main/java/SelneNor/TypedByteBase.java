/*
 * Base class whose only constructor is protected and passes type code 1 to TypeCodeHolder.
 */
package SelneNor;

class TypedByteBase extends TypeCodeHolder {
	protected TypedByteBase() {
		super((byte) 1);
	}
}
