package SelneNor;

class CastFunction extends AbstractFunction
{
  public static final String FUNCTION_NAME = "CAST";

  public CastFunction()
  {
    super (FUNCTION_NAME, -1, 2, 255);
  }

  /**
   * Returns the first argument unchanged, or null if there is none.
   */
  @Override
  public Object evaluate3 (Object[] args) throws Exception
  {
    return (args == null || args.length <= 0) ? null : args[0];
  }

  /**
   * The value for its callers, the engine and a formula (over DUAL) alike: the first argument
   * converted to the type named (CastInvoker.convert).
   */
  @Override
  public Object invoke (Object[] args) throws Exception
  {
    return CastInvoker.convert (evaluate3 (args), args);
  }

  /**
   * If a function is an aggregate function.
   *
   * @return  <b>true</b>  if an aggregate function.
   *          <b>false</b> otherwise.
   */
  @Override
  public boolean isAggregate()
  {
    return false;
  }

  /**
   * Parses the datatype argument and returns a SQL_TYPE.
   *
   * @param args  Datatype argument.
   * @return      SQL_TYPE of the function.
   */
  public static int parseDatatype (Object[] args) throws Exception
  {
    // args[1] names the target type and is matched case-insensitively. "varchar" and "string" both
    // give string. Names starting with "short", "int" or "date" match by prefix, so "integer"
    // gives int and "datetime" gives datetime; "timestamp" also gives datetime.
    String datatype = ((String) args[1]).toLowerCase();
    String tagName;
    if (datatype.equals ("varchar") || datatype.equals ("string"))
      tagName = "string";
    else if (datatype.startsWith ("short"))
      tagName = "short";
    else if (datatype.startsWith ("int"))
      tagName = "int";
    else if (datatype.equals ("long"))
      tagName = "long";
    else if (datatype.equals ("double"))
      tagName = "double";
    else if (datatype.equals ("decimal"))
      tagName = "decimal";
    else if (datatype.equals ("bool") || datatype.equals ("boolean"))
      tagName = "boolean";
    else if (datatype.startsWith ("date") || datatype.equals ("timestamp"))
      tagName = "datetime";
    else if (datatype.equals ("time"))
      tagName = "time";
    else
    {
      // Any other name, such as "float", is refused.
      throw ErrorFactory2.create ("sql:function", "Unknown datatype: {0}.",
        new Object[] { datatype });
    }

    return MetadataUtils.sqlTypeOf (tagName);
  }

  public static int getStartArg (Object[] args) throws Exception
  {
    try
    {
      // The start argument is the third; with fewer than three arguments it is -1.
      return (args.length < 3) ? -1 : sharedParser.toInt(args[2], -1);
    }
    catch (Exception e)
    {
      throw new Exception (EncodingException.messageOf (e));
    }
  }

  public static int getLengthArg (Object[] args) throws Exception
  {
    try
    {
      // The length argument is the fourth; it is -1 when absent.
      return (args.length < 4) ? -1 : sharedParser.toInt(args[3], -1);
    }
    catch (Exception e)
    {
      throw new Exception (EncodingException.messageOf (e));
    }
  }
}
