/*
 * Sends an add or update request for one QuickBooks entity and turns the returned records into
 * output rows. execute loads the request parameters, sets the QBXML version and calls sendQuery.
 * sendQuery picks the function name from the object type and the inputs, builds the
 * IncludeRetElements column list from the query, folds a batch of stored line rows into
 * requestParams, makes the call, and then submits the collected rows in the shape the object type
 * needs. The rows Vector is shared: accept appends each returned record, and it also holds the
 * field rows read during batch handling, so it is cleared between those uses.
 */
package SelneNor;

import java.util.Hashtable;
import java.util.Vector;

public class EntitySearch extends BaseOperation implements Searchable, SchemaOperation {

    /**
     * This method fulfills the rsb:run call to this operation.
     */
    @Override
    public void execute(RequestContext3 context) throws QbException3 {
        // Set Request Parameters
        loadRequest(context);
        ConnectionConfig2.setQbxmlVersion(context, requestParams);
        sendQuery(context);
    }

    public void sendQuery(RequestContext3 context) throws QbException3 {
        String qbFunctionName = "";
        Query query = (Query)context.getObject("query");

        // Are we querying/adding a known entity?
        if (objectType.equals("KnownList") || objectType.equals("KnownTransaction")) {
            // Known types get an entity-specific function; for example, entityName Customer gives
            // qbAddCustomer.
            qbFunctionName = "qbAdd" + entityName;
        }
        else if (objectType.equals("List") || objectType.equals("Transaction") || objectType.equals("OtherCollection")) {
            // We're consider these the same for now.
            qbFunctionName = "qbAdd";
            // Generic types use the plain qbAdd function and carry the entity's list properties
            // through addListProperties.
            addListProperties(context, this);
        }
        else if (objectType.equals("LineItem")) {
            qbFunctionName = "qbAdd" + entityName;
            // A line item turns into an update of its entity when the prefixed id input is given;
            // with entityName Invoice, the name becomes qbUpdateInvoice and that id is sent.
            String entityPrefix = getEntityPrefix();

            if (StringUtils2.isNullOrEmpty(context.getInput(entityPrefix + "id")) == false) {
                qbFunctionName = "qbUpdate" + entityName;
                requestParams.set("id", context.getInput(entityPrefix+"id"));
            }

            addLineBehaviors(context, "ADD");
        }

        // an UPSERT of a row that gives its key updates that row: by the entity's own update, or by the
        // generic qbUpdate where the table's script sends it there (objecttype List or Transaction)
        if (query.getUpsertPart() != null && !objectType.equals("LineItem") && StringUtils2.isNullOrEmpty(context.getInput("id")) == false) {
            // Only the prefix is rewritten, so qbAddCustomer becomes qbUpdateCustomer and the
            // generic qbAdd becomes qbUpdate. Line items are excluded because their update was
            // already decided from the prefixed id above.
            qbFunctionName = qbFunctionName.replace("qbAdd", "qbUpdate");
            requestParams.set("id", context.getInput("id"));
        }

        // An empty name means objectType matched none of the branches above, for example a value
        // of Report.
        if (StringUtils2.isNullOrEmpty(qbFunctionName)) {
            throw ErrorFactory2.formatException("500", "Unknown {0}. Please set one of the following: {1}.", new Object[] {"ObjectType", "KnownList, KnownTransaction, LineItem, List, or Transaction."});
        }

        // Let's generate the IncludeRetElements so that Quickbooks knows what to return in the provided columns.
        QbQueryBuilder queryBuilder = new QbQueryBuilder();

        // The column schema, the normalization setting and the version all shape which columns
        // getSelectColumns emits, so they are set before buildWithColumns.
        queryBuilder.setColumnSchema(fetchFieldItem(context, query.getTableName()));
        queryBuilder.setSkipNormalized(connection.getBoolean("normalizeschema", false));
        queryBuilder.setQbXmlVersion(parseLeadingNumber(connection.getProperty("_temp_qbxmlversion")));
        queryBuilder.setColumnMode("selectindividualcolumns");

        // The upsert part takes precedence; the insert statement is used only when there is no
        // upsert part.
        if (query.getUpsertPart() != null) // an UPSERT adds its row as an INSERT does
            queryBuilder.buildWithColumns(query.getUpsertPart(), request.getInput("aggregatecolumns"));
        else
        queryBuilder.buildWithColumns(query.getInsertStatement(), request.getInput("aggregatecolumns"));

        String columns = queryBuilder.getSelectColumns();
        requestParams.set("includeretelements", columns);

        // Do we need to setup any child tables?
        setupChildTables(this);

        String customfieldtype = connection.getProperty(ConnectionConfig2.customFieldMode);
        parseCustomFieldList(requestParams, context, "customfields", "CustomField", "customfield_name", "customfield_value", customfieldtype);

        // Additional contact info is always parsed in XML mode, unlike the custom fields above,
        // whose mode comes from the connection.
        String contactInfoType = "XML";
        parseCustomFieldList(requestParams, context, "additionalcontactinfo", "ContactInfo", "contactinfo_name", "contactinfo_value", contactInfoType);

        // handle batch inserts
        if (query.getInsertStatement() != null && query.getInsertStatement().getRows() != null) {
            // For now, let's allow the inserts only for line-item entities.
            if (objectType.equals("LineItem") == false) {
                throw ErrorFactory2.formatException("500", "Bulk inserts to the {0} are not allowed at this time. Only bulk inserts to line-item tables are currently available.", new Object[] { query.getTableName() });
            } else {
                // From here the context is reset and the table's field list is read into rows, so
                // that list columns can be told apart from ordinary ones.
                context.reset();

                fetchFieldList(request, query.getTableName());
                Vector readonlyColumns = new Vector();
                for (int i=0; i<rows.size(); i++) {
                    DataItem dr = (DataItem)rows.elementAt(i);
                    // Only list columns should be added to the readOnlyColumns vector.
                    if (StringUtils2.toBoolean(dr.get("islist"), false)) readonlyColumns.add(dr.get("columnname").toLowerCase());
                }
                // rows must be empty again before the entity call below, whose records accept
                // appends to it.
                rows.clear(); // Clear the collected field rows.

                TableHelper h = connection.getTableHelper();
                // The insert's row source is a reference id to rows held by the table helper; an
                // empty id leaves pb null, and then no batch parameters are set.
                String luid = query.getInsertStatement().getRows().getReference().getId();
                ParamMap[] pb = null;

                try {
                    pb = StringUtils2.isNullOrEmpty(luid) ? null : h.getRows(luid);
                }
                catch(Exception e) {
                    throw new WrappedOAuthException(EncodingException.wrap(e));
                }

                Hashtable qData = new Hashtable();

                String parameterKey = getBehaviorName(lineKey);

                if (pb != null && pb.length > 0) {
                    // Column names come from the first row only, so a column that appears only in
                    // later rows is not read.
                    String[] s = pb[0].getKeys("*");

                    for (int i=0; i<pb.length; i++) {
                        ParamMap batchRow = pb[i];

                        for (int j=0; j<s.length; j++) {
                            String columnName = s[j];

                            // An ordinary column must hold one value across all rows: the first
                            // row's value is sent once, and a later row with a different value
                            // fails. For example, two rows with customer A and customer B raise
                            // the multiple-values error. List columns are instead sent under the
                            // column name with a # suffix.
                            if (readonlyColumns.contains(columnName) == false) {
                                if (qData.containsKey(columnName)) {

                                    if (qData.get(columnName).equals(batchRow.get(columnName)) == false) {
                                        throw ErrorFactory2.formatException("500", "Multiple values found for the {0} column. Please specify only a single value.", new Object[] { columnName });
                                    }
                                }
                                else {
                                    requestParams.set(columnName, batchRow.get(columnName));
                                    qData.put(columnName, batchRow.get(columnName));
                                }
                            }
                            else {
                                requestParams.set(columnName + "#", batchRow.get(columnName));
                            }
                        }

                        // Marks each row as an add, numbered from 1; for example, three rows set
                        // the behavior key with #1, #2 and #3.
                        requestParams.set(parameterKey + "#" + (i+1), "ADD");
                    }

                    // If the shared columns carry the entity's own id, for example billid for
                    // entityName Bill, the call becomes qbUpdateBill for that id.
                    if (qData.containsKey(entityName.toLowerCase() + "id")) {
                        qbFunctionName = "qbUpdate" + entityName;
                        requestParams.set("id",(String)qData.get(entityName.toLowerCase() + "id"));
                    }
                }

                // The stored rows are removed after they are read, and a failure is rethrown
                // wrapped.
                try { h.remove(luid); }
                catch(Exception e) { throw new WrappedOAuthException(e); }
            }
        }

        // Remove any rows that have been left over.
        rows.clear();

        // Make the call to the entity.
        ((ReportExecutor)context).call(MessageType.fromName(qbFunctionName), requestParams, this);

        if (StringUtils2.isNullOrEmpty(lineKey) == false) lineKey = lineKey.toLowerCase();

        // List and transaction types submit one row of attributes when there are no child tables
        // and full rows otherwise; line items and other collections submit by the lowercased line
        // key.
        if (objectType.equals("List") || objectType.equals("Transaction") || objectType.equals("KnownList") || objectType.equals("KnownTransaction")) {
            if (childTables.size() < 1) {
                submitRowAttributes();
            } else {
                submitRows();
            }
        }
        else if (objectType.equals("LineItem")) {
            fetchNextPageToken(lineKey, true);
        }
        else if (objectType.equals("OtherCollection")) {
            submitKeyedRows(lineKey);
        }
    }

	@Override
	public String getDescription() {
	    StringBuffer buffer = new StringBuffer();
		buffer.append("<rsb:info                     desc='Searches for an entity in QuickBooks given an object type and entity name.'>");
		buffer.append("<input name='entityname'      desc='The name of the entity being searched for.' required='true' />");
		buffer.append("<input name='objecttype'      desc='The type of object. For instance, KnownTransaction, KnownList, LineItem, List, Transaction, OtherCollection.' value='KnownList, KnownTransaction, LineItem, List, Transaction, OtherCollection' required='true' />");
		buffer.append("<input name='conn'            desc='The connection property.' />");
		buffer.append("<input name='tablename'       desc='Optional input in case the table name is different from the entity name.' />");
		buffer.append("<input name='*'               desc='Inputs may vary for various operations.' />");
		buffer.append("<output name='id'             desc='Id of the returned entity.' />");
		buffer.append("<output name='*'              desc='Entities may be returned with many values.' />");
		buffer.append("</rsb:info>");
		return buffer.toString();
	}

    @Override
    public void accept(ParamMap record) throws QbException3 {
        // Called for each record the entity call returns; the record's data item goes into the
        // shared rows Vector for the submit step.
        DataItem row = ((HtcResult)record).getItem();
        rows.add(row);
	}
}
