/*
 * Updates an existing Check in QuickBooks from the request's inputs. execute first checks the
 * QBXML version and applies the connection options. It then loads the record named by the required
 * id, sets the optional returned-element filter and the request fields, logs the request, and
 * calls update. Custom fields and then all remaining fields are applied after the update returns.
 * getDescription builds the rsb:info markup listing the inputs and outputs, and getRequestMode
 * reports mode 1.
 */
package SelneNor;

public class CheckUpdateRequest extends CheckRequest implements Searchable {
	@Override
	public void execute(RequestContext3 argRef) throws QbException3 {
		CheckRecord request = new CheckRecord();

		// The version input is checked against 6.0 before any connection option is applied or any
		// record is looked up.
		checkMinQbxmlVersion(argRef.getInput("qbxmlversion"), 6.0);

		applyConnectionOptions(argRef, request);

		String xml = argRef.getInput("id");
		// A null or empty id raises error 500 before request.get runs, so no lookup is attempted
		// without an id.
		if (xml == null || xml.equals("")) {
			throw ErrorFactory2.formatException("500", "Please enter the ID of the {0} you want to update.", new Object[]{"Check"});
		}
		// The existing Check is loaded by id before any field is set, so the update starts from
		// the stored record.
		request.get(xml);

		// IncludeRetElements is passed to the record as a config string only when that input is
		// non-empty.
		if (!StringUtils2.isNullOrEmpty(argRef.getInput("includeretelements"))) {
			request.config("IncludeRetElements=" + argRef.getInput("includeretelements"));
		}

		applyRequestFields(argRef, request);

		logRequest(argRef, request);

		request.update();
		applyCustomFields(argRef, request);
		applyAllFields(argRef, request);
	}

	@Override
	public String getDescription() {
		StringBuffer result = new StringBuffer();
		result.append("<rsb:info                    desc='Updates a Check in QuickBooks.'>");
		result.append(connectionParams + updateInputs);

		result.append("<input name=qbxmlversion     desc='The version of QBXML used.  It is recommended that you set the QBXMLVersion property to correspond to the version of QuickBooks you are interacting with. The default value is 6.0.'  def='6.0' />");
		result.append("<input name=id               desc='The Check ID. The Check must exist in QuickBooks.' required=true/>");
        result.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,lineitem,expenseitem'/>");

        result.append("<input name=deleteabsentlines     desc='A comma separated list of line item or other 1-n collections that individual line items should be deleted from if they are absent in the update. Valid entries include: CheckLineItems, CheckExpenseItems.' />");
		result.append(buildCheckInputs());
		result.append(customFieldInputParams);
		result.append(buildExpenseInputs());
		result.append(buildItemInputs());
        result.append(checkOutputFields);
        result.append(expenseOutputFields);
		result.append(itemOutputFields);
		result.append("</rsb:info>");

		return result.toString();
	}


	@Override
	protected int getRequestMode() {
		return 1;
	}

}
