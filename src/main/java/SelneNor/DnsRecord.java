package SelneNor;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * A resource record of a DNS response: owner name, type, TTL, its data (raw and split into
 * fields, one of which is selected with setField), and the section it came in.
 */
class DnsRecord
{
  private final String name;
  private final int type;
  private final int ttl;
  private final byte[] data;
  private final int section;
  private final Vector fields;
  private int field = 0;

  DnsRecord(String name, int type, int ttl, byte[] data, Vector fields, int section)
  {
    this.name = name;
    this.type = type;
    this.ttl = ttl;
    this.data = data;
    this.fields = fields;
    this.section = section;
  }

  public String getName()
  {
    return name;
  }

  /** The record's type (1 for A, 15 for MX, ...). */
  public int getRecordClass()
  {
    return type;
  }

  public int getTtl()
  {
    return ttl;
  }

  /** Selects the field that getValue and getFieldValue give. */
  public void setField(int index) throws EncodingException
  {
    if (index < 0 || index >= fields.size())
      throw new EncodingException(202, "Field index out of range: " + index + " (" + fields.size() + " fields).");
    field = index;
  }

  public int getFieldCount()
  {
    return fields.size();
  }

  public String getValue()
  {
    return fields.size() == 0 ? "" : (String) fields.elementAt(field);
  }

  public byte[] getFieldValue()
  {
    try
    {
      return getValue().getBytes("UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      throw new EncodingException(e);
    }
  }

  /** The record's data as it came. */
  public byte[] getRecordData()
  {
    return data.clone();
  }

  public int getLength()
  {
    return data.length;
  }

  /** The record as text: name, TTL, type and all its fields. */
  public String getText()
  {
    StringBuffer sb = new StringBuffer(name).append(' ').append(ttl).append(' ').append(NativeResolver.typeName(type));
    for (int i = 0; i < fields.size(); i++)
      sb.append(' ').append(fields.elementAt(i));
    return sb.toString();
  }

  /** The section: 0 answer, 1 authority (name servers), 2 additional records. */
  public int getFlags()
  {
    return section;
  }
}
