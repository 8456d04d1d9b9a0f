package SelneNor;

/**
 * Base of ReportBase, the report class of the report group; it holds no state of its own and
 * no operation derives from it.
 */
public class ReportGroupBase
{
}
