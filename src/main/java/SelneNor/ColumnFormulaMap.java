package SelneNor;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * The computed items of a query's select list, by alias (case does not matter): for a function
 * call the expression that computes it (its formula), for a constant its value. The schema
 * resolver (SchemaColumnResolver) reads them to describe and bind those columns.
 */
public class ColumnFormulaMap {
    private final BaseConnection connection;
    private final Map<String, ExpressionNode2> formulas = new HashMap<String, ExpressionNode2>();
    private final Map<String, SqlValue> constants = new HashMap<String, SqlValue>();

    public ColumnFormulaMap(BaseConnection connection) {
        this.connection = connection;
    }

    /**
     * Reads the computed items of the query's select list. {@code tables}: the columns of the
     * tables the query reads, by lower-case table name (null when not known), which the formulas
     * read their arguments from.
     */
    public void bind(Query query, Hashtable<String, ColumnInfoList> tables) throws Exception {
        formulas.clear();
        constants.clear();
        ResultSink3 statement = query == null ? null : query.getStatement();
        if (statement == null || statement.getSelectList() == null)
            return;
        ColumnInfoList columns = null;
        if (tables != null && statement.getTableName() != null)
            columns = tables.get(statement.getTableName().toLowerCase());
        String resolution = Config.instance.getString(ConnectionProperty.SourceResolvesFunctions, "");
        for (ColumnAlias item : statement.getSelectList()) {
            if (item instanceof ChainedColumn) {
                formulas.put(keyOf(item.getAlias()), SqlFunctionExpression.create(connection, connection.getFormatter(), statement,
                        (ChainedColumn) item, null, columns, resolution));
            } else if (item instanceof NamedReference || item instanceof ValueRefExpression) {
                constants.put(keyOf(item.getAlias()), item.evaluate());
            }
        }
    }

    public void resolve(Query query, Hashtable<String, ColumnInfoList> tables) throws Exception {
        bind(query, tables);
    }

    public void analyze(Query query, Hashtable<String, ColumnInfoList> tables) throws Exception {
        bind(query, tables);
    }

    /** The expression that computes the item of that alias, null when it is not a function call. */
    public ExpressionNode2 getFormula(String alias) {
        return formulas.get(keyOf(alias));
    }

    /** The value of the constant item of that alias, null when it is not a constant. */
    public SqlValue getConstant(String alias) {
        return constants.get(keyOf(alias));
    }

    private static String keyOf(String alias) {
        return alias == null ? "" : alias.toLowerCase();
    }
}
