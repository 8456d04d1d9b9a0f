package SelneNor;

import java.util.UUID;

/**
 * A statement running on a connection, as ConnectionRegistry keeps it for sys_querystats: its
 * id, the id of its connection, its SQL, whether it is running, when it started and how many
 * rows it has affected.
 */
public class ConnectionEntry implements Cloneable {
  /** The id of the statement. */
  public String guid;
  /** The id of the connection the statement runs on. */
  public String name;
  public String sql;
  public boolean active;
  public DateFormatter2 startTime;
  /** The rows the statement has affected so far. */
  public long usageCount;

  private DataQuery handle;

  public ConnectionEntry(DataQuery statement, DateFormatter2 startTime) {
    this.handle = statement;
    this.guid = UUID.randomUUID().toString();
    this.startTime = startTime;
    this.active = true;
    this.usageCount = 0;
    if (statement != null) {
      BaseConnection connection = statement.getConnection();
      this.name = connection == null ? null : connection.getUserConnectionId();
      Query query = statement.getQuery();
      this.sql = query == null ? null : query.getCommandText();
    }
  }

  /** The statement. */
  public DataQuery getHandle() {
    return handle;
  }

  @Override
  public ConnectionEntry clone() {
    try {
      return (ConnectionEntry) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
