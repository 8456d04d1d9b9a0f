package SelneNor;

/**
 * A read or a change of a named property of a QuickBooks object through its configuration
 * ("Name" reads, "Name=Value" writes); a name may end with an index, "Name[2]" or "Name(2)".
 */
public class PropertyRequest
{
  private final String name;
  private final int index;
  private final String value;
  private final boolean get;

  public PropertyRequest(String name, String value, boolean get)
  {
    String n = name == null ? "" : name.trim();
    int idx = -1;
    int open = n.indexOf('[') >= 0 ? n.indexOf('[') : n.indexOf('(');
    if (open > 0 && (n.endsWith("]") || n.endsWith(")")))
    {
      try
      {
        idx = Integer.parseInt(n.substring(open + 1, n.length() - 1).trim());
        n = n.substring(0, open);
      }
      catch (NumberFormatException e)
      {
        idx = -1;
      }
    }
    this.name = n;
    this.index = idx;
    this.value = value == null ? "" : value;
    this.get = get;
  }

  /** A configuration setting: "Name" is a read, "Name=Value" a change. */
  public PropertyRequest(String setting)
  {
    this(nameOf(setting), valueOf(setting), setting == null || setting.indexOf('=') < 0);
  }

  private static String nameOf(String setting)
  {
    if (setting == null)
      return "";
    int eq = setting.indexOf('=');
    return eq < 0 ? setting : setting.substring(0, eq);
  }

  private static String valueOf(String setting)
  {
    if (setting == null || setting.indexOf('=') < 0)
      return "";
    return QbxmlComponent.unquote(setting.substring(setting.indexOf('=') + 1).trim());
  }

  /** Parses a configuration setting: "Name" is a read, "Name=Value" a change. */
  public static PropertyRequest parse(String setting)
  {
    return new PropertyRequest(setting);
  }

  public String getName()
  {
    return name;
  }

  /** Whether the property is the named one (case ignored). */
  public boolean matches(String propertyName)
  {
    return name.equalsIgnoreCase(propertyName);
  }

  public boolean hasName(String propertyName) { return matches(propertyName); }
  public boolean nameEquals(String propertyName) { return matches(propertyName); }

  /** Whether the property is read (else it is set). */
  public boolean isGet()
  {
    return get;
  }

  public boolean isRead() { return isGet(); }
  public boolean isQuery() { return isGet(); }
  public boolean isAggregate() { return isGet(); }

  /** The index given with the name, 0 when none. */
  public int getIndex()
  {
    return index < 0 ? 0 : index;
  }

  public boolean hasIndex()
  {
    return index >= 0;
  }

  public String getValue()
  {
    return value;
  }

  public String getText() { return getValue(); }

  public int getIntValue() throws EncodingException
  {
    try
    {
      return Integer.parseInt(value.trim());
    }
    catch (NumberFormatException e)
    {
      throw new QbException(105, "Invalid integer " + value + " for " + name);
    }
  }

  public boolean getBooleanValue() throws EncodingException
  {
    String v = value.trim();
    if (v.equalsIgnoreCase("true") || v.equals("1"))
      return true;
    if (v.equalsIgnoreCase("false") || v.equals("0") || v.length() == 0)
      return false;
    throw new QbException(107, "Invalid boolean value " + value + " for " + name);
  }
}
