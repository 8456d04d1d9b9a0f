package SelneNor;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Holds the settings of one event. Strings start empty, the event starts enabled, and the event
 * type starts at 0.
 */
public class EventConfig implements Cloneable
{
  public EventConfig()
  {
    eventType = 0;
    enabled   = true;
  }

  /// <summary>
  /// The user-requested enabled state for the event.
  /// </summary>
  public void setEnabled(boolean _enabled) throws EncodingException
  {
    enabled = _enabled;
  }

  /// <summary>
  /// The name of the event
  /// </summary>
  public void setName(String _name) throws EncodingException
  {
    name = _name;
  }

  /// <summary>
  /// The description of the event
  /// </summary>
  public void setDescription(String _dscr) throws EncodingException
  {
    description = _dscr;
  }

  /// <summary>
  /// The type of the event.
  /// </summary>
  public void setType(String _type) throws EncodingException
  {
    type = _type;
  }

  /// <summary>
  /// The format of the event.
  /// </summary>
  public void setFormat(String _fmt) throws EncodingException
  {
    format = _fmt;
  }

  /// <summary>
  /// The default value of the event.
  /// </summary>
  public void setDefaultValue(String _def) throws EncodingException
  {
    defaultValue = _def;
  }

  /// <summary>
  /// The choices of the event.
  /// </summary>
  public void setChoices(String _choices) throws EncodingException
  {
    choices = _choices;
  }

  /// <summary>
  /// A comma-separated list of key=value attribute pairs.
  /// </summary>
  public void setAttributes(String _atts) throws EncodingException
  {
    attributes = _atts;
  }

  /// <summary>
  /// A help string explaining how to use the event.
  /// </summary>
  public void setHint(String _hint) throws EncodingException
  {
    hint = _hint;
  }

  /// <summary>
  /// A help string explaining the content/format of the value.
  /// </summary>
  public void setExample(String _example) throws EncodingException
  {
    example = _example;
  }

  /// <summary>
  /// A numeric value identifying the type of the event, from 0 to 4.
  /// </summary>
  public void setEventType(int et) throws EncodingException
  {
    // Only 0 through 4 are accepted. Anything else raises error 222 and keeps the previous value.
    if (et >= 0 && et < 5)
    {
      eventType = et;
    }
    else
      throw new EncodingException(222, "Invalid EventType enumeration.");
  }

  /////////////////////////////////////////////////////////////////////////////////////////

  public boolean isEnabled() throws EncodingException
  {
    return enabled;
  }

  public String getName() throws EncodingException
  {
    return name;
  }

  public String getDescription() throws EncodingException
  {
    return description;
  }

  public String getType() throws EncodingException
  {
    return type;
  }

  public String getFormat() throws EncodingException
  {
    return format;
  }

  public String getDefaultValue() throws EncodingException
  {
    return defaultValue;
  }

  public String getChoices() throws EncodingException
  {
    return choices;
  }

  public String getAttributes() throws EncodingException
  {
    return attributes;
  }

  public String getHint() throws EncodingException
  {
    return hint;
  }

  public String getExample() throws EncodingException
  {
    return example;
  }

  public int getEventType() throws EncodingException
  {
    return eventType;
  }

  /////////////////////////////////////////////////////////////////////////////////////////

  public void parseAttributes() throws EncodingException
  {
    // Both lists are rebuilt on each call and stay null until this method first runs. Entry i of
    // names pairs with entry i of values.
    names  = new Vector();
    values = new Vector();

    // Consecutive commas yield no token, so empty entries are dropped.
    StringTokenizer st = new StringTokenizer(attributes, ",", false);
    while (st.hasMoreTokens())
    {
      String s = st.nextToken();
      // The split is at the first '=', so a value may itself contain '='. For example, "a=1, b ,
      // c=x=y" gives names a, b, c and values "1", "", "x=y".
      int pos = s.indexOf("=");
      if (pos == -1)
      {
        names.add(s.trim());
        values.add("");
      }
      else
      {
        names.add(StringUtils2.substring(s, 0, pos).trim());
        values.add(StringUtils2.substring(s, pos+1).trim());
      }
    }
  }

  /////////////////////////////////////////////////////////////////////////////////////////

  @Override
  public Object clone() throws java.lang.CloneNotSupportedException
  {
    // Object.clone copies field references, so the clone shares the names and values vectors with
    // this instance.
    return super.clone();
  }

  /////////////////////////////////////////////////////////////////////////////////////////

  private String name        = "";
  private String description = "";
  private String type        = "";
  private String format      = "";
  private String defaultValue = "";
  private String choices      = "";
  private String attributes   = "";
  private String hint         = "";
  private String example      = "";

  private int     eventType = 0;
  private boolean enabled   = true;
  public  Vector  names;
  public  Vector  values;

}
