/*
 * Deletes one entity by id. execute first rejects a request with no id, then loads the request and
 * sets the version. buildDeleteRequest then picks an operation name from objectType and fills
 * requestParams to match. The call passes this object as the row callback, so accept adds each
 * returned item to rows.
 */
package SelneNor;

public class DeleteEntity extends BaseOperation implements Searchable, SchemaOperation {

	@Override
	public void execute(RequestContext3 r) throws QbException3 {
		if (StringUtils2.isEmpty(r.getValue("id"))) {
			throw ErrorFactory2.formatException("500", "The Id must be specified to perform a delete.", new Object[0]);
		}
		loadRequest(r);

		ConnectionConfig2.setQbxmlVersion(r, requestParams);

		buildDeleteRequest(r);
	}


	public void buildDeleteRequest(RequestContext3 r) throws QbException3 {
		String opType = "";
		// These two types get an entity-specific delete message; for example, entityName Customer
		// gives qbDeleteCustomer.
		if (objectType.equals("KnownList") || objectType.equals("KnownTransaction")) {
			opType = "qbDelete" + entityName;
			requestParams.put("id", r.getValue("id"));
		} else if (objectType.equals("List") || objectType.equals("Transaction")) {
			opType = "qbDelete";

			if (objectType.equals("List")) {
				requestParams.put("objecttype", "List");
			} else {
				requestParams.put("objecttype", "Txn");
			}
			requestParams.put("objectname", entityName);
		} else if (objectType.equals("LineItem")) {
			// Line items are not deleted with a delete message: the parent is updated with a
			// DELETE line behavior instead.
			opType = "qbUpdate" + entityName;
			applyIdAndLineKey(r.getValue("id"));

			addLineBehaviors(r, "DELETE");

			ColumnInfo[] cols = fetchFieldList(r, ((Query) r.getObject("query")).getTableName());

			// Only the first column's selectcolumnname is requested back along with EditSequence,
			// so cols must hold at least one entry.
			String s = "EditSequence," + cols[0].getAttribute("other:selectcolumnname");
			requestParams.put("includeretelements", s);
		}

		// Any other objectType, including OtherCollection, leaves opType empty and stops here.
		if (StringUtils2.isEmpty(opType)) {
			throw ErrorFactory2.formatException("500", "Unknown {0}. Please set one of the following: {1}.", new Object[]{"ObjectType", "KnownList, KnownTransaction, LineItem, List, or Transaction."});
		}

		// rows is emptied so that it holds only the items accept collects from this call.
		rows.clear();
		((ReportExecutor) r).call(MessageType.fromName(opType), requestParams, this);
		r.setValue("id", r.getValue("id"));
		r.push();
	}

	@Override
	public String getDescription() {
		StringBuffer sb = new StringBuffer();
		sb.append("<rsb:info                     desc='Deletes a single entity, transaction, or line item from QuickBooks.'>");
		sb.append("<input name='entityname'      desc='The name of the entity being searched for.' required='true' />");
		sb.append("<input name='id'              desc='The Id of the object if performing a get operation.' required='true' />");
		sb.append("<input name='objecttype'      desc='The type of object. For instance, KnownTransaction, KnownList, LineItem, List, Transaction, or OtherCollection.' value='KnownList, KnownTransaction, LineItem, List, Transaction, OtherCollection' required='true' />");
		sb.append("<input name='conn'            desc='The connection property.' />");
		sb.append("<input name='*'               desc='Inputs may vary for various operations.' />");
		sb.append("<output name='id'             desc='Id of the returned entity.' />");
		sb.append("<output name='*'              desc='Entities may be returned with many values.' />");
		sb.append("</rsb:info>");
		return sb.toString();
	}

	@Override
	public void accept(ParamMap row) throws QbException3 {
		DataItem rec = ((HtcResult) row).getItem();
		rows.add(rec);
	}
}
