package SelneNor;

/**
 * A client session of the TDS server as the commands it runs see it: the TDS version it
 * negotiated, the collation and code page of its character data, the database it uses and the
 * connections of the data sources, and the channel its responses go out on.
 */
public interface Connection3 {
  /** The TDS version the session negotiated (0x74000004 for TDS 7.4). */
  long getSessionId();

  /** Encodes and decodes the session's varchar data. */
  ByteStream getStream();

  ColumnSettings getCollation();

  /** The database (data source) the session uses. */
  String getDatabase();

  /** The connection of a data source; its current database for a null or empty name. */
  BaseConnection getConnection(String catalog) throws DatabaseException;

  /** The connection of a data source the session may use, null when there is none of that name. */
  BaseConnection findSession(String name) throws DatabaseException;

  /** The database a USE statement names, without brackets or quotes (lower-cased if asked). */
  String getDatabaseName(Query query, boolean lowerCase) throws DatabaseException;

  /** Makes another database the current one and tells the client (ENVCHANGE and a message). */
  void changeDatabase(String name, ResponseBuffer response) throws DatabaseException;

  /** Sends a message of the given packet type; last ends it (the final packet is marked). */
  void sendMessage(int packetType, byte[] data, boolean last) throws DatabaseException;
}
