package SelneNor;

import java.sql.Statement;

/**
 * The default batch mode: the statements run in order and the batch stops at the first one that
 * fails; it and the statements after it are reported as failed.
 */
public class StandardBatchQueue extends BatchQueue {
  public StandardBatchQueue(BaseConnection session) {
    super(session);
  }

  public int[] execute() throws Exception {
    int[] counts = new int[queries.size()];
    errors = new Exception[counts.length];
    boolean failed = false;
    for (int i = 0; i < counts.length; i++) {
      if (failed) {
        counts[i] = Statement.EXECUTE_FAILED;
        continue;
      }
      try {
        counts[i] = executeOne(queries.get(i));
      } catch (Exception e) {
        errors[i] = e;
        counts[i] = Statement.EXECUTE_FAILED;
        failed = true;
      }
    }
    queries.clear();
    return counts;
  }
}
