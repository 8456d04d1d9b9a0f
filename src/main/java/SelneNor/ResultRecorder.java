package SelneNor;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the result of a connection's last statement (LastResultInfo): each record the statement
 * gave back (e.g. the ids of inserted rows), every column kept as text. The connection keeps its
 * recorder (BaseConnection.addListener), so that a recorded result replaces the one before; a
 * SELECT without FROM reads its last record (SCOPE_IDENTITY).
 */
class ResultRecorder {
  static final String TABLE = "LastResultInfo";

  private final BaseConnection connection;
  private final String table;
  private final Query query;
  private final List<ParamMap> records = new ArrayList<ParamMap>();

  /**
   * @param connection The connection whose result is kept.
   * @param table The table the statement ran on.
   * @param query The statement.
   */
  ResultRecorder(BaseConnection connection, String table, Query query) {
    this.connection = connection;
    this.table = table;
    this.query = query;
  }

  /** Keeps the records of the result. */
  void record(IntegerResult result) throws Exception {
    records.clear();
    records.addAll(result.getRecords());
    connection.log("Recorded " + records.size() + " rows of the result of [" + query.getSql() + "] on the table ["
        + table + "] in " + TABLE + ".", 3);
  }

  /** The records kept, in their order. */
  List<ParamMap> getRecords() {
    return records;
  }
}
