/*
 * Evaluates one parsed SQL function call against a row, or statically when the row is null. create
 * resolves the function definition from the data source's function registry, using the table
 * context's name or "Dummy" and the locale, and rejects unknown functions or out-of-range argument
 * counts. evaluate passes control to invokeFunction, which evaluates each call member through the
 * recursive evaluateNode and hands the collected values as one array to the function's invoke.
 * Members can be nested calls, column references read from a ParamMap by name or from a
 * ResultCursor by index, literal tokens, binary, logical and comparison nodes, constants, or
 * argument lists. ResultCursor column indexes are cached per instance by column alias, so one
 * instance relies on an unchanged column layout across rows.
 */
package SelneNor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class SqlFunctionExpression implements ExpressionNode2
{
  /**
   * A single comparator is shared by every instance; it decides comparison and boolean-test nodes.
   */
  private static ComparisonEvaluator comparator = new ComparisonEvaluator();

  private BaseConnection dataSource;
  private ResultSink3 tableContext;
  private ChainedColumn functionCall;
  private ObjectStore catalog;
  /**
   * Set once in create; if the registry returns null here, checkArgumentCount throws, so a created
   * instance always has a function.
   */
  private FunctionDefinition function;
  /**
   * Not read in this class except to pass unchanged to nested function expressions.
   */
  private String options;
  /**
   * Used by resolveInternalName to map ParamMap column labels to internal names; it may be null,
   * which turns that mapping off.
   */
  private ColumnInfoList columnLookup = null;
  private Session2 session;

  /// <summary>
  /// Cached column indexes for faster performance for subsequent rows.
  /// Relies on the indexes not changing between 'evaluate' calls.
  /// </summary>
  private Hashtable<ColumnAlias, Integer> columnIndexCache = new Hashtable<ColumnAlias, Integer>();
  private String locale;

  /**
   * Instances are built only through create, which guarantees the function was resolved and its
   * argument count checked.
   */
  private SqlFunctionExpression() {
  }

  /**
   * dataSource and functionCall must be non-null, because both are dereferenced before any check;
   * an unknown function or a wrong member count makes this throw instead of returning.
   */
  public static SqlFunctionExpression create(BaseConnection dataSource, Session2 session, ResultSink3 tableContext, ChainedColumn functionCall, String options, ColumnInfoList columnLookup, String locale)
      throws Exception
  {
    SqlFunctionExpression theObj = new SqlFunctionExpression();

    theObj.dataSource = dataSource;
    theObj.session = session;
    theObj.catalog = dataSource.getFunctionRegistry();
    theObj.tableContext = tableContext;
    theObj.functionCall = functionCall;
    theObj.locale = locale;

    //Try to obtain the table name
    String tableName = tableContext == null ? "Dummy" : tableContext.getTableName();
    // The lookup is by the call's name, scoped to the table name and locale; a null result is
    // reported by the following argument check.
    theObj.function = FunctionRegistry.resolveFunction(theObj.catalog, tableName, functionCall.getName(), locale);
    theObj.options = options;
    // Must run after function is assigned, since it reads both its argument limits and
    // functionCall.
    theObj.checkArgumentCount();
    theObj.columnLookup = columnLookup;

    return theObj;
  }

  /// <summary>
  /// Checks function syntax validity using the function description
  /// </summary>
  private void checkArgumentCount() throws QbException3
  {
    if (function == null)
      throw ErrorFactory2.create("sql:function", "Unknown function: {0}", new Object[]{functionCall.getName()});

    // A maximum of -1 means no upper limit; for example, a maximum of 2 with three call members
    // throws "accepts at most 2 arguments."
    if (function.getMaxArgumentCount() != -1 && functionCall.getMembers().size() > function.getMaxArgumentCount())
    {
      throw new QbException3("sql:function", "Function '" + functionCall.getName() + "'" + " accepts at most "
          + function.getMaxArgumentCount() + " arguments.");
    }

    // The minimum is always enforced; for example, a minimum of 1 with no members throws.
    if (functionCall.getMembers().size() < function.getMinArgumentCount())
    {
      throw new QbException3("sql:function", "Function '" + functionCall.getName() + "'" + " accepts at least "
          + function.getMinArgumentCount() + " arguments.");
    }
  }

  public BaseConnection getDataSource() {
    return dataSource;
  }

  public ColumnInfoList getColumnLookup()
  {
    return columnLookup;
  }

  public Session2 getSession()
  {
    return session;
  }

  public ResultSink3 getTableContext()
  {
    return tableContext;
  }

  @Override
  public ChainedColumn getFunctionCall()
  {
    return functionCall;
  }

  @Override
  public FunctionDefinition getFunction() {
    return function;
  }

  /// <summary>
  /// Evaluates the function expression for the specified row
  /// </summary>
  @Override
  public Object evaluate(Object row) throws Exception {
    // With a null row, constants and nested calls can still be evaluated, but any column reference
    // throws.
    return invokeFunction(this, row);
  }

  /**
   * Returns -1 without touching the cache for any row that is not a ResultCursor. On the first
   * lookup of an alias it searches the cursor's columns and caches the result, and a -1 is cached
   * as well, so a missing column is never searched for again by this instance.
   */
  private static int resolveColumnIndex(Hashtable<ColumnAlias, Integer> columnIndexCache, Object dataRow, ResultSink3 tableContext, ColumnAlias sourceItem)
      throws Exception
  {
    int index = -1;
    if (dataRow instanceof ResultCursor)
    {
      boolean useTable = false;

      // Without a table context, table aliases are ignored and columns match by name and label
      // only.
      if (tableContext != null)
        useTable = tableContext.usesTableNames();

      //Try to find this item in the column index cache first:
      if (!columnIndexCache.containsKey(sourceItem))
      {
        //Store index in cache
        ColumnInfoList columns = new ColumnInfoList(((ResultCursor) dataRow).getColumns());

        String table = null;
        if (useTable)
        {
          TableReference tableNs = sourceItem.getTableNamespace();
          if (tableNs == null) table = null;
          else table = tableNs.getAliasName();
        }
        String columnName = sourceItem.getColumnName();

        String columnLabel = null;

        // Labels take part in the match only when the SourceResolvesAliases setting is on; it
        // defaults to off.
        if (Config.instance.getBoolean(ConnectionProperty.SourceResolvesAliases, false)) {
          columnLabel = sourceItem.getLabel();
        }

        index = columns.indexOf(table, columnName, columnLabel);
        columnIndexCache.put(sourceItem, index);
      } else
      {
        index = columnIndexCache.get(sourceItem);
      }
    }
    return index;
  }

  /**
   * Returns null for a null row and for row types other than ParamMap and ResultCursor.
   */
  private static Object evaluateColumn(Hashtable<ColumnAlias, Integer> columnIndexCache, Object dataRow, ResultSink3 tableContext, ColumnAlias sourceItem,
                                       ColumnInfoList columnLookup) throws QbException3
  {
    if (dataRow == null) return null;

    if (dataRow instanceof ParamMap)
    {
      ParamMap offlineRow = (ParamMap) dataRow;

      String columnName = sourceItem.getLabel();
      // Only the last dot-separated part of the label is kept. A label made only of dots splits
      // into an empty array, so it is looked up unchanged.
      String[] nameParts = columnName.split("\\.");

      if (nameParts.length > 0)
      {
        columnName = resolveInternalName(nameParts[nameParts.length - 1], columnLookup);

        // For example, label "T.Amount" with table name "T" becomes "t.amount" when the row uses
        // qualified names, or "T_Amount" otherwise, assuming no internal-name mapping applies.
        if (sourceItem.getTableName() != null
            && !sourceItem.getTableName().equals(""))
        {
          if (offlineRow.usesQualifiedNames())
          {
            columnName = sourceItem.getTableName() + '.' + columnName;
          }
          else
          {
            columnName = sourceItem.getTableName() + '_' + columnName;
          }
        }

        if (offlineRow.usesQualifiedNames())
        {
          columnName = columnName.toLowerCase();
        }
      }
      return offlineRow.getValue(columnName);
    }
    else
    if (dataRow instanceof ResultCursor)
    {
      ResultCursor result = (ResultCursor) dataRow;
      try
      {
        int index = resolveColumnIndex(columnIndexCache, result, tableContext, sourceItem);
        // A column that cannot be resolved yields null rather than an error.
        return index > -1 ? result.getValue(index) : null;
      }
      catch (Exception ex)
      {
        // Any lookup failure is rethrown as a QbException3 with an empty category and the
        // formatted message.
        throw new QbException3("", EncodingException.formatMessage(ex));
      }
    }

    return null;
  }

  /**
   * Dispatches on the token's type in a fixed order, so a token matching several types is handled
   * by the first branch that matches. Unrecognised tokens yield null.
   */
  private static Object evaluateNode(Object token, SqlFunctionExpression expression, Object row, ColumnInfoList columnLookup)
      throws Exception
  {
    if (token instanceof ChainedColumn)
    {
      // A fresh expression is created for every evaluation of a nested call, so the function is
      // resolved and checked again each row and the nested call starts with its own empty index
      // cache.
      SqlFunctionExpression fxExpr = SqlFunctionExpression.create(expression.dataSource, expression.session, expression.tableContext, (ChainedColumn) token, expression.options, expression.columnLookup, expression.locale);

      return invokeFunction(fxExpr, row);
    }
    else
    if (token instanceof ColumnAlias)
    {
      // Column references need a row.
      if (row == null)
        throw new QbException3("Formula", "This function is result dependent and cannot be evaluated statically.");

      ColumnAlias item = (ColumnAlias) token;

      //Try to find selected item as qualified if it isn't already
      //We have a better chance to reach the same column by guessing a qualified name
      ColumnAlias qualSelectedItem = item;
      ResultSink3 tbl = expression.getTableContext();
      if (tbl != null)
      {
        qualSelectedItem = tbl.findSelectItem(item.getTableName(), item.getColumnName());
        if (qualSelectedItem != null)
        {
          // This lookup also fills the cache for the qualified alias. ParamMap rows always get -1
          // from it, so for them the qualified item is accepted by the row type alone.
          int idx = resolveColumnIndex(expression.columnIndexCache, row, expression.tableContext, qualSelectedItem);

          if (idx > -1
              || row instanceof ParamMap)
          {
            item = qualSelectedItem;
          }
        }
      }

      //Look up a column with the specified name
      return evaluateColumn(expression.columnIndexCache, row, expression.tableContext, item, columnLookup);
    }
    else
    if (token instanceof Token)
    {
      // Tokens evaluate to their raw text, with no conversion.
      return ((Token) token).text;
    }
    else
    if (token instanceof BinaryOperation)
    {
      BinaryOperation term = (BinaryOperation) token;

      // Operands that are column references or nested binary operations are evaluated first and
      // replaced by typed literals. null becomes NULL, String becomes STRING, Boolean becomes
      // BOOLEAN, and anything else becomes NUMBER through toString; for example, an Integer 5
      // becomes NUMBER "5". Other operands pass through unchanged.
      AbstractCopyableDigest arg0 = term.getLeft(), arg1 = term.getRight();

      if (arg0 instanceof ColumnAlias
          || arg0 instanceof BinaryOperation)
      {
        Object arg0Val = evaluateNode(term.getLeft(), expression, row, columnLookup);

        if (arg0Val == null)
          arg0 = new NamedValue(ValueType.NULL, (String) null);
        else if (arg0Val instanceof String)
          arg0 = new NamedValue(ValueType.STRING, arg0Val.toString());
        else if (arg0Val instanceof Boolean)
          arg0 = new NamedValue(ValueType.BOOLEAN, arg0Val.toString());
        else
          arg0 = new NamedValue(ValueType.NUMBER, arg0Val.toString());
      }

      if (arg1 instanceof ColumnAlias
          || arg1 instanceof BinaryOperation)
      {
        Object arg1Val = evaluateNode(term.getRight(), expression, row, columnLookup);

        if (arg1Val == null)
          arg1 = new NamedValue(ValueType.NULL, (String) null);
        else if (arg1Val instanceof String)
          arg1 = new NamedValue(ValueType.STRING, arg1Val.toString());
        else if (arg1Val instanceof Boolean)
          arg1 = new NamedValue(ValueType.BOOLEAN, arg1Val.toString());
        else
          arg1 = new NamedValue(ValueType.NUMBER, arg1Val.toString());
      }

      try
      {
        // A new operation is built from the substituted operands, leaving the parsed tree
        // unchanged for later rows.
        BinaryOperation binAnf = new BinaryOperation(term.getOperator(), arg0, arg1);
        SqlValue result = binAnf.evaluate();
        ValueType resultType = result.getType();

        // Results map to Java values as follows: NULL to null, NUMBER to a number (0 if it cannot
        // be read), BOOLEAN to a boolean (false by default), and any other type to a string (null
        // by default).
        if (resultType == ValueType.NULL)
          return null;

        if (resultType == ValueType.NUMBER)
          return result.asNumber(Integer.valueOf(0));
        else
        if (resultType == ValueType.BOOLEAN)
          return result.asBoolean(false);
        else
          return result.asString((String) null);
      }
      catch (Exception ex)
      {
        throw new QbException3("", EncodingException.formatMessage(ex));
      }
    }
    else
    if (token instanceof AbstractCopyableDigest && ((AbstractCopyableDigest) token).isConstant())
    {
      // Constant nodes are evaluated without the row and converted with the same type mapping as
      // binary results.
      try
      {
        SqlValue result = ((AbstractCopyableDigest) token).evaluate();
        ValueType resultType = result.getType();

        if (resultType == ValueType.NULL)
          return null;

        if (resultType == ValueType.NUMBER)
          return result.asNumber(Integer.valueOf(0));
        else
        if (resultType == ValueType.BOOLEAN)
          return result.asBoolean(false);
        else
          return result.asString((String) null);
      }
      catch (Exception ex)
      {
        throw new QbException3("", EncodingException.formatMessage(ex));
      }
    }
    else
    if (token instanceof LogicalExpression2)
    {
      LogicalExpression2 logic = (LogicalExpression2) token;
      // Both sides are always evaluated, with no short-circuit. A non-Boolean side gives false
      // (for example, null AND true is false), and so does any operator other than And or Or.
      Object leftResult = evaluateNode(logic.getLeft(), expression, row, columnLookup);
      Object rightResult = evaluateNode(logic.getRight(), expression, row, columnLookup);

      if (logic.getOperator() == ConditionOperator.And)
      {
        return leftResult instanceof Boolean
               && rightResult instanceof Boolean
               && ((Boolean) leftResult && (Boolean) rightResult);
      }
      else
      if (logic.getOperator() == ConditionOperator.Or)
      {
        return leftResult instanceof Boolean
               && rightResult instanceof Boolean
               && ((Boolean) leftResult || (Boolean) rightResult);
      }
      return false;
    }
    else
    if (token instanceof BaseTask)
    {
      BaseTask tc = (BaseTask) token;

      // Comparator errors are swallowed and reported as false rather than thrown.
      Object leftResult = evaluateNode(tc.getLeft(), expression, row, columnLookup);
      Object rightResult = evaluateNode(tc.getRight(), expression, row, columnLookup);

      try
      {
        return comparator.compare(leftResult, rightResult, tc.getOperator());
      } catch (Exception ex)
      {
        return false;
      }
    }
    else
    if (token instanceof BooleanTest)
    {
      // The operand's value is compared for equality with the literal false; a comparator error
      // gives false.
      Object theResult = evaluateNode(((BooleanTest) token).getOperand(), expression, row, columnLookup);

      try
      {
        return comparator.compare(false, theResult, CompareOperator.EQUAL);
      } catch (Exception ex)
      {
        return false;
      }
    }
    else
    if (token instanceof ArgumentList)
    {
      // Each argument is evaluated recursively, and the values keep their order in the returned
      // array.
      AbstractCopyableDigest[] args = ((ArgumentList) token).getArguments();
      Object[] ret = new Object[args.length];

      for (int i = 0; i < args.length; i++)
      {
        ret[i] = evaluateNode(args[i], expression, row, columnLookup);
      }

      return ret;
    }
    return null;
  }

  /// <summary>
  /// Invokes the specified function expression.
  /// </summary>
  private static Object invokeFunction(SqlFunctionExpression expression, Object row) throws Exception
  {
    // A null expression, a null catalog or a null function makes the call return null instead of
    // throwing.
    Object functionRet = null;
    //Ensure function exists
    if (expression == null || expression.catalog == null)
    {
      return null;
    }

    List params = new ArrayList();
    FunctionDefinition func = expression.getFunction();

    if (func == null) return null;

    // Functions of this kind receive the expression itself and the row as leading arguments
    if (func instanceof AbstractQbOperation)
    {
      params.add(expression);
      params.add(row);
    }

    ColumnInfoList columnLookup = expression.getColumnLookup();
    ChainedColumn functionCall = expression.getFunctionCall();
    // Members are evaluated in order and appended after any leading entries. For example, an
    // AbstractQbOperation called with two members receives expression, row, first value, second
    // value.
    int mCount = functionCall.getMembers().size();

    for (int i = 0; i < mCount; i++)
    {
      Object refToken = functionCall.getMembers().get(i);
      Object operandResult = evaluateNode(refToken, expression, row, columnLookup);

      params.add(operandResult);
    }

    // Whatever invoke returns or throws passes straight to the caller.
    functionRet = func.invoke(params.toArray(new Object[params.size()]));
    return functionRet;
  }

  /// <summary>
  /// Resolves the specified column name to its internal equivalent if the UseInternalName setting is on
  /// and an associated column collection was passed to this class.
  /// 
  /// If values can't be resolved the original value is returned.
  /// </summary>
  private static String resolveInternalName(String columnToResolve, ColumnInfoList columns) throws QbException3
  {
    // Mapping applies only when the UseInternalName setting is on and a column list was supplied,
    // and only for a column the list contains. For example, "Amount" with internal name "AMT"
    // becomes "AMT", while a null or empty attribute keeps "Amount".
    String result = columnToResolve;
    if (Config.instance.isEnabled(ConnectionProperty.UseInternalName) && columns != null)
    {
      try
      {
        if (columns.containsColumn(null, columnToResolve))
        {
          result = columns.getColumnAttribute(columnToResolve, "internalcolumnname");
        }

        if (result == null || result.length() <= 0)
          result = columnToResolve;
      }
      catch (Exception ex)
      {
        //do nothing
      }
    }
    // An exception from the lookup leaves the original name, because result is only reassigned
    // once the attribute read succeeds.
    return result;
  }

}
