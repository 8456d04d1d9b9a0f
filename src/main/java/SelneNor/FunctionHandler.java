package SelneNor;

/**
 * Answers the definition of a scalar function (kind "function") for the SQL engine, from the
 * functions known to the connection.
 */
public class FunctionHandler extends ConnectionHandler {
  @Override
  public String getKind() {
    return KIND_FUNCTION;
  }

  @Override
  public Object resolve(ConnectionOwner connection, String function) throws Exception {
    return connection.lookupFunction(function);
  }
}
