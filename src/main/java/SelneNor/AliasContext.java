package SelneNor;

/**
 * Fits the select list of a query to what its source computes: a function call the source does
 * not compute itself (it is not one of the connector's server-side functions) but the engine
 * knows is replaced by the columns it reads, so the source returns those columns and the result
 * wrapper computes the function from them (ForwardingQuery, WrapperResultSet).
 */
public class AliasContext {
    private final Query query;
    private final ObjectStore functions;
    private final ConnectorCapabilities capabilities;

    public AliasContext(Query query, ObjectStore functions, ConnectorCapabilities capabilities) {
        this.query = query;
        this.functions = functions;
        this.capabilities = capabilities;
    }

    /**
     * Rewrites the select list of the query's pending request in place.
     *
     * @return whether the select list changed.
     */
    public boolean resolve(Query target) throws Exception {
        PagedRequestBase request = (target != null ? target : query).getPendingRequest();
        if (request == null || request.getSelectList() == null)
            return false;
        CloneableList<ColumnAlias> items = request.getSelectList();
        CloneableList<ColumnAlias> rewritten = new CloneableList<ColumnAlias>();
        boolean changed = false;
        for (ColumnAlias item : items) {
            if (item instanceof ChainedColumn && isComputedLocally((ChainedColumn) item, request.getTableName())) {
                for (ColumnAlias column : QueryNormalizer.expandSelectItems(item, items))
                    if (!contains(rewritten, column))
                        rewritten.add(column);
                changed = true;
            } else {
                rewritten.add(item);
            }
        }
        if (!changed || rewritten.isEmpty())
            return false;
        request.setColumns(rewritten);
        return true;
    }

    /** A function the source leaves to the engine: not server-side, and one the engine has. */
    private boolean isComputedLocally(ChainedColumn function, String table) {
        String[] serverSide = capabilities == null ? null : capabilities.getServerSideFunctions();
        if (serverSide != null)
            for (String name : serverSide)
                if (name != null && name.trim().equalsIgnoreCase(function.getName()))
                    return false;
        return functions != null && functions.isFunctionSupported(table, function.getName());
    }

    private static boolean contains(CloneableList<ColumnAlias> columns, ColumnAlias column) {
        for (ColumnAlias c : columns)
            if (StringUtils2.equalsIgnoreCase(c.getLabel(), column.getLabel()))
                return true;
        return false;
    }
}
