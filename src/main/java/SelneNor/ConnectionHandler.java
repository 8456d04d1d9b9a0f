package SelneNor;

/**
 * A handler the SQL engine registers on a connection (ConnectionOwner.register) to look up the
 * objects a statement names. Each handler answers one kind of name; this one answers the
 * connection's properties (kind "connection").
 */
public class ConnectionHandler {
  public static final String KIND_CONNECTION = "connection";
  public static final String KIND_SCHEMA = "schema";
  public static final String KIND_METADATA = "metadata";
  public static final String KIND_FUNCTION = "function";
  public static final String KIND_PROCEDURE = "procedure";

  /** The kind of name the handler answers. */
  public String getKind() {
    return KIND_CONNECTION;
  }

  /** Looks a name up on the connection: here the value of the property of that name. */
  public Object resolve(ConnectionOwner connection, String name) throws Exception {
    return connection.getProperty(name);
  }
}
