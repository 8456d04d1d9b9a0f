package SelneNor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Runs a resolved union ({@link UnionQuery}): the union is read as one table whose rows are the
 * rows of its two queries, each run through the provider, combined by the set operator (UNION
 * keeps each distinct row once, UNION ALL keeps all, EXCEPT keeps the distinct rows of the left
 * query that the right one lacks, INTERSECT those both have). The union's own ORDER BY, LIMIT and
 * OFFSET are then applied by the query context like those of a SELECT.
 */
public class UnionStatementExecutor extends StatementExecutor {

    public UnionStatementExecutor(ConnectionOwner session, QueryProvider provider, QueryContext context, int fetchSize, int bufferSize) {
        super(session, provider, context, fetchSize, bufferSize);
    }

    @Override
    protected BatchSource openCursor(ResultSink3 statement, TableReference table, int index, JoinKind kind, int limit, int offset)
            throws Exception {
        if (!(statement instanceof UnionStatement))
            return super.openCursor(statement, table, index, kind, limit, offset);
        return new UnionCursor((UnionStatement) statement, getFetchSize(), getBufferSize(), limit, offset, table, index, kind);
    }

    /** The rows of a union, read from both queries when the cursor opens. */
    private static class UnionRows {
        private final List<Row> rows;
        private final ColumnInfo[] columns;
        private int next;

        UnionRows(List<Row> rows, ColumnInfo[] columns) {
            this.rows = rows;
            this.columns = columns;
        }
    }

    private class UnionCursor extends AbstractJoinCursor<UnionStatement, UnionRows> {

        UnionCursor(UnionStatement union, int fetchSize, int bufferSize, int limit, int offset, TableReference table, int index,
                JoinKind kind) {
            super(union, false, fetchSize, bufferSize, limit, offset, table, index, kind);
        }

        @Override
        protected UnionRows openHandle(UnionStatement union, QueryContext context, TableReference table, boolean needsJoinState)
                throws Exception {
            ColumnSource source = context.getSourceTable();
            List<TypedParameter> parameters = source instanceof ColumnModel ? ((ColumnModel) source).getParameters()
                    : Collections.<TypedParameter>emptyList();
            QueryPlan plan = source == null ? null : source.getContext();
            List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
            List<Row> left = read(union.getLeft(), parameters, plan, columns);
            List<Row> right = read(union.getRight(), parameters, plan, null);
            for (int i = 0; i < columns.size(); i++) {
                // the union's columns are named as the items of the left query's select list
                CloneableList<ColumnAlias> items = union.getLeft().getSelectList();
                ColumnInfo column = new ColumnInfo(i, columns.get(i));
                if (items != null && items.size() == columns.size() && !"*".equals(items.get(i).getName())) {
                    column.name = items.get(i).getName();
                    column.setLabel(items.get(i).getName());
                }
                columns.set(i, column);
            }
            List<Row> rows = combine(union.getOperator(), left, right);
            CloneableList<ColumnBinding> orderBy = context instanceof ColumnSetBuilder ? ((ColumnSetBuilder) context).getOrderBy()
                    : union.getOrderBy();
            sort(rows, orderBy, columns);
            return new UnionRows(rows, columns.toArray(new ColumnInfo[columns.size()]));
        }

        /** Sorts the combined rows by the union's ORDER BY: columns by name or label, or by place (1 the first); NULL first. */
        private void sort(List<Row> rows, CloneableList<ColumnBinding> orderBy, List<ColumnInfo> columns) throws Exception {
            if (orderBy == null || orderBy.isEmpty())
                return;
            final int[] places = new int[orderBy.size()];
            final int[] directions = new int[orderBy.size()];
            for (int k = 0; k < places.length; k++) {
                ColumnBinding item = orderBy.get(k);
                places[k] = placeOf(item.getExpression(), columns);
                directions[k] = item.getRelation() == SortOrder.Desc ? -1 : 1;
            }
            Collections.sort(rows, new Comparator<Row>() {
                @Override
                public int compare(Row a, Row b) {
                    for (int k = 0; k < places.length; k++) {
                        Value x = a.get(places[k]);
                        Value y = b.get(places[k]);
                        boolean xNull = x == null || x.isNull();
                        boolean yNull = y == null || y.isNull();
                        int c = xNull || yNull ? (xNull ? 0 : 1) - (yNull ? 0 : 1) : Integer.signum(x.compare(y));
                        if (c != 0)
                            return c * directions[k];
                    }
                    return 0;
                }
            });
        }

        private int placeOf(AbstractCopyableDigest expression, List<ColumnInfo> columns) throws Exception {
            if (expression instanceof ColumnAlias) {
                String name = ((ColumnAlias) expression).getColumnName();
                for (int i = 0; i < columns.size(); i++)
                    if (StringUtil2.equalsIgnoreCase(name, columns.get(i).getColumnName())
                            || StringUtil2.equalsIgnoreCase(name, columns.get(i).getLabel()))
                        return i;
                throw new Exception("Unknown column name '" + name + "' in the ORDER BY of a union");
            }
            SqlValue value = expression == null ? null : expression.createContext();
            int place = value == null ? -1 : value.asInt(-1);
            if (place < 1 || place > columns.size())
                throw new Exception("The ORDER BY of a union takes the columns by name or by place from 1 to " + columns.size());
            return place - 1;
        }

        private List<Row> read(PagedRequestBase query, List<TypedParameter> parameters, QueryPlan plan, List<ColumnInfo> columns)
                throws Exception {
            ResultCursor cursor = getProvider().executeQuery(query, parameters, 0, plan);
            try {
                ColumnInfo[] fields = cursor.getColumns();
                if (columns != null)
                    Collections.addAll(columns, fields);
                List<Row> rows = new ArrayList<Row>();
                while (cursor.next()) {
                    MutableRow row = new MutableRow(rows.size() + 1);
                    for (int i = 0; i < fields.length; i++)
                        row.add(new NullValue(cursor.getValue(i)));
                    rows.add(row);
                }
                return rows;
            } finally {
                cursor.close();
            }
        }

        private List<Row> combine(SetOperator operator, List<Row> left, List<Row> right) {
            List<Row> rows = new ArrayList<Row>();
            Set<List<Object>> seen = new HashSet<List<Object>>();
            switch (operator) {
                case UNION_ALL:
                    rows.addAll(left);
                    rows.addAll(right);
                    break;
                case EXCEPT:
                case INTERSECT:
                    Set<List<Object>> others = new HashSet<List<Object>>();
                    for (Row row : right)
                        others.add(valuesOf(row));
                    for (Row row : left)
                        if (others.contains(valuesOf(row)) == (operator == SetOperator.INTERSECT) && seen.add(valuesOf(row)))
                            rows.add(row);
                    break;
                default:
                    for (Row row : left)
                        if (seen.add(valuesOf(row)))
                            rows.add(row);
                    for (Row row : right)
                        if (seen.add(valuesOf(row)))
                            rows.add(row);
            }
            return rows;
        }

        /** The values of a row, which compare as the rows' values do. */
        private List<Object> valuesOf(Row row) {
            List<Object> values = new ArrayList<Object>(row.size());
            for (Value value : row)
                values.add(value == null ? null : value.getValue());
            return values;
        }

        @Override
        protected ColumnInfo[] resolveRows(UnionRows handle, ColumnSource table) {
            return handle.columns;
        }

        @Override
        protected void releaseHandle(UnionRows handle) {
            if (handle != null)
                handle.rows.clear();
        }

        @Override
        protected void flushHandle(UnionRows handle) {
            handle.next = 0;
        }

        @Override
        protected Row fetchFrom(UnionRows handle, Row row) {
            if (handle.next >= handle.rows.size())
                return null;
            row.addAll(handle.rows.get(handle.next++));
            return row;
        }

        @Override
        protected void attachListener(UnionRows handle, Connection2 listener) {
            // the rows were read and the queries' cursors closed when the cursor opened: nothing is left to listen to
        }
    }
}
