package SelneNor;

/**
 * Searches the accounts of QuickBooks (the qbSearchAccount operation): an AccountQuery with the
 * common list filters (activestatus or isactive, modified dates), each account found written out
 * as {@link AccountSearchOperation} writes the account it reads by id or name.
 */
public class SearchAccounts extends QueryOperationBase implements Searchable
{
  @Override
  public void execute(RequestContext3 context) throws QbException3
  {
    QueryBuilder2 query = new QueryBuilder2();
    try
    {
      applyConnectionOptions(context, query);
      query.setQueryType(XmlQueryBuilder.queryTypeCode("Account"));
      if (StringUtils2.isNullOrEmpty(context.getInput("activestatus")))
        query.setActiveStatus(3);
      XmlQueryBuilder.applyCommonFilters(context, query);
      String include = context.getInput("includeretelements");
      if (!StringUtils2.isNullOrEmpty(include))
        query.config("IncludeRetElements=" + include);
      logSearchRequest(context, query);
      query.search();
      for (int i = 0; i < query.getResultCount(); i++)
      {
        QbxmlMessageWriterC account = new QbxmlMessageWriterC();
        account.load(query.getResult(i));
        submit(context, account);
      }
    }
    catch (Exception e)
    {
      throw new WrappedOAuthException(e);
    }
  }

  @Override
  public String getDescription()
  {
    StringBuffer infoXml = new StringBuffer();
    infoXml.append("<rsb:info                  desc='Searches the Accounts of QuickBooks.'>");
    infoXml.append(inputInfo);
    infoXml.append("<input name='activestatus'       desc='Whether or not the account is active in the company file.' values='ALL, ACTIVE, INACTIVE, NA' default='ALL' />");
    infoXml.append("<input name='isactive'           desc='Alternative method of specifying the active status. Insert true, t, 1, false, f, or 0.'/>");
    infoXml.append("<input name='startmodifieddate'  desc='Earliest modified date to search for.'/>");
    infoXml.append("<input name='endmodifieddate'    desc='Latest modified date to search for.'/>");
    infoXml.append(outputInfo);
    infoXml.append("</rsb:info>");
    return infoXml.toString();
  }
}
