package SelneNor;

/**
 * A field of a QuickBooks object: its property name, its QBXML element, its usage in Add and
 * Mod requests (0 required, 1 optional, 2 left out, 3 decided by the owner), the QBXML versions
 * that know it, and its value as read from a reply or set for a request.
 */
public abstract class QbField
{
  public static final int REQUIRED = 0;
  public static final int OPTIONAL = 1;
  public static final int EXCLUDED = 2;
  public static final int OWNER_DECIDES = 3;

  protected Object owner;
  protected String fieldName = "";
  protected String tagName = "";
  protected int addUsage = OPTIONAL;
  protected int modUsage = OPTIONAL;
  /** The third usage number: 0 marks a field QuickBooks only returns. */
  protected int flags = 2;
  protected String minVersion = "";
  protected String maxVersion = "";
  protected String altVersion = "";
  protected boolean included = true;
  protected boolean assigned = false;
  protected boolean restricted = false;
  protected boolean optional = false;
  /** Set by {@link #setValueModified(String)} and by loading: the value differs from the one read. */
  protected boolean modified = false;

  QbField()
  {
  }

  QbField(Object owner, String fieldName, String tagName, int addUsage, int modUsage, int flags)
  {
    this.owner = owner;
    this.fieldName = fieldName == null ? "" : fieldName;
    this.tagName = tagName == null ? "" : tagName;
    this.addUsage = addUsage;
    this.modUsage = modUsage;
    this.flags = flags;
  }

  // ---------------------------------------------------------------- value

  /** The value as text ("" when unset). */
  abstract String valueText();

  /** Takes a value read from a reply. */
  void setFromXml(String text) throws EncodingException
  {
  }

  /** Takes the element read from a reply; simple fields take its text. */
  void load(XmlEscaper element) throws EncodingException
  {
    setFromXml(element.getText());
    modified = false;
  }

  boolean isSet()
  {
    return valueText().length() > 0;
  }

  boolean hasValue()
  {
    return isSet();
  }

  boolean isModified()
  {
    return modified;
  }

  void setModified(boolean modified)
  {
    this.modified = modified;
  }

  void setAssigned(boolean assigned)
  {
    this.assigned = assigned;
    if (assigned)
      modified = true;
  }

  boolean isAssigned()
  {
    return assigned;
  }

  // ---------------------------------------------------------------- XML

  /** The element for a request ("" when the field is not set). */
  String toXml() throws EncodingException
  {
    validate(valueText());
    return getPrefix() + getAutoApplyXml();
  }

  /** The element of the value. */
  String getAutoApplyXml() throws EncodingException
  {
    if (!isSet())
      return "";
    return "<" + tagName + ">" + XmlEscaper.escape(valueText()) + "</" + tagName + ">";
  }

  /** Written before the element. */
  String getPrefix()
  {
    return "";
  }

  /** Checks a value before it is written. */
  void validate(String value) throws EncodingException
  {
  }

  /** The element for the request mode (0 Add, 1 Mod), "" when the field is left out of it. */
  String format(int mode) throws EncodingException
  {
    return lengthOf(mode) == EXCLUDED ? "" : toXml();
  }

  /** The usage of the field in a request mode: 0 Add, 1 Mod. */
  int lengthOf(int mode)
  {
    return mode == 0 ? addUsage : modUsage;
  }

  /** A field that decides itself whether it is written (no required-field check). */
  boolean isOptional()
  {
    return optional;
  }

  void setOptional(boolean optional)
  {
    this.optional = optional;
  }

  /** Whether an integer value stands for "unset". */
  boolean isNullValue(int value)
  {
    return false;
  }

  // ---------------------------------------------------------------- names

  String getTagName()
  {
    return tagName;
  }

  void setElementName(String tagName)
  {
    this.tagName = tagName;
  }

  String getFieldName()
  {
    return fieldName;
  }

  void setFieldName(String fieldName)
  {
    this.fieldName = fieldName;
  }

  Object getOwner()
  {
    return owner;
  }

  void setOwner(Object owner)
  {
    this.owner = owner;
  }

  // ---------------------------------------------------------------- versions

  void setMinVersion(String version)
  {
    minVersion = version == null ? "" : version;
  }

  void setMaxVersion(String version)
  {
    maxVersion = version == null ? "" : version;
  }

  /** Another version from which the field is also known (e.g. "6.0" besides "CA2.0"). */
  void setAlternateVersion(String version)
  {
    altVersion = version == null ? "" : version;
  }

  void setVersion(String version) { setMinVersion(version); }
  void setDefault(String version) { setMinVersion(version); }
  void setRequiredVersion(String version) { setMinVersion(version); }

  /** Whether the field exists in a QBXML version. */
  boolean isSupported(String version)
  {
    boolean byMin = QbxmlComponent.isVersionAtLeast(version, minVersion)
        || (altVersion.length() > 0 && QbxmlComponent.isVersionAtLeast(version, altVersion));
    if (!byMin)
      return false;
    if (maxVersion.length() > 0)
    {
      String country = QbxmlComponent.versionCountry(maxVersion);
      if (country.length() > 0 && !country.equals(QbxmlComponent.versionCountry(version)))
        return true;
      return QbxmlComponent.versionNumber(version) <= QbxmlComponent.versionNumber(maxVersion);
    }
    return true;
  }

  /** The object whose QBXML version applies to this field. */
  QbxmlComponent getVersionInfo()
  {
    return owner instanceof QbxmlComponent ? (QbxmlComponent)owner : new QbxmlComponent();
  }

  /** Whether string lengths are checked: EnforceMaxLength of the owner, true by default. */
  boolean isLengthEnforced()
  {
    if (owner instanceof QbxmlComponent)
    {
      String v = ((QbxmlComponent)owner).settings.get("EnforceMaxLength");
      return v == null || !v.equalsIgnoreCase("false");
    }
    return true;
  }

  // ---------------------------------------------------------------- request options

  void setIncluded(boolean included)
  {
    this.included = included;
  }

  boolean isIncluded()
  {
    return included;
  }

  /** The field is written only when it was set explicitly, never from a value read back. */
  void restrict()
  {
    restricted = true;
  }

  boolean isRestricted()
  {
    return restricted;
  }
}
