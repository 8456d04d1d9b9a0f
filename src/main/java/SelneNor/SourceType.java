package SelneNor;

/**
 * Where the columns of a table are read from (MetadataUtils.resolveColumnSource): the info
 * block of the table's own schema script, the sys_tablecolumns script, or the data the
 * source returns.
 */
public enum SourceType {
  FROM_SCRIPTINFO,
  FROM_COLUMNS,
  FROM_DATA
}
