package SelneNor;

import java.util.List;

/**
 * Gives the scripts the connection's properties by name (e.g. [_connection.user]).
 */
public class ConnectionResolver implements StringResolver {
  private final BaseConnection connection;

  public ConnectionResolver(BaseConnection connection) {
    this.connection = connection;
  }

  @Override
  public String getString(String name) throws QbException3 {
    return connection == null ? null : connection.getProperty(name);
  }

  @Override
  public String getString(String name, String defaultValue) throws QbException3 {
    String value = getString(name);
    return value == null ? defaultValue : value;
  }

  @Override
  public String[] getNames() {
    if (connection == null)
      return new String[0];
    List<String> names = connection.getPropertyNames();
    return names.toArray(new String[names.size()]);
  }

  @Override
  public String getBaseName() {
    return "_connection";
  }
}
