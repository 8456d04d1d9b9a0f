/*
 * Fixes the type code passed to TypeCodeHolder and adds no behavior of its own.
 */
package SelneNor;

class DerTaggedValue extends TypeCodeHolder {
    protected DerTaggedValue() {
        super((byte) -46);
    }
}
