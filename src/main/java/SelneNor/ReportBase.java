/*
 * Adds nothing to ReportGroupBase. It only makes that type available under this name.
 */
package SelneNor;

public class ReportBase extends ReportGroupBase {
}
