/*
 * Declares no members, so it behaves exactly as AlphanumericFormatter.
 */
package SelneNor;

public class DataSourceSettings extends AlphanumericFormatter
{ }
