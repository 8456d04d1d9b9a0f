package SelneNor;

/** A duration (QBXML DURATIONTYPE, e.g. PT1H30M0S); "h:mm" is also taken and converted. */
class DurationField extends BaseColumn
{
  private String value = "";
  private String originalValue = "";

  DurationField(Object owner, int value, String fieldName, String tagName, int addUsage, int modUsage, int flags)
  {
    super(owner, fieldName, tagName, addUsage, modUsage, flags);
    if (value != 0)
      this.value = "PT" + value + "M";
    originalValue = this.value;
  }

  @Override
  String getValue()
  {
    return value;
  }

  /** Sets the duration: an ISO 8601 duration (PT..H..M..S) or hours:minutes. */
  void setDuration(String text) throws EncodingException
  {
    String t = text == null ? "" : text.trim();
    if (t.length() > 0 && !t.startsWith("P"))
    {
      int colon = t.indexOf(':');
      try
      {
        if (colon < 0)
          throw new NumberFormatException();
        int hours = Integer.parseInt(t.substring(0, colon));
        int minutes = Integer.parseInt(t.substring(colon + 1));
        t = "PT" + hours + "H" + minutes + "M0S";
      }
      catch (NumberFormatException e)
      {
        throw new QbException(110, "Invalid duration " + text + ": PTnHnMnS or h:mm expected.");
      }
    }
    else if (t.length() > 0 && !t.matches("P(\\d+D)?(T(\\d+H)?(\\d+M)?(\\d+(\\.\\d+)?S)?)?"))
      throw new QbException(110, "Invalid duration " + text + ": PTnHnMnS or h:mm expected.");
    value = t;
    setAssigned(true);
  }

  @Override
  void setFromXml(String text) throws EncodingException
  {
    value = text == null ? "" : text.trim();
  }

  @Override
  void load(XmlEscaper element) throws EncodingException
  {
    setFromXml(element.getText());
    originalValue = value;
    assigned = false;
    modified = false;
  }

  @Override
  boolean isModified()
  {
    return !value.equals(originalValue);
  }
}
