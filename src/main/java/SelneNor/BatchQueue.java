package SelneNor;

import java.util.ArrayList;
import java.util.List;

/**
 * The statements of a JDBC batch (Statement.addBatch), run one after the other on the data
 * connection when the batch is executed; the error of each statement that failed is kept.
 */
public abstract class BatchQueue {
  protected BaseConnection session;
  protected List<Query> queries = new ArrayList<Query>();
  protected Exception[] errors = new Exception[0];

  protected BatchQueue(BaseConnection session) {
    this.session = session;
  }

  public void add(Query query) {
    queries.add(query);
  }

  public void clear() {
    queries.clear();
    errors = new Exception[0];
  }

  /** The error of the statement at an index of the last execution, or null when it ran. */
  public Exception getError(int index) {
    return index >= 0 && index < errors.length ? errors[index] : null;
  }

  /** Runs the statements and returns their update counts; the queue is empty afterwards. */
  public abstract int[] execute() throws Exception;

  /** Runs one statement and returns its update count. */
  protected int executeOne(Query query) throws Exception {
    ResultFactory factory = session.getResultFactory();
    DataQuery statement = factory == null ? null : factory.create(session, 1, query.getSql());
    if (statement == null)
      throw ErrorFactory2.create("ExecutionException", "Invalid query [{0}].", query.getSql());
    try {
      ResultCursor result = statement.execute(statement.getParams());
      return result == null ? 0 : Math.max(result.getUpdateCount(), 0);
    } finally {
      statement.close();
    }
  }
}
