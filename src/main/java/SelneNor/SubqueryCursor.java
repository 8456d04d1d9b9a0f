package SelneNor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Cursor whose single value is the result of a sub-query; the value is
 * computed once and then cached.
 */
public abstract class SubqueryCursor extends TypedCursor {
  
  private String alias;
  /**
   * Holds the result of the last run. In correlated mode it is cleared before each new run, so it
   * does not carry one row's result over to another.
   */
  private Value value;
  private QueryProvider provider;
  private ValueWrapper source;
  private ConnectionOwner owner;
  // a correlated sub-query: the columns of the enclosing query it refers to, the values they had
  // when it last ran, and its value for each of those values
  private List<Toggleable> outer = new ArrayList<Toggleable>();
  private List<TypedParameter> outerValues = new ArrayList<TypedParameter>();
  /**
   * The key is the list of outer column values, in the order of outer. List equality compares
   * element by element, so rows with equal values share one entry, and null values are allowed.
   */
  private HashMap<List<Object>, Value> values = new HashMap<List<Object>, Value>();
  private QueryPlan plan;
  
  /**
   * Create a new sub-query cursor
   * @param parent source holding the sub-query
   * @param alias name of the column
   * @param column column definition
   * @param provider provider that executes the sub-query
   * @param owner connection owner
   */
  SubqueryCursor(ValueWrapper parent, String alias, Column column, QueryProvider provider, ConnectionOwner owner) {
    super(parent, column, "", "");
    
    this.source = parent;
    this.provider = provider;
    this.owner = owner;
    this.alias = alias;
  }
  
  protected abstract ColumnNode createCursor(ValueWrapper parent, String alias, Column column, QueryProvider xprovider, ConnectionOwner xowner);

  protected abstract boolean isSupported(ResultCursor cursor) throws Exception;
  
  protected abstract Value readValue(ResultCursor cursor) throws Exception;

  public String getSql(QueryPlan context) throws Exception {
    return SqlBuilder.getInstance().render(source);
  }

  protected Value resolveValue(QueryPlan context) throws Exception {
    // Once a value is cached it is returned without running the query again, even if the
    // parameters have changed.
    if(value != null){
      return value;
    }
    PagedRequestBase request = source.getRequest();
    // create parameters (java to java copy)
    List params = new ArrayList();
    // Each request parameter is copied into a new TypedParameter, and the outer values are
    // appended after them.
    for(NamedValue pvalue : request.getParameters()) {
      params.add(new TypedParameter(pvalue.getName(), pvalue.getValueType(), pvalue.getRawValue()));
    }
    params.addAll(outerValues);
    
    ResultCursor cursor = null;
    // The finally block closes the cursor even when isSupported fails or readValue throws.
    try {
      cursor = provider.executeQuery(request, params, 0, context);
      if(!isSupported(cursor)){
        String sql = SqlBuilder.getInstance().renderQuery(request);
        throw new Exception("Sub-query is wrong or not supported: " + sql);
      }
      value = readValue(cursor);
      return value;
    }finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  @Override
  public void setJoinRange(Toggleable columnStart, Toggleable columnEnd) {
    // Only columnEnd is kept. Each call adds one more outer column, duplicates included.
    outer.add(columnEnd); // a column of the enclosing query
  }

  @Override
  public List<Toggleable> getJoins() {
    // Returns null rather than an empty list when the sub-query is not correlated.
    return outer.isEmpty() ? null : outer;
  }

  @Override
  public boolean isAggregation() {
    return true;
  }

  @Override
  public void load(ColumnSource root) throws Exception {
    plan = root.getContext();
    // An uncorrelated sub-query runs once, here. A correlated one waits for get, because it needs
    // row values. plan is kept for those later runs.
    if (value == null && outer.isEmpty())
      value = resolveValue(root.getContext());
  }

  @Override
  public Value get(Row row) throws Exception {
    // An uncorrelated sub-query gives the same value for every row.
    return outer.isEmpty() ? value : correlatedValue(row);
  }

  /** A correlated sub-query runs with the values of the enclosing query's columns in the row. */
  private Value correlatedValue(Row row) throws Exception {
    List<Object> key = new ArrayList<Object>();
    List<TypedParameter> params = new ArrayList<TypedParameter>();
    for (Toggleable column : outer) {
      Object v = column.resolve(row).getValue();
      key.add(v);
      // Each outer column must also be a Key, or this cast throws ClassCastException. The
      // parameter is named "table.column".
      params.add(new TypedParameter(((Key) column).getTableName() + "." + ((Key) column).getColumnName(), v));
    }
    // The query runs once per distinct tuple of values. Rows with outer values 1, 2, 1 run it
    // twice.
    if (!values.containsKey(key)) {
      outerValues = params;
      // Clearing value makes resolveValue run again instead of returning the previous tuple's
      // result.
      value = null;
      values.put(key, resolveValue(plan));
    }
    return values.get(key);
  }

  @Override
  public Value getDefault(Row row) throws Exception {
    // do nothing
    return null;
  }

  @Override
  protected ColumnNode createChild(int index, SelectResolver.ColumnIndex.ColumnEntry entry) throws Exception {
    // A correlated cursor returns itself, so its per-tuple cache is shared. An uncorrelated one
    // builds a new cursor.
    return outer.isEmpty() ? createCursor(source, alias, getColumn(), provider, owner) : this;
  }
  
  @Override
  public ColumnInfo getColumnInfo(int index) {
    try {
      // If building from alias throws, the label and name are used instead.
      return new ColumnInfo(alias, alias);
    } catch (Exception e) {
      return new ColumnInfo(getLabel(), getName());
    }
  }
}
