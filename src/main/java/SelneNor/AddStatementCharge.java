/*
 * Adds a statement charge using a QbUpdateBuilder. execute applies connection options, then
 * addCharge requires a customer and an item, each given by name or by id. It fills in the request
 * and either sends it or saves it to the file named by writetofile. Failures come back as
 * WrappedOAuthException.
 */
package SelneNor;

public class AddStatementCharge extends StatementChargeService implements Searchable
{
  @Override
  public void execute(RequestContext3 context)
    throws QbException3
  {
    QbUpdateBuilder updateBuilder = new QbUpdateBuilder();
    try
    {
      applyConnectionOptions(context, updateBuilder);
      addCharge(context, updateBuilder);
    } catch (Exception e) {
      throw new WrappedOAuthException(e);
    }
  }

  @Override
  public String getDescription()
  {
    StringBuffer desc = new StringBuffer();
    desc.append("<rsb:info                   desc='Adds a StatementCharge in QuickBooks.'>");
    desc.append(connectionAndFileInputs);
    desc.append(customerAndItemInputs);
    desc.append(describeInputs());
    desc.append(OUTPUT_FIELDS);
    desc.append(customFieldInputParams);
    desc.append("</rsb:info>");
    return desc.toString();
  }

  private void addCharge(RequestContext3 context, QbUpdateBuilder updateBuilder)
    throws QbException3
  {
    try
    {
      // All four values are read up front. Both checks below must pass before populateRequest
      // runs, and a missing customer is reported before a missing item.
      String customerName = context.getAttribute("customername");
      String customerId = context.getAttribute("customerid");
      String itemName = context.getAttribute("itemname");
      String itemId = context.getAttribute("itemid");

      if ((!isValueSet(customerName)) && 
        (!isValueSet(customerId)))
      {
        throw ErrorFactory2.formatException("500", "Customer name or id is missing.", new Object[0]);
      }

      if ((!isValueSet(itemName)) && 
        (!isValueSet(itemId)))
      {
        throw ErrorFactory2.formatException("500", "Item name or id is missing.", new Object[0]);
      }

      populateRequest(context, updateBuilder);
      logRequest(context, updateBuilder);

      // With writetofile empty, the charge is added, custom fields are attached and the response
      // is processed. Otherwise FullRequest=True is set and the request aggregate is written to
      // the file without being sent.
      if (StringUtils2.isNullOrEmpty(context.getAttribute("writetofile")))
      {
        updateBuilder.add();
        addCustomFields(context, updateBuilder);
        processAll(context, updateBuilder);
      }
      else {
        updateBuilder.config("FullRequest=True");
        saveRequestToFile(context, updateBuilder.getRequestAggregate());
      }
    } catch (Exception e) {
      throw new WrappedOAuthException(e);
    }
  }

  @Override
  protected int getRequestMode()
  {
    return 0;
  }
}
