package SelneNor;

/**
 * Base of the generic operations that write any QuickBooks object through a {@link NoteBuilder}:
 * the object is named by the inputs objectname and objecttype (List or Txn), its properties by
 * property#, propertyvalue# and propertytype#, its custom fields by customfield_name# and
 * customfield_value#; rawxml sends a ready QBXML request instead and outputs the reply.
 */
public class UpdateCommand extends QuickBooksRequestBuilder
{
  /** The request being served. */
  protected RequestContext3 request = null;

  /** The least number of properties a request must give (unless it sends rawxml). */
  protected int getMinArgs()
  {
    return 0;
  }

  protected void initRequest(RequestContext3 context) throws QbException3
  {
    request = context;
    if (StringUtils2.isNullOrEmpty(context.getInput("rawxml")) && context.getCount("property") < getMinArgs())
      throw ErrorFactory2.formatException("500", "At least {0} property must be specified.", new Object[] { Integer.valueOf(getMinArgs()) });
  }

  /** Sets the connection and the object's name and type; opens the connection unless the request is only written to a file. */
  protected void prepare(RequestContext3 context, NoteBuilder builder) throws QbException3
  {
    applyConnectionOptions(context, builder);
    String objectName = context.getInput("objectname");
    if (!StringUtils2.isNullOrEmpty(objectName))
      builder.setObjectName(objectName);
    String objectType = context.getInput("objecttype");
    if (!StringUtils2.isNullOrEmpty(objectType))
      builder.setObjectType(objectType);
    if (StringUtils2.isNullOrEmpty(context.getInput("writetofile")))
      builder.openConnection();
  }

  /** Sends the rawxml input, when given, and outputs the reply; false when there is none. */
  protected boolean processRawXml(NoteBuilder builder) throws QbException3
  {
    String rawXml = request.getInput("rawxml");
    if (StringUtils2.isNullOrEmpty(rawXml))
      return false;
    logMessage(request, "Request:\r\n" + rawXml);
    builder.sendRequest(rawXml);
    logMessage(request, "Response:\r\n" + builder.getResponse());
    writeResult("", builder, true);
    return true;
  }

  /** Sets the property# inputs on the object, each value in the form its propertytype# asks. */
  protected void applyProperties(NoteBuilder builder) throws QbException3
  {
    int count = request.getCount("property");
    Object query = request.getObject("query");
    ColumnInfo[] columns = count > 0 && query instanceof Query ? QuickBooksUtil.getColumns(request, ((Query) query).getTableName()) : new ColumnInfo[0];
    for (int i = 0; i < count; i++)
    {
      String name = request.getInputAt("property", i);
      if (StringUtils2.isNullOrEmpty(name))
        continue;
      name = elementOf(name, columns);
      String value = i < request.getCount("propertyvalue") ? request.getInputAt("propertyvalue", i) : "";
      String type = i < request.getCount("propertytype") ? request.getInputAt("propertytype", i) : "";
      type = StringUtils2.isNullOrEmpty(type) ? "string" : type.toLowerCase();
      if (value == null)
        value = "";
      if (type.equals("aggregate"))
        builder.setXmlValue(name, value);
      else if (type.equals("date"))
        builder.setValue(name, toQbDate(value));
      else if (type.equals("datetime"))
        builder.setValue(name, toQbDateTime(value));
      else if (type.equals("boolean"))
        builder.setValue(name, String.valueOf(StringUtils2.parseBoolean(value, false)));
      else if (type.equals("integer") || type.equals("double"))
      {
        String number = value.trim();
        try
        {
          if (type.equals("integer"))
            number = String.valueOf(Long.parseLong(number));
          else
            Double.parseDouble(number);
        }
        catch (NumberFormatException e)
        {
          throw ErrorFactory2.formatException("500", "The value [{0}] of the property {1} is not a valid {2}.", new Object[] { value, name, type });
        }
        builder.setValue(name, number);
      }
      else
        builder.setValue(name, value);
    }
  }

  /**
   * The QBXML element a property is written as: a column of the statement's table (columns) that
   * QuickBooks names otherwise gives it in its attribute other:qbxmlname ("A.B" for B inside aggregate A).
   */
  private static String elementOf(String property, ColumnInfo[] columns)
  {
    for (ColumnInfo column : columns)
      if (column.getName().equalsIgnoreCase(property) && !StringUtils2.isNullOrEmpty(column.getAttribute("other:qbxmlname")))
        return column.getAttribute("other:qbxmlname");
    return property;
  }

  /**
   * Writes the customfield_name# / customfield_value# inputs of the object named by the id input
   * (DataExtMod; an empty value deletes the custom field with DataExtDel).
   */
  protected void applyExtraFields(RequestContext3 context, NoteBuilder builder) throws QbException3
  {
    int count = context.getCount("customfield_name");
    String objectName = context.getInput("objectname");
    boolean isTransaction = "Txn".equalsIgnoreCase(context.getInput("objecttype"));
    String id = context.getInput("id");
    for (int i = 0; i < count; i++)
    {
      String name = context.getInputAt("customfield_name", i);
      if (StringUtils2.isNullOrEmpty(name))
        continue;
      String value = i < context.getCount("customfield_value") ? context.getInputAt("customfield_value", i) : "";
      String type = StringUtils2.isNullOrEmpty(value) ? "Del" : "Mod";
      String dataExt = buildDataExtRequest(type, isTransaction, objectName, id, "", name, value);
      logMessage(context, "Custom field:\r\n" + dataExt);
      if (StringUtils2.isNullOrEmpty(context.getInput("writetofile")))
        builder.sendRequest(dataExt);
      else
        saveRequestToFile(context, dataExt);
    }
  }

  /**
   * Outputs the result: the reply itself (raw), or the fields of the object QuickBooks returned,
   * named as the searches name them, with the message.
   */
  protected void writeResult(String message, NoteBuilder builder, boolean raw) throws QbException3
  {
    if (raw)
      request.setOutput("response", builder.getResponse());
    else
    {
      String ret = builder.getRetXml();
      if (!StringUtils2.isNullOrEmpty(ret))
      {
        request.setOutput("xmlentry", ret);
        XmlPathReader reader = new XmlPathReader();
        reader.parse(ret);
        reader.setXPath("/");
        collectAggregateFields(request, reader, "/" + reader.getElementName());
      }
    }
    if (!StringUtils2.isNullOrEmpty(message))
      request.setOutput("message", message);
    request.pushOutput();
  }
}
