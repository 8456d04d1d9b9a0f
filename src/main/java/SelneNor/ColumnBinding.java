package SelneNor;

public class ColumnBinding implements SqlNode
{
  private final AbstractCopyableDigest expression;
  private final SortOrder relation;
  private final boolean selected;
  private final boolean hidden;

  public ColumnBinding(AbstractCopyableDigest expression, SortOrder relation, boolean selected, boolean hidden)
  {
    this.expression = expression;
    this.relation = relation;
    this.selected = selected;
    this.hidden = hidden;
  }

  /**
   * An alias yields its alias, a named value yields its evaluated text, and any other expression
   * yields null. Callers must handle a missing name.
   */
  public String getName()
  {
    if (expression instanceof ColumnAlias)
      return ((ColumnAlias)expression).getAlias();
    else if (expression instanceof NamedValue)
      return ((NamedValue)expression).createContext().asString("");
    else
      return null;
  }

  public SortOrder getRelation()
  {
    return relation;
  }

  public AbstractCopyableDigest getExpression()
  {
    return expression;
  }

  public boolean isSelected()
  {
    return selected;
  }

  public boolean isHidden()
  {
    return hidden;
  }

  @Override
  public Object clone()
  {
    // The copy shares the same expression and sort order objects with this binding.
    return new ColumnBinding(expression, relation, selected, hidden);
  }
}
