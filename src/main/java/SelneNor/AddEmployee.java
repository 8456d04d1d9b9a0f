package SelneNor;

/** Adds an Employee to QuickBooks (the add mode of EmployeeRequest). */
public class AddEmployee extends EmployeeRequest implements Searchable
{
  @Override
  public void execute(RequestContext3 context) throws QbException3
  {
    EmployeeRecord empAdd = new EmployeeRecord();
    try
    {
      applyConnectionOptions(context, empAdd);

      if (!StringUtils2.isEmpty(context.getInput("includeretelements")))
        empAdd.config("IncludeRetElements=" +
            context.getInput("includeretelements"));

      applyEmployeeFields(context, empAdd);

      logRequest(context, empAdd);

      // No ListID is set, so the record goes out as an EmployeeAdd.
      empAdd.submit();
      applyCustomFields(context, empAdd);
      processResponse(context, empAdd);
    }
    catch (Exception e)
    {
      throw new WrappedOAuthException(e);
    }
  }

  @Override
  protected int getRequestMode()
  {
    return 0;
  }

  @Override
  public String getDescription()
  {
    StringBuffer sb = new StringBuffer();

    sb.append("<rsb:info            desc='Adds an Employee in QuickBooks.'>");
    sb.append(connectionParams);
    sb.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be an entity.' default='entity' values='entity,earnings'/>");
    sb.append(inputSpec());
    sb.append("<input name='includeretelements'    desc='Elements to include in the response.'/>");
    sb.append(outputSpec);
    sb.append("</rsb:info>");
    return sb.toString();
  }
}
