package SelneNor;

/**
 * Which rows or columns a report returns: active ones, non-zero ones or all.
 */
class ReturnRowsType extends EnumBase
{
  public static final ReturnRowsType NONE = new ReturnRowsType("None");
  public static final ReturnRowsType ACTIVE_ONLY = new ReturnRowsType("ActiveOnly");
  public static final ReturnRowsType NON_ZERO = new ReturnRowsType("NonZero");
  public static final ReturnRowsType ALL = new ReturnRowsType("All");
  public static final ReturnRowsType DEFAULT = NONE;
  private static final ReturnRowsType[] VALUES = { NONE, ACTIVE_ONLY, NON_ZERO, ALL };

  private ReturnRowsType(String value)
  {
    super("ReturnRows", value);
  }

  public String getValue()
  {
    return text();
  }

  public static ReturnRowsType fromString(String text) throws QbException3
  {
    return lookup(VALUES, text, "ReturnRowsType");
  }

  public static String getAllValues()
  {
    return listValues(VALUES);
  }
}
