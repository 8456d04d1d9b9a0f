package SelneNor;

/**
 * Answers the parameters of a stored procedure (kind "procedure") for the SQL engine.
 */
public class ProcedureHandler extends ConnectionHandler {
  @Override
  public String getKind() {
    return KIND_PROCEDURE;
  }

  @Override
  public Object resolve(ConnectionOwner connection, String procedure) throws Exception {
    return connection.getProcedureParameters(null, null, procedure);
  }
}
