package SelneNor;

/**
 * rsb:restrict: its body runs only for an authenticated user of the web request who is one of
 * <code>users</code> or in one of <code>roles</code> (comma-separated); its rsb:else part runs
 * otherwise, also when there is no web request.
 */
public class RestrictTag implements ValidationRule, ContainerTag {
  private final ElementNode element;
  private ValueExpression users;
  private ValueExpression roles;
  private ValidationRule otherwise;

  public RestrictTag(ElementNode element) throws ScriptErrorException {
    this.element = element;
    for (int i = 0; i < element.attributes.size(); i++) {
      Attribute a = (Attribute) element.attributes.elementAt(i);
      String n = a.getName().toLowerCase();
      if (n.startsWith("user"))
        users = new ValueExpression(a.getValue(), element);
      else if (n.startsWith("role"))
        roles = new ValueExpression(a.getValue(), element);
      else
        throw new ScriptErrorException("rsb:restrict", "Unknown attribute " + a.getName() + ".", element);
    }
  }

  @Override
  public void handle(ElementNode node) {
    if (node.tag instanceof ElseTag) {
      element.removeChild(node);
      otherwise = node.tag;
    }
  }

  private boolean allowed(RequestContext context) throws QbException3 {
    RecordSource web = RequestContext2.get();
    if (web == null || !web.isAuthenticated())
      return false;
    if (users == null && roles == null)
      return true;
    if (users != null) {
      String[] list = users.evaluate(context).split(",");
      for (int i = 0; i < list.length; i++)
        if (list[i].trim().equalsIgnoreCase(web.getUserName()))
          return true;
    }
    if (roles != null) {
      String[] list = roles.evaluate(context).split(",");
      for (int i = 0; i < list.length; i++)
        if (list[i].trim().length() > 0 && web.isUserInRole(list[i].trim()))
          return true;
    }
    return false;
  }

  @Override
  public void execute(RequestContext context) throws QbException3 {
    context.checkAborted();
    context.setLine(element.line);
    if (allowed(context))
      context.runChildren(element);
    else if (otherwise != null)
      otherwise.execute(context);
  }

  @Override
  public void accept(ValidationVisitor visitor) throws QbException3 {
    if (visitor instanceof CodeWriter)
      ((CodeWriter) visitor).writeBlock("if", "RSBRestrictKeyWord", element, new Object[] { users, roles });
    else
      visitor.unsupported("rsb:restrict");
  }
}
