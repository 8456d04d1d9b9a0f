/*
 * Expression node for a function call. The constructor picks a CAST-specific invoker when the name
 * is CAST in any case, a general one otherwise, and records whether the definition is foldable.
 * bindArguments binds every child, then caches column metadata with the type the invoker resolves.
 * Evaluation evaluates the children against a row and hands their raw values to the invoker.
 */
package SelneNor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FunctionExpression extends Expression
{
  private List<Toggleable> arguments;
  private FunctionInvoker evaluator;
  private Value result;
  private boolean foldable;
  private ColumnInfo cachedValue;

  FunctionExpression(ChainedColumn parent, String functionName, Column name, FunctionDefinition finder)
  {
    super(functionName, name);
    this.evaluator = functionName.equalsIgnoreCase("CAST") ? new CastInvoker(finder) : new FunctionInvoker(finder);

    this.foldable = finder.isFoldable();
    setParent(parent);
  }

  protected ColumnInfo evaluateCachedValue() throws Exception
  {
    int dataType = this.evaluator.resolveType(getArguments());

    return new ColumnInfo(getName(), getColumn(), dataType, DbUtilities.typeName(dataType));
  }

  @Override
  protected ColumnInfo getCurrentValue()
  {
    // Before bindArguments runs, a fresh ColumnInfo without a resolved type is returned.
    return (this.cachedValue != null) ? this.cachedValue : new ColumnInfo(getName(), getColumn());
  }

  @Override
  public void replaceArgument(Toggleable child, Toggleable paramField)
  {
    List params = getArguments();
    if (child == null) {
      params.add(paramField);
    } else {
      for (int i = 0; i < params.size(); i++)
        if (((Toggleable)params.get(i)) == child) {
          params.set(i, paramField);
          break;
        }
    }
  }

  @Override
  public List<Toggleable> getArguments()
  {
    if (this.arguments == null) this.arguments = new ArrayList();
    return this.arguments;
  }

  @Override
  public boolean isConstant()
  {
    for (Toggleable arg : getArguments()) {
      if (!arg.isConstant()) return false;
    }
    return true;
  }

  @Override
  public void bindArguments(ColumnSource source)
    throws Exception
  {
    for (Toggleable arg : getArguments()) {
      arg.bindArguments(source);
    }
    this.cachedValue = evaluateCachedValue();
  }

  @Override
  public Value evaluate(Row row) throws Exception {
    // A foldable expression returns the empty value without calling the invoker. Otherwise Date
    // values are wrapped in DateFormatter2 first, and the result is kept in the result field as
    // well as returned.
    if (this.foldable) {
      this.result = ValueConstants.EMPTY;
    }
    else {
      List values = new ArrayList();
      for (Toggleable arg : getArguments()) {
        Object value = arg.evaluate(row).getValue();
        if ((value != null) && ((value instanceof Date))) value = new DateFormatter2((Date)value);
        values.add(value);
      }
      this.result = new NullValue(this.evaluator.invoke(values.toArray()));
    }
    return this.result;
  }

  @Override
  public Value evaluateNullable(Row row) throws Exception
  {
    if (this.foldable) {
      this.result = ValueConstants.EMPTY;
    }
    else {
      List values = new ArrayList();
      for (Toggleable arg : getArguments()) {
        Value value = arg.evaluateNullable(row);

        if (value != null) {
          Object rawValue = value.getValue();
          if ((rawValue != null) && ((rawValue instanceof Date))) rawValue = new DateFormatter2((Date)rawValue);
          values.add(rawValue);
        }
        else {
          values.add(null);
        }
      }

      this.result = new NullValue(this.evaluator.invoke(values.toArray()));
    }

    return this.result;
  }

  @Override
  public boolean isFoldable()
  {
    return this.foldable;
  }
}
