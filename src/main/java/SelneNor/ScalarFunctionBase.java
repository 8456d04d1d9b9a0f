package SelneNor;

/** Marks a QuickBooks component that owns a QuickBooks object. */
public interface ScalarFunctionBase
{
}
