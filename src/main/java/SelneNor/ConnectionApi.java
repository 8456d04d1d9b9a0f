package SelneNor;

/** The vendor credit component, owner of a VendorCreditRecord. */
public interface ConnectionApi extends QbEntry
{
}
