/*
 * Reports rows deleted from a table: execute loads the request and sets the version property, then
 * queryDeleted maps objecttype to a deleted-entities or deleted-transactions call and emits one
 * output row per deleted id. Rows from each call are gathered in the inherited rows list through
 * accept, and the list is cleared before every call. LineItem then runs a follow-up
 * QbQueryOperation using the inner object type. A request carrying rows@next skips straight to
 * that follow-up to page onward.
 */
package SelneNor;

public class DeletedRowsQuery extends BaseOperation implements Searchable, SchemaOperation {
    @Override
    public void execute(RequestContext3 ctx) throws QbException3 {
        loadRequest(ctx);
        ConnectionConfig2.setQbxmlVersion(ctx, requestParams);
        queryDeleted(ctx);
    }

    public void queryDeleted(RequestContext3 ctx) throws QbException3 {
        Query request = (Query) ctx.getObject("query");
        QbQueryBuilder builder = new QbQueryBuilder();
        builder.setColumnSchema(fetchFieldItem(ctx, request.getTableName()));
        builder.setSkipNormalized(connection.getBooleanProperty("normalizeschema", false));
        builder.setQbXmlVersion(parseLeadingNumber(connection.getProperty("_temp_qbxmlversion")));
        builder.setColumnMode(connection.getProperty("starselectmode"));
        builder.applyFilters(request.getCriteria());
        String deleteMethod = "";
        String innerType = "";

        // The modified-date range is read from the filters just applied, so applyFilters must run
        // first.
        requestParams.set("startmodifieddate", builder.getModifiedFrom());
        requestParams.set("endmodifieddate", builder.getModifiedTo());

        if (objectType.equals("KnownList") || objectType.equals("List")) {
            deleteMethod = "qbSearchDeletedEntities";
        } else if (objectType.equals("KnownTransaction") || objectType.equals("Transaction")) {
            deleteMethod = "qbSearchDeletedTransactions";
        } else if (objectType.equals("LineItem") || objectType.equals("OtherCollection")) {
            // For LineItem and OtherCollection, a listtype of List selects list deletions, and any
            // other value or none selects transactions; for example, LineItem with no listtype
            // gives KnownTransaction and qbSearchDeletedTransactions.
            String listType = ctx.getInput("listtype");
            if (listType != null && listType.equals("List")) {
                innerType = "KnownList";
                deleteMethod = "qbSearchDeletedEntities";
            } else {
                innerType = "KnownTransaction";
                deleteMethod = "qbSearchDeletedTransactions";
            }
        }

        // An empty rows@next means a first request. A non-empty one only runs fetchDeletedItems,
        // whose innerType stays empty unless objecttype is LineItem or OtherCollection.
        if (StringUtils2.isNullOrEmpty(ctx.getInput("rows@next"))) {
            // Only an objecttype outside the six recognised names leaves deleteMethod empty here.
            if (StringUtils2.isNullOrEmpty(deleteMethod)) {
                throw ErrorFactory2.formatException("500", "Unknown {0}. Please set one of the following: {1}.", new Object[]{"ObjectType", "KnownList, KnownTransaction, LineItem, List, or Transaction."});
            }
            requestParams.set("querytype", entityName);
            requestParams.set("txntype", entityName);
            // accept appends into rows during the call, so rows from an earlier call must be
            // removed first.
            rows.clear();
            ((ReportExecutor) ctx).call(MessageType.fromName(deleteMethod), requestParams, this);

            for (int i = 0; i < rows.size(); i++) {
                ParamMap item = (ParamMap) rows.get(i);
                String itemId = "";

                // A row keeps an empty id when its listid or txnid is missing or empty.
                if (deleteMethod.equals("qbSearchDeletedEntities")) {
                    if (!StringUtils2.isNullOrEmpty(item.get("listid"))) {
                        itemId = item.get("listid");
                    }
                } else if (deleteMethod.equals("qbSearchDeletedTransactions")) {
                    if (!StringUtils2.isNullOrEmpty(item.get("txnid"))) {
                        itemId = item.get("txnid");
                    }
                }

                if (objectType.equals("LineItem")) {
                    // For LineItem, deleteby names the output column that holds the id, built from
                    // the entity prefix plus id.
                    String prefix = getEntityPrefix();
                    ctx.setOutput("deleteby", prefix + "id");
                    ctx.setOutput(prefix + "id", itemId);
                } else {
                    ctx.setOutput("id", itemId);
                }

                // Called once per deleted row, after that row's outputs are set.
                ctx.pushOutput();
            }

            // OtherCollection stops after the deleted ids; only LineItem adds the follow-up query.
            if (objectType.equals("LineItem")) {
                fetchDeletedItems(ctx, innerType);
            }
        } else {
            fetchDeletedItems(ctx, innerType);
        }
    }

    private void fetchDeletedItems(RequestContext3 ctx, String targetType) throws QbException3 {
        ParamMap reqRow = ctx.createRow();
        // The follow-up reuses every caller input, with objecttype replaced and outputitem
        // removed.
        PathJoiner.copyValues(ctx.getInputs(), reqRow, false);
        reqRow.set("objecttype", targetType);
        reqRow.remove("outputitem");
        rows.clear();
        ((ReportExecutor) ctx).call(new QbQueryOperation(), reqRow, this);

        for (int i = 0; i < rows.size(); i++) {
            ParamMap item = (ParamMap) rows.get(i);
            String prefix = getEntityPrefix();
            ctx.setOutput("deleteby", prefix + "id");
            ctx.setOutput(prefix + "id", item.get("id"));
            // rows@next is passed on only when present, so a caller can send it back and reach the
            // else branch of queryDeleted for the next page.
            if (!StringUtils2.isNullOrEmpty(item.get("rows@next"))) {
                ctx.setOutput("rows@next", item.get("rows@next"));
            }
            ctx.pushOutput();
        }
    }

    /**
     * Returns metadata markup that describes the operation's inputs and outputs.
     */
    @Override
    public String getDescription() {
        StringBuffer info = new StringBuffer();
        info.append("<rsb:info                            desc='Gets the deleted rows from the specified table in QuickBooks.'>");
        info.append("<input name='entityname'      desc='The name of the entity being searched for.' required='true' />");
        info.append("<input name='objecttype'      desc='The type of object. For instance, KnownTransaction, KnownList, LineItem, List, Transaction, or OtherCollection.' value='KnownList, KnownTransaction, LineItem, List, Transaction, OtherCollection' required='true' />");
        info.append("<input name='listtype'        desc='The type of list. For instance, Txn or List.' value='Txn, List' />");
        info.append("<input name='conn'            desc='The connection property.' />");
        info.append("<input name='*'               desc='Inputs may vary for various operations.' />");
        info.append("<output name='*'              desc='Entities may be returned with many values.' />");
        info.append("</rsb:info>");
        return info.toString();
    }

    /**
     * Receives result rows for calls that pass this object as the target, and appends them to
     * rows.
     */
    @Override
    public void accept(ParamMap row) throws QbException3 {
        rows.add(row);
    }
}
