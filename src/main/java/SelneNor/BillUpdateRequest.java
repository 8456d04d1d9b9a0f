/*
 * Handles a Bill update request and describes its schema. execute applies connection options,
 * requires a non-empty id, calls get(id) on a RequestBuilder, optionally sets IncludeRetElements,
 * fills the builder from the request, logs it, sends the update, then writes custom fields and the
 * response. Any failure, including a missing id, leaves execute as WrappedOAuthException.
 * getDescription joins inherited schema fragments with Bill-specific inputs, and getRequestMode
 * returns 1.
 */
package SelneNor;

/**
*Updates a Bill in QuickBooks.
*/
public class BillUpdateRequest extends BaseUpdateRequest implements Searchable
{
    /**
    *Executes the request and adds the result set to the request context.
    *@param vqc the request context
    */
	@Override
	public void execute( RequestContext3 vqc ) throws QbException3
	{
		RequestBuilder qrb = new RequestBuilder();

    try
    {
      applyConnectionOptions( vqc, qrb );

      String id = vqc.getParam("id");

      // A null or empty id fails before any builder work, with "{0}" filled as "Bill"; the catch
      // below wraps this error like any other.
      if( id == null || id.equals("") ) throw ErrorFactory2.formatException( "500", "Please enter the ID of the {0} you want to update.", new Object[]{"Bill"} );

      // get(id) runs before populateRequest fills the builder and before update sends it.
      qrb.get(id);

      // Only a non-empty includeretelements value is forwarded, as one config string such as
      // "IncludeRetElements=TxnID,RefNumber".
      if ( ! StringUtils2.isEmpty(vqc.getParam("includeretelements")) )  {
        qrb.config("IncludeRetElements=" + vqc.getParam("includeretelements") );
      }
      populateRequest(vqc, qrb);
      // Logging comes after population, so the log reflects the filled request.
      logRequest(vqc, qrb);
      // Custom fields and the response are built only after update returns.
      qrb.update();
      populateCustomFields(vqc, qrb);
      buildResponse(vqc, qrb);
    }
    catch( Exception e )  {
      // Checked or unchecked, every exception from the steps above leaves as
      // WrappedOAuthException.
      throw new WrappedOAuthException( e );
    }
  }

	/**
	*Returns the schema for the service.
	*@return Service schema
	*/
	@Override
	public String getDescription()
	{
		StringBuffer desc = new StringBuffer();

		desc.append("<rsb:info                   desc='Updates a Bill in QuickBooks.'>");

			desc.append(connectionParams);

			// id is the only input here marked required.
			desc.append("<input name=id              desc='The Bill ID. The Bill must exist in QuickBooks.' required=true/>");
			desc.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,lineitem,expenseitem,linkedtxn'/>");
			// deleteabsentlines accepts BillLineItems and BillExpenseItems.
			desc.append("<input name=deleteabsentlines     desc='A comma separated list of line item or other 1-n collections that individual line items should be deleted from if they are absent in the update. Valid entries include: BillLineItems, BillExpenseItems.' />");

			desc.append(headerInputs());
			desc.append(fieldInputs);
			desc.append(expenseInputs());
			desc.append(itemInputs());

			desc.append(headerOutputs);
			desc.append(expenseOutputs);
			desc.append(itemOutputs);

			desc.append("<output name=transactionid#                   desc='ID of a linked transaction.'/><output name=transactiontype#               desc='Type of a linked transaction.'/><output name=transactionreferencenumber#    desc='Reference number of a linked transaction.'/><output name=transactionlinktype#           desc='Indicates the nature of a link between the transactions (based on amount value or quantity).'/><output name=transactionamount#             desc='Amount of a linked transaction.'/><output name=transactiondate#               desc='Date of a linked transaction.'/>" );

		desc.append("</rsb:info>");

		return desc.toString();
	}

  /**
   *Indicate the mode of the request.
   *@return int
   */
  @Override
  protected int getRequestMode()
  {
	return 1;
  }
}
