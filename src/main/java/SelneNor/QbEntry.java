package SelneNor;

/** Marks a component that owns a QuickBooks object (the object keeps it as its owner). */
public interface QbEntry
{
}
