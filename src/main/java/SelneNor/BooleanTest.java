/*
 * Wraps one expression and returns its logical negation as an SQL boolean. It returns a null value
 * when the inner expression is invalid or its result is not boolean. Reset and clone are passed
 * down only when the wrapped object is itself a SourceNode.
 */
package SelneNor;

public final class BooleanTest extends SourceNode
{
  private final AbstractCopyableDigest digest;

  public BooleanTest(AbstractCopyableDigest expr)
  {
    digest = expr;
  }

  public boolean isNegatable()
  {
    return true;
  }

  public void reset()
    throws Exception
  {
    if ((digest instanceof SourceNode)) {
      ((SourceNode)digest).reset();
    }
  }

  public boolean isValid()
  {
    return digest.isValid();
  }

  public SqlValue createContext() throws Exception
  {
    // Three-valued logic: an invalid operand or a non-boolean result gives NULL rather than TRUE
    // or FALSE.
    if (!digest.isValid()) {
      return SqlValue.nullValue();
    }
    SqlValue data = digest.createContext();
    if (ValueType.BOOLEAN != data.getValueType()) {
      return SqlValue.nullValue();
    }
    // Negation happens here: an inner true produces "FALSE", and any other boolean result produces
    // "TRUE".
    if (data.asBoolean(false)) {
      return new SqlValue(ValueType.BOOLEAN, "FALSE");
    }
    return new SqlValue(ValueType.BOOLEAN, "TRUE");
  }

  public void accept(SqlVisitor v)
    throws Exception
  {
    v.visit(this);
  }

  public AbstractCopyableDigest getInner()
  {
    return digest;
  }

  public Object clone()
  {
    AbstractCopyableDigest expr = getInner();
    // The operand is deep-copied only when it is a SourceNode; otherwise the clone shares the same
    // operand object.
    if ((expr instanceof SourceNode)) {
      expr = (AbstractCopyableDigest)((SourceNode)expr).clone();
    }
    return new BooleanTest(expr);
  }

  public AbstractCopyableDigest getExpression()
  {
    return getInner();
  }

  @Override
  public String toString()
  {
    return "NOT (" + digest + ")";
  }

  public AbstractCopyableDigest getOperand()
  {
    return getInner();
  }
}
