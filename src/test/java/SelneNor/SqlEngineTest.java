package SelneNor;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * The in-memory SQL engine: a SELECT resolved by SelectResolver / UnionQuery, run by
 * QueryCursor through a provider whose cursors read rows from memory, and evaluated with its
 * WHERE, joins, GROUP BY, aggregates, HAVING, ORDER BY, LIMIT and UNION.
 */
class SqlEngineTest {

  static final String[] CUSTOMER_COLUMNS = { "Name", "Type", "Balance" };
  static final Object[][] CUSTOMERS = { { "Acme", "Retail", 120.0 }, { "Bolt", "Wholesale", 40.0 },
      { "Core", "Retail", 75.5 }, { "Dyna", "Retail", 10.0 }, { "Echo", "Wholesale", 300.0 }, { "Flux", null, 5.0 } };
  static final String[] INVOICE_COLUMNS = { "Id", "Customer", "Amount" };
  static final Object[][] INVOICES = { { 1, "Acme", 50.0 }, { 2, "Acme", 70.0 }, { 3, "Echo", 300.0 }, { 4, "Zed", 1.0 } };

  /** The WHERE text each table cursor was asked to read its rows with. */
  final List<String> pushedDown = new ArrayList<String>();

  /** A table read from memory. */
  class TableCursor extends AbstractJoinCursor<ResultSink3, int[]> {
    final Object[][] rows;
    final String[] columns;
    final String alias;

    TableCursor(int fetchSize, int bufferSize, int limit, int offset, TableReference table, int index, JoinKind kind) {
      super(null, false, fetchSize, bufferSize, limit, offset, table, index, kind);
      boolean invoices = "Invoices".equalsIgnoreCase(table.getTableName());
      rows = invoices ? INVOICES : CUSTOMERS;
      columns = invoices ? INVOICE_COLUMNS : CUSTOMER_COLUMNS;
      alias = table.getAliasName();
    }

    @Override
    protected int[] openHandle(ResultSink3 statement, QueryContext context, TableReference table, boolean joined) throws Exception {
      pushedDown.add(context.formatKey(table));
      return new int[1];
    }

    @Override
    protected ColumnInfo[] resolveRows(int[] handle, ColumnSource source) {
      ColumnInfo[] result = new ColumnInfo[columns.length];
      for (int i = 0; i < columns.length; i++)
        result[i] = new ColumnInfo(i, null, columns[i], alias, new ColumnInfo(columns[i], columns[i]));
      return result;
    }

    @Override
    protected Row fetchFrom(int[] handle, Row row) {
      if (handle[0] >= rows.length)
        return null;
      for (Object value : rows[handle[0]++])
        row.add(new NullValue(value));
      return row;
    }

    @Override
    protected void flushHandle(int[] handle) {
      handle[0] = 0;
    }

    @Override
    protected void releaseHandle(int[] handle) {
    }

    @Override
    protected void attachListener(int[] handle, Connection2 listener) {
    }
  }

  /** A stand-in for an interface: the named methods answer, the others give their type's default. */
  @SuppressWarnings("unchecked")
  static <T> T stand(Class<T> type, final InvocationHandler answers) {
    return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, answers);
  }

  final ConnectionOwner owner = stand(ConnectionOwner.class, (proxy, method, args) -> null);

  final QueryProvider provider = stand(QueryProvider.class, new InvocationHandler() {
    @Override
    public Object invoke(Object proxy, Method method, Object[] a) throws Throwable {
      if (method.getName().equals("openCursor"))
        return new TableCursor((Integer) a[2], (Integer) a[3], (Integer) a[4], (Integer) a[5], (TableReference) a[6], (Integer) a[7],
            (JoinKind) a[8]);
      if (method.getName().equals("executeQuery") && a.length == 4)
        return run((PagedRequestBase) a[0]);
      return null;
    }
  });

  QueryCursor run(PagedRequestBase statement) throws Exception {
    QueryCursor cursor = new QueryCursor(owner, provider, new ArrayList<TypedParameter>());
    cursor.execute(statement, new QueryPlan(statement));
    return cursor;
  }

  /** The rows of a query, each as its values joined with ", ". */
  List<String> rows(PagedRequestBase statement) throws Exception {
    QueryCursor cursor = run(statement);
    List<String> rows = new ArrayList<String>();
    int columns = cursor.getColumnCount();
    while (cursor.next()) {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < columns; i++)
        sb.append(i > 0 ? ", " : "").append(cursor.getValue(i, -1));
      rows.add(sb.toString());
    }
    cursor.close();
    return rows;
  }

  List<String> rows(String sql) throws Exception {
    return rows((PagedRequestBase) Query.parse(sql).getStatement());
  }

  @Test
  void whereOrderByAndLimitAreEvaluatedAndWhereIsPushedDown() throws Exception {
    assertEquals(list("Echo, 300.0", "Acme, 120.0", "Core, 75.5", "Bolt, 40.0"),
        rows("SELECT Name, Balance FROM Customers WHERE Balance > 20 ORDER BY Balance DESC"));
    assertEquals(list("WHERE [Balance] > 20"), pushedDown);
    assertEquals(list("Acme"), rows("SELECT Name FROM Customers WHERE Type = 'Retail' AND NOT Balance < 50 ORDER BY Name LIMIT 1"));
    assertEquals(list("Bolt", "Core"), rows("SELECT Name FROM Customers ORDER BY Name LIMIT 2 OFFSET 1"));
    assertEquals(list("Bolt", "Echo", "Flux"), rows("SELECT Name FROM Customers WHERE Name IN ('Bolt', 'Echo') OR Name LIKE 'F%'"));
  }

  @Test
  void groupByAggregatesHavingAndJoins() throws Exception {
    // groups come sorted by their key, NULL first
    assertEquals(list("null, 1, 5.0", "Retail, 3, 205.5", "Wholesale, 2, 340.0"),
        rows("SELECT Type, COUNT(*), SUM(Balance) FROM Customers GROUP BY Type"));
    assertEquals(list("Wholesale, 2", "Retail, 3", "null, 1"), rows("SELECT Type, COUNT(*) FROM Customers GROUP BY Type ORDER BY Type DESC"));
    assertEquals(list("Retail, 120.0"),
        rows("SELECT Type, MAX(Balance) FROM Customers WHERE Type IS NOT NULL GROUP BY Type HAVING COUNT(*) > 2"));
    assertEquals(list("0"), rows("SELECT COUNT(*) FROM Customers WHERE Balance > 1000"));

    assertEquals(list("Acme, 50.0", "Acme, 70.0", "Echo, 300.0"),
        rows("SELECT c.Name, i.Amount FROM Customers c JOIN Invoices i ON c.Name = i.Customer"));
    assertEquals(list("Acme, 50.0", "Acme, 70.0", "Bolt, null", "Core, null", "Dyna, null", "Echo, 300.0", "Flux, null"),
        rows("SELECT c.Name, i.Amount FROM Customers c LEFT JOIN Invoices i ON c.Name = i.Customer ORDER BY c.Name"));
    // a list of tables is joined on the WHERE condition
    assertEquals(list("Acme, 2", "Echo, 3"),
        rows("SELECT c.Name, i.Id FROM Customers c, Invoices i WHERE c.Name = i.Customer AND i.Amount > 60"));
  }

  @Test
  void unionsCombineSortAndDropRepeatedRows() throws Exception {
    PagedRequestBase retail = (PagedRequestBase) Query.parse("SELECT Name FROM Customers WHERE Type = 'Retail'").getStatement();
    PagedRequestBase billed = (PagedRequestBase) Query.parse("SELECT Customer FROM Invoices").getStatement();
    UnionStatement union = new UnionStatement(retail, SetOperator.UNION, billed, null);
    CloneableList<ColumnBinding> orderBy = new CloneableList<ColumnBinding>();
    orderBy.add(new ColumnBinding(new ColumnRef("Name"), SortOrder.Desc, false, false));
    union.setRecords(orderBy);
    assertEquals(list("Zed", "Echo", "Dyna", "Core", "Acme"), rows(union));

    assertEquals(7, rows(new UnionStatement(retail, SetOperator.UNION_ALL, billed, null)).size());
    PagedRequestBase all = (PagedRequestBase) Query.parse("SELECT Name FROM Customers").getStatement();
    assertEquals(list("Bolt", "Core", "Dyna", "Flux"), rows(new UnionStatement(all, SetOperator.EXCEPT, billed, null)));
    assertEquals(list("Acme", "Echo"), rows(new UnionStatement(all, SetOperator.INTERSECT, billed, null)));
  }

  static List<String> list(String... items) {
    List<String> list = new ArrayList<String>();
    for (String item : items)
      list.add(item);
    return list;
  }
}
