package SelneNor;

/**
 * The kinds of database a cache can live in (the CacheDbType property); each picks the
 * {@link DatabaseDialect} that writes its SQL. Generic stands for any other JDBC database.
 */
public enum DatabaseType {
    Generic,
    Derby,
    MySQL,
    Oracle,
    PostgreSQL,
    SQLServer
}
