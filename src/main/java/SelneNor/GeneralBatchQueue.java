package SelneNor;

import java.sql.Statement;

/**
 * The "General" batch mode (BatchOperationMode=General): every statement of the batch runs, those
 * after a failed one too; each failure is kept with its statement.
 */
public class GeneralBatchQueue extends BatchQueue {
  public GeneralBatchQueue(BaseConnection session) {
    super(session);
  }

  public int[] execute() throws Exception {
    int[] counts = new int[queries.size()];
    errors = new Exception[counts.length];
    for (int i = 0; i < counts.length; i++) {
      try {
        counts[i] = executeOne(queries.get(i));
      } catch (Exception e) {
        errors[i] = e;
        counts[i] = Statement.EXECUTE_FAILED;
      }
    }
    queries.clear();
    return counts;
  }
}
