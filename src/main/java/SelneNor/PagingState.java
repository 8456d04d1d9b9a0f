package SelneNor;

import java.util.Hashtable;
import java.util.List;

/**
 * Where a result read page by page stands: the executor and request that read the last page,
 * and the token (rows@next) the source gave for the next one. A QueryResultSet keeps it to read
 * the next page when its rows run out (AbstractQueryExecutor.createPagingState).
 */
public class PagingState {
  private final AbstractQueryExecutor executor;
  private final Query query;
  private final List<TypedParameter> parameters;
  private final String tableName;
  private final Hashtable headers;
  private final String pageToken;
  private final long startTime;

  public PagingState(AbstractQueryExecutor executor, Query query, List<TypedParameter> parameters, String tableName,
      Hashtable headers, String pageToken, long startTime) {
    this.executor = executor;
    this.query = query;
    this.parameters = parameters;
    this.tableName = tableName;
    this.headers = headers;
    this.pageToken = pageToken;
    this.startTime = startTime;
  }

  public AbstractQueryExecutor getExecutor() {
    return executor;
  }

  /** The statement whose result is being read. */
  public Query getRequest() {
    return query;
  }

  public List<TypedParameter> getParameters() {
    return parameters;
  }

  /** The table (script) the pages are read from. */
  public String getTableName() {
    return tableName;
  }

  /** The request headers, with rows@next set to the token of the next page. */
  public Hashtable getHeaders() {
    return headers;
  }

  /** The token of the next page. */
  public String getPageToken() {
    return pageToken;
  }

  /** When the statement started, for the log. */
  public long getElapsedTime() {
    return startTime;
  }

  // ---------------------------------------------------------------- other names

  public String getQuery() {
    return getPageToken();
  }

  public long getStartTime() {
    return getElapsedTime();
  }

  /** The parameters of the request (the name QueryResultSet reads them under). */
  public List<TypedParameter> getTarget() {
    return getParameters();
  }

  /** The table the pages are read from (the name QueryResultSet reads it under). */
  public String getPageSize() {
    return getTableName();
  }

  /** The request headers (the name QueryResultSet reads them under). */
  public Hashtable getIteratorId() {
    return getHeaders();
  }
}
