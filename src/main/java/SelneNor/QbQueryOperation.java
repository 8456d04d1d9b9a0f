/*
 * Turns a parsed SQL query into a QuickBooks request, runs it, and hands back the collected rows.
 * execute loads the request parameters, applies the qbXML version, then calls buildQuery.
 * buildQuery runs the statement through a QbQueryBuilder and picks a method name from the count
 * mode and objectType. It fills the shared requestParams map with the method name's inputs and
 * filters, then calls the ReportExecutor. Each result row comes back through accept into the rows
 * list, which buildQuery empties before each call and then submits in a form that depends on
 * objectType.
 */
package SelneNor;

import java.util.ArrayList;
import java.util.List;

public class QbQueryOperation extends BaseOperation implements Searchable, SchemaOperation
{

  @Override
  public void execute(RequestContext3 requestContext) throws QbException3
  {
    // The request is loaded first, so requestParams is filled before setQbxmlVersion and
    // buildQuery use it.
    loadRequest(requestContext);
    ConnectionConfig2.setQbxmlVersion(requestContext, this.requestParams);
    buildQuery(requestContext);
  }

  public void buildQuery(RequestContext3 requestContext) throws QbException3
  {
    // Stays empty when objectType matches no branch below; the check near the end then throws
    // instead of calling an unknown message type.
    String methodName = "";
    Query query = (Query)requestContext.getObject("query");

    // The builder gets all its settings first and is then given the statement; its getters are
    // read only after build has run.
    QbQueryBuilder queryBlocks = new QbQueryBuilder();
    queryBlocks.setColumnSchema(this.fetchFieldItem(requestContext, query.getTableName()));
    queryBlocks.setSkipNormalized(this.connection.getBoolean("normalizeschema", false));
    queryBlocks.setQbXmlVersion(parseLeadingNumber(connection.getProperty("_temp_qbxmlversion")));
    queryBlocks.setColumnMode(this.connection.getProperty("starselectmode"));
    queryBlocks.setEntityPrefix(getEntityPrefix());
    queryBlocks.build(query.getStatement());

    String countModeName = queryBlocks.getCountModeName();
    // Stays an empty list unless count mode finds aliases in the statement; it is used only when
    // the count result is written back.
    List countParams = new ArrayList();
    String selectColumns = queryBlocks.getSelectColumns();
    String idFilter = queryBlocks.getIdFilter();

    // Count mode is checked before objectType, so a COUNT query always becomes qbGetCount whatever
    // the object type.
    if (countModeName.equals("CountOnly"))
    {
      methodName = "qbGetCount";
      this.requestParams.put("specialquerytype", this.entityName);
      this.requestParams.put("objectname", this.entityName);
      if (!StringUtils2.isEmpty(this.request.resolveValue("querytype")))
        this.requestParams.put("querytype", this.request.resolveValue("querytype"));
      else
        this.requestParams.put("querytype", this.entityName);
      if ((query != null) && (query.getStatement() != null))
        countParams = QuickBooksUtil.getAliasesFor("count", query.getStatement());

    }
    else if ((this.objectType.equals("KnownList")) || (this.objectType.equals("KnownTransaction")))
    {
      // Company is always fetched with a get call, even with no id filter; other known entities
      // use get only when the filter names an id.
      if ((this.entityName.equals("Company")) || (!StringUtils2.isEmpty(idFilter)))
      {
        methodName = "qbGet" + this.entityName;
      }
      else
      {
        methodName = "qbSearch" + this.entityName;
        // The search call gets no id, so an id left over from the loaded request can't narrow the
        // search.
        this.requestParams.remove("id");
      }
    }
    else if ((this.objectType.equals("List")) || (this.objectType.equals("Transaction")))
    {
      if (StringUtils2.isEmpty(idFilter))
      {
        methodName = "qbSearchEntities";
        this.requestParams.remove("id");
      }
      else
      {
        methodName = "qbGet";
      }

      if (this.objectType.equals("Transaction"))
        this.requestParams.put("objecttype", "Txn");
      else
        this.requestParams.put("objecttype", "List");

      this.requestParams.put("specialquerytype", this.entityName);
      this.requestParams.put("objectname", this.entityName);
      // Unlike count mode, which falls back to the entity name, these generic types need an
      // explicit querytype and fail with a 500 error without one.
      if (StringUtils2.isEmpty(this.request.resolveValue("querytype")))
      {
        throw ErrorFactory2.formatException("500", "A querytype must be specified if the object type is {0}.", new Object[] { this.objectType });
      }
      this.requestParams.put("querytype", this.request.resolveValue("querytype"));
    }
    else if (this.objectType.equals("LineItem"))
    {
      methodName = "qbSearch" + this.entityName;
      if (!StringUtils2.isEmpty(idFilter))
      {
        methodName = "qbGet" + this.entityName;
        // The id filter holds "id|linekey".
        String[] tmp = StringUtils2.split(idFilter, "|");
        this.requestParams.put("id", tmp[0]);
        // For an id filter "80|3", id becomes "80" and lineKeyValue "3"; with no pipe,
        // lineKeyValue keeps its earlier value.
        if (tmp.length > 1)
          this.lineKeyValue = tmp[1];
      }
      else
      {
        this.requestParams.remove("id");
      }
    }
    else if (this.objectType.equals("OtherCollection"))
    {
      methodName = "qbSearchEntities";
      this.requestParams.put("specialquerytype", this.entityName);
      this.requestParams.put("objectname", this.entityName);
      if (StringUtils2.isEmpty(this.request.resolveValue("querytype")))
      {
        throw ErrorFactory2.formatException("500", "A querytype must be specified if the object type is {0}.", new Object[] { this.objectType });
      }
      this.requestParams.put("querytype", this.request.resolveValue("querytype"));
      this.requestParams.put("objecttype", this.request.resolveValue("listtype"));
      String prefix = getEntityPrefix();
      // A raw request is built only when both the context "id" and the builder's id filter are
      // set; the second branch checks the key made of the entity prefix followed by "id".
      if ((!StringUtils2.isEmpty(requestContext.getString("id"))) && (!StringUtils2.isEmpty(idFilter)))
      {
        methodName = "qbGet";
        String[] tmp = StringUtils2.split(idFilter, "|");
        this.requestParams.put("id", tmp[0]);
        if (tmp.length > 1)
          this.lineKeyValue = tmp[1];
        // Build the raw qbXML query request for the single entity.
        String qbxmlVersion = this.requestParams.get("qbxmlversion");
        // With entityName "Customer", listtype "List" and id "80", the body is
        // <CustomerQueryRq><ListID>80</ListID></CustomerQueryRq>; the id is escaped, but the
        // entity and list type names are inserted as given.
        String rawXml = "<?xml version=\"1.0\" ?><?qbxml version=\"" + qbxmlVersion + "\"?><QBXML><QBXMLMsgsRq onError=\"stopOnError\">" + "<" + this.entityName + "QueryRq><" + this.requestParams.get("listtype") + "ID" + ">" + escapeXml(tmp[0]) + "</" + this.requestParams.get("listtype") + "ID" + ">" + "</" + this.entityName + "QueryRq></" + "QBXMLMsgsRq" + "></" + "QBXML" + ">";
        this.requestParams.put("rawxml", rawXml);
      }
      else if ((!StringUtils2.isEmpty(requestContext.getString(prefix + "id"))) && (!StringUtils2.isEmpty(idFilter)))
      {
        methodName = "qbGet";
        this.requestParams.put("id", requestContext.getString(prefix + "id"));
      }
      else
      {
        this.requestParams.remove("id");
      }
    }
    // The default is ALL; only 1/t/true or 0/f/false, in any case, change it, so a value such as
    // "yes" leaves ALL in place.
    this.requestParams.put("PaidStatus", "ALL");
    String flagValue;
    if (!StringUtils2.isEmpty(requestContext.getString("ispaid")))
    {
      flagValue = requestContext.getString("ispaid").toLowerCase();
      if ((flagValue.equals("1")) || (flagValue.equals("t")) || (flagValue.equals("true")))
        this.requestParams.put("PaidStatus", "PAID");
      else if ((flagValue.equals("0")) || (flagValue.equals("f")) || (flagValue.equals("false")))
        this.requestParams.put("PaidStatus", "UNPAID");
    }
    // Uses the same flag rules as ispaid, mapping to ACTIVE or INACTIVE.
    this.requestParams.put("ActiveStatus", "ALL");
    if (!StringUtils2.isEmpty(requestContext.getString("isactive")))
    {
      flagValue = requestContext.getString("isactive").toLowerCase();
      if ((flagValue.equals("1")) || (flagValue.equals("t")) || (flagValue.equals("true")))
        this.requestParams.put("ActiveStatus", "ACTIVE");
      else if ((flagValue.equals("0")) || (flagValue.equals("f")) || (flagValue.equals("false")))
        this.requestParams.put("ActiveStatus", "INACTIVE");
    }

    // maxresults is passed only for a SELECT with a positive limit, and only when enhanced SQL is
    // off or there is no ORDER BY; with enhanced SQL and an ORDER BY, no limit is sent upstream.
    if ((!this.connection.getBoolean("supportenhancedsql", true)) || (query.getOrderBy() == null))
    {
      if (query.getOperation() == StatementType.SELECT)
      {
        if (query.getPaging().getMaxResults() > 0)
          this.requestParams.put("maxresults", query.getPaging().getMaxResults() + "");
      }
    }

    this.requestParams.put("includeretelements", selectColumns);
    this.requestParams.put("customFieldMode", this.connection.getProperty(ConnectionConfig2.customFieldMode));

    String modifiedFrom = queryBlocks.getModifiedFrom();
    String modifiedTo = queryBlocks.getModifiedTo();
    String dateFrom = queryBlocks.getDateFrom();
    String dateTo = queryBlocks.getDateTo();

    // Modified-date bounds take precedence: transaction dates are sent only when both modified
    // bounds are empty, and the chosen pair is put even if one side is empty.
    if ((!StringUtils2.isEmpty(modifiedFrom)) || (!StringUtils2.isEmpty(modifiedTo)))
    {
      this.requestParams.put("startmodifieddate", modifiedFrom);
      this.requestParams.put("endmodifieddate", modifiedTo);
    }
    else
    {
      this.requestParams.put("starttxndate", dateFrom);
      this.requestParams.put("endtxndate", dateTo);
    }

    // Only one balance filter is sent, in the order exact, maximum, minimum; minbalance is put
    // even when the builder returned nothing.
    if (!StringUtils2.isEmpty(queryBlocks.getBalanceEquals()))
    {
      this.requestParams.put("totalbalance", queryBlocks.getBalanceEquals());
    }
    else if (!StringUtils2.isEmpty(queryBlocks.getBalanceTo()))
    {
      this.requestParams.put("maxbalance", queryBlocks.getBalanceTo());
    }
    else
    {
      this.requestParams.put("minbalance", queryBlocks.getBalanceFrom());
    }

    // Filters with no value are removed rather than left alone, so values from the loaded request
    // can't apply to this query.
    if (!StringUtils2.isEmpty(queryBlocks.getNameFilter()))
      this.requestParams.put("name", queryBlocks.getNameFilter());
    else
      this.requestParams.remove("name");

    if (!StringUtils2.isEmpty(queryBlocks.getParentNameMatch()))
      this.requestParams.put("namematchtype", queryBlocks.getParentNameMatch());

    if (!StringUtils2.isEmpty(queryBlocks.getRefNumberFilter()))
      this.requestParams.put("referencenumber", queryBlocks.getRefNumberFilter());
    else
      this.requestParams.remove("referencenumber");

    if (!StringUtils2.isEmpty(queryBlocks.getRefNumberMatch()))
      this.requestParams.put("referencenumbermatchtype", queryBlocks.getRefNumberMatch());

    if (!StringUtils2.isEmpty(queryBlocks.getEntityFilter()))
      this.requestParams.put("entity", queryBlocks.getEntityFilter());
    else
      this.requestParams.remove("entity");

    if (!StringUtils2.isEmpty(queryBlocks.getEntityFilterType()))
      this.requestParams.put("entitytype", queryBlocks.getEntityFilterType());

    if (!StringUtils2.isEmpty(queryBlocks.getItemFilter()))
      this.requestParams.put("item", queryBlocks.getItemFilter());
    else
      this.requestParams.remove("item");

    if (!StringUtils2.isEmpty(queryBlocks.getItemFilterType()))
      this.requestParams.put("itemtype", queryBlocks.getItemFilterType());

    if (!StringUtils2.isEmpty(queryBlocks.getAccountFilter()))
      this.requestParams.put("account", queryBlocks.getAccountFilter());
    else
      this.requestParams.remove("account");

    if (!StringUtils2.isEmpty(queryBlocks.getAccountFilterType()))
      this.requestParams.put("accounttype", queryBlocks.getAccountFilterType());

    if (!StringUtils2.isEmpty(queryBlocks.getClassFilter()))
      this.requestParams.put("class", queryBlocks.getClassFilter());
    else
      this.requestParams.remove("class");

    if (!StringUtils2.isEmpty(queryBlocks.getClassFilterType()))
      this.requestParams.put("classtype", queryBlocks.getClassFilterType());

    // The templates table drops active, name and modified-date filters whatever the builder
    // produced.
    if (query.getTableName().equalsIgnoreCase("templates"))
    {
      this.requestParams.remove("isactive");
      this.requestParams.remove("name");
      this.requestParams.remove("startmodifieddate");
      this.requestParams.remove("endmodifieddate");
    }

    if (this.requestParams.get("entityname").toLowerCase().equals("transaction"))
    {
      this.requestParams.put("includelineitems", "false");
    }

    // This check comes after all the parameters are built, so an unsupported objectType still
    // fails before any call is made.
    if (StringUtils2.isEmpty(methodName))
    {
      throw ErrorFactory2.formatException("500", "Unknown {0}. Please set one of the following: {1}.", new Object[] { "ObjectType", "KnownList, KnownTransaction, LineItem, List, or Transaction" });
    }

    // Date ranges are added once all filters are in place, and child tables are set up before the
    // call that fills the rows.
    addDateRangeParams(this.requestParams);
    setupChildTables(this);

    // One connection per query, keyed by the query's hash code.
    if (!sharedCache.containsKey(query.hashCode()))
      sharedCache.put(query.hashCode(), connection);
    // The hash code, as decimal text, is passed as the connection id so that the same key finds
    // the cached connection.
    this.requestParams.put("connectionguid", query.hashCode() + "");

    // Rows are cleared so that accept collects only the results of this call.
    this.rows.clear();
    ((ReportExecutor)requestContext).call(MessageType.fromName(methodName), this.requestParams, this, requestContext.getParams());

    if (!StringUtils2.isEmpty(this.lineKey))
    {
      // Lowercased after the call so that later key lookups on the rows use the lower-case form.
      this.lineKey = this.lineKey.toLowerCase();
    }

    if (methodName.equals("qbGetCount"))
    {
      // The count comes from the "count" attribute of the first collected row and is assigned to
      // each alias from the COUNT expression before the input is pushed as one result.
      QuickBooksUtil.setAllProperties(countParams, ((DataItem)this.rows.get(0)).getAttribute("count"), this.request.getInput());
      this.request.push();
    }
    else if ((this.objectType.equals("List")) || (this.objectType.equals("Transaction")) || (this.objectType.equals("KnownList")) || (this.objectType.equals("KnownTransaction")))
    {
      // Without child tables each row's attributes are submitted directly; otherwise submitRows
      // handles the nested output.
      if (this.childTables.size() < 1)
        submitRowAttributes();
      else
        submitRows();
    }
    else if (this.objectType.equals("LineItem"))
    {
      // Keep requesting pages while a next-page token is returned.
      String nextPageKey;
      // Each page clears rows before its call, and this call, unlike the first, passes no extra
      // context parameters.
      for (nextPageKey = fetchNextPageToken(this.lineKey, false); !StringUtils2.isEmpty(nextPageKey); nextPageKey = fetchNextPageToken(this.lineKey, false))
      {
        this.requestParams.put("rows@next", nextPageKey);
        this.rows.clear();
        ((ReportExecutor)requestContext).call(MessageType.fromName(methodName), this.requestParams, this);
      }
    }
    else if (this.objectType.equals("OtherCollection"))
    {
      // OtherCollection rows are submitted grouped by the lowercased line key.
      submitKeyedRows(this.lineKey);
    }
  }

  // Escapes text placed into the raw qbXML request.
  private static String escapeXml(String text)
  {
    // The ampersand is replaced first so that the entities added by later replacements are not
    // escaped again; "a<b&c" becomes "a&lt;b&amp;c".
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
  }

  @Override
  public String getDescription()
  {
    // Builds the metadata that lists the operation's inputs and outputs; it does not affect how
    // queries run.
    StringBuffer sb = new StringBuffer();
    sb.append("<rsb:info                     desc='Searches for an entity in QuickBooks given an objecttype, entityname, and .'>");
    sb.append("<input name='entityname'      desc='The name of the entity being searched for.' required='true' />");
    sb.append("<input name='objecttype'      desc='The type of object. For instance, KnownTransaction, KnownList, LineItem, List, Transaction, or OtherCollection.' value='KnownList, KnownTransaction, LineItem, List, Transaction, OtherCollection, IPPTransaction, IPPEntity' required='true' />");
    sb.append("<input name='id'              desc='The Id of the object if performing a get operation.' />");
    sb.append("<input name='linekey'         desc='The line item key if the object type requires it.' />");
    sb.append("<input name='querytype'       desc='The type of query to use. Required if the object type is List or Transaction.' />");
    sb.append("<input name='conn'            desc='The connection property.' />");
    sb.append("<input name='*'               desc='Inputs may vary for various operations.' />");
    sb.append("<output name='id'             desc='Id of the returned entity.' />");
    sb.append("<output name='*'              desc='Entities may be returned with many values.' />");
    sb.append("</rsb:info>");
    return sb.toString();
  }

  @Override
  public void accept(ParamMap params)
    throws QbException3
  {
    // Called once per result row during an executor call; rows build up until buildQuery clears
    // the list.
    DataItem row = ((HtcResult)params).getItem();
    this.rows.add(row);
  }
}
