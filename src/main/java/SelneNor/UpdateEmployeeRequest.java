/*
 * Updates an existing employee. execute requires an id input, fills an EmployeeRecord from the
 * inputs, sends the update, then applies custom fields and processes the response. The optional
 * includeretelements input is passed through as a config setting. Every failure, including the
 * missing-id error, surfaces as WrappedOAuthException.
 */
package SelneNor;

public class UpdateEmployeeRequest extends EmployeeRequest implements Searchable
{
  @Override
  public void execute(RequestContext3 context) throws QbException3
  {
    EmployeeRecord empMod = new EmployeeRecord();
    try
    {
      applyConnectionOptions(context, empMod);

      if (!StringUtils2.isEmpty(context.getInput("includeretelements")))
        empMod.config("IncludeRetElements=" +
            context.getInput("includeretelements"));

      // Checked before any field is set, so an empty id sends nothing.
      if (StringUtils2.isEmpty(context.getInput("id")))
        throw ErrorFactory2.formatException("500", "Please enter the ID of the {0} you want to update.",
            new Object[] {"Employee"});

      // Set the required fields
      empMod.setId(context.getInput("id"));

      applyEmployeeFields(context, empMod);

      logRequest(context, empMod);

      empMod.update();
      // Custom fields are applied only after update() returns, the same order AddCreditMemoRequest
      // uses after add().
      applyCustomFields(context, empMod);
      processResponse(context, empMod);
    }
    catch (Exception e)
    {
      throw new WrappedOAuthException(e);
    }
  }

  @Override
  protected int getRequestMode()
  {
    return 1;
  }

  @Override
  public String getDescription()
  {
    StringBuffer sb = new StringBuffer();

    sb.append("<rsb:info            desc='Updates a Employee in QuickBooks.'>");
    sb.append(connectionParams);
    sb.append("<input name=id       desc='The Employee ID. The employee must exist in QuickBooks Employee list.' required=true/>" );
    sb.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be an entity.' default='entity' values='entity,earnings'/>");
    sb.append(inputSpec());
    sb.append(additionalInputs);
    sb.append(outputSpec);
    sb.append("</rsb:info>");
    return sb.toString();
  }
}
