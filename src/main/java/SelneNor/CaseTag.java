package SelneNor;

/**
 * rsb:case: a branch of rsb:select, taken when the selected value equals <code>value</code>
 * (or matches it as a wildcard pattern with <code>match="glob"</code>, a regular expression with
 * <code>match="regex"</code>).
 */
public class CaseTag implements ValidationRule {
  private final ElementNode element;
  private ValueExpression value;
  private String match = "exact";

  public CaseTag(ElementNode element) throws ScriptErrorException {
    this.element = element;
    if (!(element.getParent() != null && element.getParent().tag instanceof SelectTag))
      throw new ScriptErrorException("rsb:case", "rsb:case can only be within rsb:select.", element);
    for (int i = 0; i < element.attributes.size(); i++) {
      Attribute a = (Attribute) element.attributes.elementAt(i);
      String n = a.getName().toLowerCase();
      if (n.equals("value"))
        value = new ValueExpression(a.getValue(), element);
      else if (n.equals("match") || n.equals("type"))
        match = a.getValue().toLowerCase();
      else
        throw new ScriptErrorException("rsb:case", "Unknown attribute " + a.getName() + ".", element);
    }
    if (value == null)
      throw new ScriptErrorException("rsb:case", "The attribute 'value' must be specified for rsb:case.", element);
  }

  /** True when the branch is taken for a selected value. */
  boolean matches(String selected, RequestContext context) throws QbException3 {
    String v = value.evaluate(context);
    if (match.equals("glob"))
      return WildcardMatcher.matches(selected, v);
    if (match.equals("regex"))
      return java.util.regex.Pattern.compile(v).matcher(selected).find();
    return v.equals(selected);
  }

  @Override
  public void execute(RequestContext context) throws QbException3 {
    context.checkAborted();
    context.setLine(element.line);
    context.runChildren(element);
  }

  @Override
  public void accept(ValidationVisitor visitor) throws QbException3 {
    if (visitor instanceof CodeWriter)
      ((CodeWriter) visitor).writeBlock("case", "RSBCaseKeyWord", element, new Object[] { value, match });
    else
      visitor.unsupported("rsb:case");
  }
}
