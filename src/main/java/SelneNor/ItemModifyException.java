/*
 * Fixed error with code "rsb:item" telling that an item cannot be modified.
 */
package SelneNor;

class ItemModifyException extends QbException3 {
    public ItemModifyException() {
        super("rsb:item", "This item cannot be modified.");
    }
}
