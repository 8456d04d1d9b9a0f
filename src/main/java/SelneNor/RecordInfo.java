/*
 * A plain mutable record that only holds public fields and has no behaviour, so callers read and
 * write every field directly and each field starts at zero, false or null.
 */
package SelneNor;

import java.util.Date;

class RecordInfo
{
  public long timestamp;
  public short type;
  public String label;
  public String description;
  public String code;
  public RecordState status;
  public int size;
  public Date modifiedDate;
  public RecordValue primaryValue;
  public RecordValue secondaryValue;
  public long sequence;
  public RecordMetadata meta;
  public ColumnSettings owner;
  public StringValueList[] items;
  public String name;
}
