/*
 * Exposes a value together with whether one is present.
 */
package SelneNor;

interface ValueSource2 {
    public boolean hasValue();
    public Object getValue();
}
