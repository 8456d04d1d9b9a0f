package SelneNor;

/** The purchase order component, owner of a PurchaseOrderRecord. */
public interface QbSessionApi extends QbEntry
{
}
