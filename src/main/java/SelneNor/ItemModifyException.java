package SelneNor;

class ItemModifyException extends ConnectorException {
    public ItemModifyException() {
        super("rsb:item", "This item cannot be modified.");
    }
}
