package SelneNor;

/**
 * rsb:map: copies attributes from one item to another under new names. The mapping is given as
 * <code>to=from</code> pairs, separated by commas or lines, in <code>map</code> or the element's
 * text (<code>&lt;rsb:map from="_input" to="query" map="Name=name, Id=id"/&gt;</code>); without a
 * mapping every attribute is copied.
 */
public class MapTag implements ValidationRule {
  private final ElementNode element;
  private ValueExpression from;
  private ValueExpression to;
  private ValueExpression map;

  public MapTag(ElementNode element) throws ScriptErrorException {
    this.element = element;
    for (int i = 0; i < element.attributes.size(); i++) {
      Attribute a = (Attribute) element.attributes.elementAt(i);
      String n = a.getName().toLowerCase();
      if (n.equals("from"))
        from = new ValueExpression(a.getValue(), element);
      else if (n.equals("to"))
        to = new ValueExpression(a.getValue(), element);
      else if (n.equals("map"))
        map = new ValueExpression(a.getValue(), element);
      else
        throw new ScriptErrorException("rsb:map", "Unknown attribute " + a.getName() + ".", element);
    }
    if (to == null)
      throw new ScriptErrorException("rsb:map", "The attribute 'to' must be specified for rsb:map.", element);
    if (map == null && element.getText().trim().length() > 0)
      map = new ValueExpression(element.getText(), element);
  }

  @Override
  public void execute(RequestContext context) throws QbException3 {
    context.checkAborted();
    context.setLine(element.line);
    DataItem source = from != null ? context.getItem(from.evaluate(context)) : context.getCurrentItem();
    DataItem target = context.getItem(to.evaluate(context));
    if (map == null) {
      target.add(source);
      return;
    }
    String[] pairs = map.evaluate(context).replace('\n', ',').split(",");
    for (int i = 0; i < pairs.length; i++) {
      String pair = pairs[i].trim();
      if (pair.length() == 0)
        continue;
      int eq = pair.indexOf('=');
      if (eq <= 0)
        throw new ScriptErrorException("rsb:map", "Invalid mapping '" + pair + "'; write it as to=from.", element);
      String targetName = pair.substring(0, eq).trim();
      String sourceName = pair.substring(eq + 1).trim();
      java.util.Vector values = source.getValues(sourceName, true);
      if (values.size() > 0)
        target.setList(targetName, values);
    }
  }

  @Override
  public void accept(ValidationVisitor visitor) throws QbException3 {
    if (visitor instanceof CodeWriter)
      ((CodeWriter) visitor).writeKeyword("RSBMapKeyWord", element, from, to, map);
    else
      visitor.unsupported("rsb:map");
  }
}
