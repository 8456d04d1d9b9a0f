package SelneNor;

import java.util.List;

/**
 * The query behind Statement.getGeneratedKeys: the id of the row the connection inserted last,
 * as the SQL engine's SCOPE_IDENTITY() function gives it.
 */
public class GeneratedKeysQuery {
  public static final String SQL = "SELECT SCOPE_IDENTITY() AS GENERATED_KEY";
  private final BaseConnection session;

  public GeneratedKeysQuery(BaseConnection session) {
    this.session = session;
  }

  public ResultCursor execute(List params) throws Exception {
    ResultFactory factory = session.getResultFactory();
    DataQuery query = factory == null ? null : factory.create(session, 1, SQL);
    if (query == null)
      throw ErrorFactory2.create("ExecutionException", "Invalid query [{0}].", SQL);
    if (params != null)
      query.getParams().addAll(params);
    return query.execute(query.getParams());
  }
}
