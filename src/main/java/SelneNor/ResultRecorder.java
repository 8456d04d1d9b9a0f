package SelneNor;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the result of a connection's last statement in the connection's local database
 * (MetadataStore), as the table LastResultInfo that can be queried like a table
 * (SqliteTableSource): each record the statement gave back (e.g. the ids of inserted rows) is a
 * row, every column kept as text. A recorded result replaces the one before; a result without
 * records leaves no table.
 */
class ResultRecorder {
  static final String TABLE = "LastResultInfo";

  private final BaseConnection connection;
  private final String table;
  private final Query query;

  /**
   * @param connection The connection whose local database keeps the result.
   * @param table The table the statement ran on.
   * @param query The statement.
   */
  ResultRecorder(BaseConnection connection, String table, Query query) {
    this.connection = connection;
    this.table = table;
    this.query = query;
  }

  /** Writes the records of the result into LastResultInfo, replacing what it held. */
  void record(IntegerResult result) throws Exception {
    CacheSession db = connection.getLocalDatabase().getDatabase();
    db.dropTable(TABLE);
    ColumnInfo[] columns = result.getColumns();
    if (columns.length == 0) {
      return;
    }
    StringBuilder create = new StringBuilder("CREATE TABLE ").append(quote(TABLE)).append(" (");
    StringBuilder insert = new StringBuilder("INSERT INTO ").append(quote(TABLE)).append(" VALUES (");
    for (int i = 0; i < columns.length; i++) {
      create.append(i > 0 ? ", " : "").append(quote(columns[i].getName())).append(" VARCHAR");
      insert.append(i > 0 ? ", ?" : "?");
    }
    db.execute(create.append(")").toString(), new ArrayList<TypedParameter>());
    for (ParamMap record : result.getRecords()) {
      List<TypedParameter> values = new ArrayList<TypedParameter>();
      for (ColumnInfo column : columns) {
        values.add(new TypedParameter(column.getName(), Types.VARCHAR, record.getValue(column.getName())));
      }
      db.execute(insert.toString() + ")", values);
    }
    connection.log("Recorded " + result.getRecords().size() + " rows of the result of [" + query.getSql() + "] on the table ["
        + table + "] in " + TABLE + ".", 3);
  }

  private static String quote(String name) {
    return "\"" + name.replace("\"", "\"\"") + "\"";
  }
}
