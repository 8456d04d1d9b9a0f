package SelneNor;

import java.sql.Types;
import java.util.Hashtable;

/**
 * A function whose result has the type of the columns it is given (as MIN, MAX or NULLIF): the
 * type of a column it computes is inferred from its arguments.
 */
public abstract class ColumnTypeFunction extends AbstractFunction {

    protected ColumnTypeFunction(String name, int maxParams, int minParams) {
        super(name, -1, maxParams, minParams);
    }

    /**
     * The java.sql.Types type of a call's value: the type of its first argument that is a column of
     * a known table (of the table named with it, else of {@code columns}) or a constant; VARCHAR when
     * no argument tells.
     */
    public static int inferDataType(ChainedColumn call, Hashtable<String, ColumnInfoList> tables, ColumnInfoList columns)
            throws Exception {
        for (AbstractCopyableDigest argument : call.getMembers()) {
            if (argument instanceof ColumnRef) {
                ColumnRef column = (ColumnRef) argument;
                ColumnInfoList list = columns;
                String table = column.getTableName();
                if (table != null && tables != null && tables.containsKey(table.toLowerCase()))
                    list = tables.get(table.toLowerCase());
                if (list != null && list.hasColumn(column.getColumnName()))
                    return list.getColumn(column.getColumnName()).getDataType();
            } else if (argument instanceof NamedValue) {
                int type = typeOf(argument.createContext());
                if (type != -1)
                    return type;
            } else if (argument instanceof ChainedColumn) {
                int type = inferDataType((ChainedColumn) argument, tables, columns);
                if (type != Types.VARCHAR)
                    return type;
            }
        }
        return Types.VARCHAR;
    }

    /** The java.sql.Types type of a constant: INTEGER or DOUBLE, BOOLEAN, TIMESTAMP, VARCHAR; -1 for NULL. */
    public static int typeOf(SqlValue value) {
        if (value == null)
            return -1;
        switch (value.getValueType()) {
            case NUMBER:
                try {
                    return value.asString("").trim().matches("[-+]?\\d+") ? Types.INTEGER : Types.DOUBLE;
                } catch (Exception e) {
                    return Types.DOUBLE;
                }
            case BOOLEAN:
                return Types.BOOLEAN;
            case DATETIME:
                return Types.TIMESTAMP;
            case STRING:
                return Types.VARCHAR;
            default:
                return -1;
        }
    }
}
