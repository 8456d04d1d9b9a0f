package SelneNor;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives the scripts the request of a statement: its parameters by name (with or without @),
 * the SQL text (sql) and the row limit (maxrows).
 */
public class RequestParamsResolver implements StringResolver {
  private final Query query;
  private final List<TypedParameter> parameters;
  private final int maxRows;

  public RequestParamsResolver(Query query, List<TypedParameter> parameters, int maxRows) {
    this.query = query;
    this.parameters = parameters;
    this.maxRows = maxRows;
  }

  @Override
  public String getString(String name) throws QbException3 {
    if (name == null)
      return null;
    if (name.equalsIgnoreCase("maxrows"))
      return Integer.toString(BehaviorFlags.getRowLimit(maxRows));
    if (name.equalsIgnoreCase("sql"))
      return query == null ? null : query.getCommandText();
    String wanted = name.startsWith("@") ? name.substring(1) : name;
    if (parameters != null)
      for (TypedParameter p : parameters) {
        String n = p.getName();
        if (n != null && (n.startsWith("@") ? n.substring(1) : n).equalsIgnoreCase(wanted))
          return p.getValueAsString();
      }
    return null;
  }

  @Override
  public String getString(String name, String defaultValue) throws QbException3 {
    String value = getString(name);
    return value == null ? defaultValue : value;
  }

  @Override
  public String[] getNames() {
    List<String> names = new ArrayList<String>();
    names.add("sql");
    names.add("maxrows");
    if (parameters != null)
      for (TypedParameter p : parameters)
        if (p.getName() != null)
          names.add(p.getName().startsWith("@") ? p.getName().substring(1) : p.getName());
    return names.toArray(new String[names.size()]);
  }

  @Override
  public String getBaseName() {
    return "_request";
  }
}
