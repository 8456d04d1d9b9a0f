/*
 * Holds an array of ItemLine in a public field and has no behavior of its own.
 */
package SelneNor;

class LineItemHolder {
    public ItemLine[] items;

    LineItemHolder() {
    }
}
