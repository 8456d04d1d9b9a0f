/*
 * Iterator-like source: hasNext tells whether a value remains, and next returns it as an Object.
 */
package SelneNor;

interface ValueSource {
    public boolean hasNext();
    public Object next();
}
