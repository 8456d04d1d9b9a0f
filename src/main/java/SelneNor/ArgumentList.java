package SelneNor;

/**
 * A parenthesized list of expressions in a statement, e.g. the values of IN (a, b, c).
 */
public class ArgumentList extends AbstractCopyableDigest {
  private AbstractCopyableDigest[] arguments;

  public ArgumentList(AbstractCopyableDigest... arguments) {
    this.arguments = arguments == null ? new AbstractCopyableDigest[0] : arguments.clone();
  }

  public AbstractCopyableDigest[] getArguments() {
    return arguments.clone();
  }

  public int size() {
    return arguments.length;
  }

  @Override
  public boolean isValid() {
    for (AbstractCopyableDigest a : arguments)
      if (a == null || !a.isValid())
        return false;
    return true;
  }

  /** The value of a list of one expression is the value of the expression; a longer list has no single value. */
  @Override
  public SqlValue createContext() throws Exception {
    if (arguments.length == 1)
      return arguments[0].createContext();
    throw new QbException3("ArgumentList", ErrorFactory2.format("A list of {0} values has no single value.", arguments.length));
  }

  @Override
  public Object clone() {
    AbstractCopyableDigest[] copies = new AbstractCopyableDigest[arguments.length];
    for (int i = 0; i < copies.length; i++)
      copies[i] = arguments[i] == null ? null : (AbstractCopyableDigest) arguments[i].clone();
    return new ArgumentList(copies);
  }

  @Override
  protected void copyFrom(AbstractCopyableDigest from) {
    if (from instanceof ArgumentList)
      this.arguments = ((ArgumentList) from).getArguments();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("(");
    for (int i = 0; i < arguments.length; i++) {
      if (i > 0)
        sb.append(", ");
      sb.append(arguments[i]);
    }
    return sb.append(")").toString();
  }
}
