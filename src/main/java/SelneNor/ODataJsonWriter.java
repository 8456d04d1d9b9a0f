package SelneNor;

import java.util.Enumeration;

class ODataJsonWriter extends ODataFeedWriter
{
  public static String METADATA_TAG = "__metadata";
  public static String URI_TAG = "uri";
  public static String TYPE_TAG = "type";

  private int entryCount = 0;
  private String schemaTypeName = null;
  private String entityUri = null;
  private boolean errored = false;

  @Override
  public void initialize(RequestContext pc) throws QbException3
  {
    super.initialize(pc);

    // For example, provider "X" and entity type "Order" give "InternalXSchema.Order".
    schemaTypeName = "Internal" + providerName + "Schema" + "." + entityTypeName;
    entityUri = serviceRoot + entitySetName;
  }

  @Override
  protected boolean isJsonFormat()
  {
    return true;
  }

  @Override
  protected void writeError(RequestContext pc, QbException3 e) throws QbException3
  {
    super.writeError(pc, e);
    // Once an error has been written, writeEnd adds no closing brackets, no callback close and no
    // flush.
    errored = true;
  }

  @Override
  protected void writeStart(RequestContext pc, DataItem schema) throws QbException3
  {
    String callback = getCallback();
    // The callback name opens a JSONP wrapper here, and writeEnd appends the matching ");".
    if (!StringUtils2.isNullOrEmpty(callback))
      output.append(callback).append("(");

    // Version 3 and above use a flat object with a value array, and version 4 uses @-prefixed
    // annotations. Earlier versions wrap results in "d", and version 2 adds a "results" member.
    if (odataVersion >= 3.0)
    {
      if (odataVersion < 4.0)
        output.append("{\"odata.metadata\":\"");
      else
        output.append("{\"@odata.context\":\"");
      output.append(serviceRoot).append("$metadata#").append(entitySetName).append("\",");

      String count = options.getOptional("odata:return_count", true);
      if (!StringUtils2.isNullOrEmpty(count))
      {
        if (odataVersion < 4.0)
          output.append("\"odata.count\":" + count + ",");
        else
          output.append("\"@odata.count\":" + count + ",");
      }
      
      output.append("\"value\":");
      output.append("[");
    }
    else
    {
      if (odataVersion == 1.0)
      {
        output.append("{\r\n");
        output.append("\"d\" : ");
      }
      else
      {
        output.append("{\r\n");
        output.append("\"d\" : {\r\n");
        output.append("\"results\": ");
      }
      output.append("[");
    }
  }

  @Override
  protected void writeRecord(RequestContext pc, DataItem record) throws QbException3
  {
    rowCount++;

    prepareRecord(record);

    if (singleEntity)
    {
      String callback = getCallback();
      if (!StringUtils2.isNullOrEmpty(callback))
        output.append(callback).append("(");
    }

    // Records after the first are separated by a comma inside the open array.
    if (entryCount > 0)
      output.append(", ");

    output.append("{");

    if (singleEntity)
    {
      if (odataVersion >= 3.0)
      {
        if (odataVersion < 4.0)
          output.append("\"odata.metadata\":\"").append(serviceRoot).append("$metadata#").append(entitySetName).append("/").append("@Element\"");
        else
          output.append("\"@odata.context\":\"").append(serviceRoot).append("$metadata#").append(entitySetName).append("/").append("$entity\"");
        writeSeparator();
      }
      else 
      {
        output.append("\"d\" : {\r\n");
      }
    }
	
    // Versions below 3 start each record with a __metadata object, so every field below needs a
    // leading separator. From version 3 on, only fields after the first get one.
    if (odataVersion < 3.0)
      writeMetadata(entityUri, schemaTypeName);

    int fieldnum = 0;
    Enumeration keys = useRecordFields ? record.getFieldNames((String) null, false).elements() : columns.keys();

    while (keys.hasMoreElements())
    {
      String ALIAS = (String) keys.nextElement();
      // Names are lowercased to match the selected columns. An empty selection or "*" keeps every
      // column.
      String name = getColumnName(ALIAS).toLowerCase();
      // skip columns that are not selected
      if (selectedColumns.size() > 0 && !selectedColumns.containsKey("*") && !selectedColumns.containsKey(name))
        continue;
      String value = record.getFieldValue(ALIAS);
      
      if ((odataVersion >= 3.0 && fieldnum != 0) || (odataVersion < 3.0))
        writeSeparator();

      String type = getColumnType(ALIAS);
      if (!useRecordFields)
        ALIAS = getColumnName(ALIAS);

      writeField(ALIAS, type, value);

      fieldnum = fieldnum + 1;
    }

    // This closes the extra "d" object opened for a single entity in versions 1 and 2.
    if (singleEntity && odataVersion <= 2.0)
      output.append("}");

    output.append("}");
 
    pendingCount++;
    // Output is flushed every 151 records, which bounds how much stays buffered.
    if (pendingCount > 150)
    {
      flush(pc);
      pendingCount = 0;
    }

    entryCount++;
  }


  @Override
  protected void writeEnd(RequestContext pc) throws QbException3
  {
    if (errored)
      return;

    if (!singleEntity)
    {
      if (odataVersion >= 3.0)
      {
        String href = getNextLink(pc);
        if (StringUtils2.isNullOrEmpty(href))
        {
          output.append("]}");
        }
        else
        {
          output.append("],\r\n");
          if (odataVersion < 4.0)
            output.append("\"odata.nextLink\":\"").append(href).append("\"\r\n}");
          else
            output.append("\"@odata.nextLink\":\"").append(href).append("\"\r\n}");

        }
      }
      else
      {
        output.append("\r\n]");
        if (odataVersion == 1.0)
        {
          output.append("}");
        }
        else
        {
          // An explicit odata:nexturl setting takes precedence over the computed next link.
          String href = pc.getOptions().getSetting("odata:nexturl");
          if (StringUtils2.isNullOrEmpty(href))
            href = getNextLink(pc);
          if (!StringUtils2.isNullOrEmpty(href))
            output.append(",\r\n").append("\"__next\"").append(": ").append("\"").append(href).append("\"");

          // odata:count takes precedence over odata:return_count. Here the count is written as a
          // quoted string, unlike the bare number in writeStart.
          String rc = options.getOptional("odata:count", true);
          if (StringUtils2.isNullOrEmpty(rc))
            rc = options.getOptional("odata:return_count", true);
          if (!StringUtils2.isNullOrEmpty(rc))
            output.append(",\r\n").append("\"__count\"").append(": ").append("\"").append(rc).append("\"");

          output.append("\r\n}\r\n");
          output.append("}");
        }
      }
    }

    if (!StringUtils2.isNullOrEmpty(getCallback()))
      output.append(");");

    flush(pc);
  }

  private String getCallback() throws QbException3
  {
    String callback = options.getOptional("odata:callback", true);
    if (StringUtils2.isNullOrEmpty(callback))
      return callback;
    for (int i = 0; i < callback.length(); i++)
    {
      char c = callback.charAt(i);
      // Any character other than a letter, digit, '_', '$' or '.' drops the callback entirely, so
      // no wrapper is written.
      if (!Character.isLetterOrDigit(c) && c != '_' && c != '$' && c != '.')
        return null;
    }
    return callback;
  }

  private void writeMetadata(String uri, String type)
  {
    output.append("\r\n\"").append(METADATA_TAG).append("\": {\r\n");

    if (uri != null)
      output.append("\"").append(URI_TAG).append("\": \"").append(uri).append(keyPredicate.toString()).append("\"");

    if (type != null)
    {
      if (uri != null)
        writeSeparator();
      output.append("\"").append(TYPE_TAG).append("\": \"").append(type).append("\"\r\n");
    }

    output.append("}");
  }

}
