package SelneNor;

/**
 * The steps of a customer update: the connection, the customer's fields, contacts and notes,
 * the log of the CustomerMod, then the ship-to addresses (written after the main fields), the
 * CustomerMod sent, and the custom fields set and the customer written out.
 */
public class CustomerSync extends BaseTag
{
  /** The inputs that open the description. */
  public static String commonInputsInfo = connectionParams;
  /** The outputs, and the custom field outputs that close the description. */
  public static String outputsInfo = outputFields;
  public static String trailingInfo = customFieldOutputParams;

  /** The inputs of the customer's fields. */
  protected String getFieldInputsInfo()
  {
    return inputFields();
  }

  protected void init(RequestContext3 context, CustomerBuilder customer) throws QbException3
  {
    applyConnectionOptions(context, customer);
  }

  protected void applyNameInputs(RequestContext3 context, CustomerBuilder customer) throws QbException3
  {
    applyCustomerFields(context, customer);
  }

  protected void applyContactInputs(RequestContext3 context, CustomerBuilder customer) throws QbException3
  {
    addContactAggregates(context, customer);
  }

  protected void applyCompanyInputs(RequestContext3 context, CustomerBuilder customer) throws QbException3
  {
    addNoteAggregates(context, customer);
  }

  /** The additional contact entries (contactinfo_name#, contactinfo_value#). */
  protected void applyAccountInputs(RequestContext3 context, CustomerBuilder customer) throws QbException3
  {
    addContactInfo(context, customer);
  }

  /** Logs the CustomerMod about to be sent. */
  protected void applyTermsInputs(RequestContext3 context, CustomerBuilder customer) throws QbException3
  {
    logRequest(context, customer);
  }

  /** Adds the ship-to addresses and sends the CustomerMod. */
  protected void applyShipToInputs(RequestContext3 context, CustomerBuilder customer) throws QbException3
  {
    addShipToAddresses(context, customer);
    try
    {
      customer.submit();
    }
    catch (EncodingException e)
    {
      throw new WrappedOAuthException(e);
    }
  }

  /** Sets the custom fields of the customer sent and writes the customer out. */
  protected void applyCustomInputs(RequestContext3 context, CustomerBuilder customer) throws QbException3
  {
    addCustomFields(context, customer);
    addOutputFields(context, customer);
  }
}
