/*
 * Manages the cache side of a connection: per-path schema metadata caches, the cache database
 * sessions, and copying query results into cache tables. Schema metadata goes into a static
 * TableCache keyed by the lowercase cachePath, so instances with the same path share it. When
 * schemaCacheDuration is 0, entries are also written to, and read from, the per-instance
 * globalCache. Cache sessions are built from connection properties: the driver defaults to
 * embedded Derby, and a Derby URL is derived from a resolved cache file. executeCachedUpdate
 * streams query rows into a cache table and keeps named transactions in a static map. The static
 * lock is the same object as BaseConnection.lock and guards the shared maps and the cache-file
 * probe.
 */
package SelneNor;

import java.io.File;
import java.net.URLDecoder;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

class DataCache {
   /**
    * Sessions opened by explicit transaction requests, keyed by the uppercase transaction id; the
    * map is static, so any instance can commit or roll back an id that another instance began.
    */
   private static final Hashtable<String, CacheSession> transactions = new Hashtable();
   /**
    * Assigned from BaseConnection.lock in the static initializer; guards keyLocks, tableCaches,
    * expireCaches and the cache-file probe.
    */
   private static Object lock;
   /**
    * One monitor object per uppercase name, created on first request by getLock.
    */
   public static Hashtable<String, Object> keyLocks;
   /**
    * Schema caches keyed by lowercase cache path, created lazily by getSchemaCache and shared by
    * every instance whose cachePath folds to the same key.
    */
   public static Hashtable<String, TableCache> tableCaches;
   /**
    * Written alongside the path cache only when the duration passed in is 0, and then read with a
    * fixed 7200 in place of that duration.
    */
   public TableCache globalCache;
   public MetadataStore metaStore;
   public CacheSession activeDatabase;
   public CacheSession tempDatabase;
   public QueryCacheManager queryCache;
   public CacheSession sqliteDatabase;
   public CacheSession sessionDatabase;
   /**
    * Same value as the literal 7200 used by clearCache and the global cache lookups.
    */
   private static final int defaultCacheTimeout = 7200;
   private static final String EMBEDDED_DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";
   public String cacheBaseName;
   private BaseConnection context;
   /**
    * -1 means the querycache property was never read; any value of 0 or less leaves queryCache
    * unset when it comes from setQueryCacheSize.
    */
   private int queryCacheSize;
   private String cachePath;
   /**
    * Defaults to 3600; a value of 0 sends metadata lookups to globalCache instead of the shared
    * path cache.
    */
   private int schemaCacheDuration;
   /**
    * Key values gathered by the most recent executeCachedUpdate for tables listed in
    * ReplicateQueryIndividualRecords; a new list replaces it on each update that runs a query.
    */
   private ArrayList<String> replicatedRecords;
   /**
    * When set, executeCachedUpdate turns off truncate-first, write-through and missing-key
    * tolerance, and passes the flag to prepareInsert.
    */
   private boolean bypassCache;

   /**
    * Returns a new empty list before any update has run, so callers never receive null; afterwards
    * it returns the live list, not a copy.
    */
   public ArrayList<String> getReplicatedRecords() {
      return this.replicatedRecords == null ? new ArrayList() : this.replicatedRecords;
   }

   /**
    * Opens nothing; initialize, loadSettings and refreshCachePath set up connections and the cache
    * path later.
    */
   public DataCache(BaseConnection context) {
      this.globalCache = new TableCache();
      this.metaStore = null;
      this.activeDatabase = null;
      this.tempDatabase = null;
      this.queryCache = null;
      this.sqliteDatabase = null;
      this.sessionDatabase = null;
      this.cacheBaseName = "cache";
      this.queryCacheSize = -1;
      this.cachePath = "";
      this.schemaCacheDuration = 3600;
      this.bypassCache = false;
      this.context = context;
   }

   /**
    * Reads every remaining row of rs into a case-insensitive, writable map whose values are all
    * text. rs is closed in the finally block, even when reading fails, and any close error is
    * ignored.
    */
   public static List<ParamMap> resultSetToRows(ResultSet rs, BaseConnection connection) throws Exception {
      ArrayList<ParamMap> ret = null;

      try {
         ret = new ArrayList();
         ResultSetMetaData meta = rs.getMetaData();
         // JDBC columns are 1-based, so index i holds the name of column i + 1.
         String[] columns = new String[meta.getColumnCount()];

         for(int i = 0; i < columns.length; ++i) {
            columns[i] = meta.getColumnName(i + 1);
         }

         // Replace column names with the internal names known from the table metadata.
         if (Config.current.isEnabled(ConnectionProperty.UseInternalName)) {
            // Maps each lowercase table name to a column-to-internal-name map, so getPseudoColumns
            // runs at most once per table per result set.
            Hashtable<String, Hashtable<String, String>> internalNameMap = new Hashtable();

            for(int i = 0; i < columns.length; ++i) {
               String table = meta.getTableName(i + 1);
               // Columns with no reported table, or with an empty name, keep the name the driver
               // reported.
               if (!StringUtils2.isNullOrEmpty(table) && !StringUtils2.isNullOrEmpty(columns[i])) {
                  table = table.toLowerCase();
                  if (!internalNameMap.containsKey(table)) {
                     ColumnInfoList columnsList = connection.getPseudoColumns(null, null, table);
                     Hashtable<String, String> tableMap = new Hashtable();

                     for(int y = 0; y < columnsList.size(); ++y) {
                        String column = columnsList.getColumnName(y);
                        String internalColumnName = columnsList.getAttribute(y, "internalcolumnname");
                        if (!StringUtils2.isNullOrEmpty(column) && !StringUtils2.isNullOrEmpty(internalColumnName)) {
                           tableMap.put(column, internalColumnName);
                        }
                     }

                     // Stored even when empty, so later columns of the same table skip the lookup.
                     internalNameMap.put(table, tableMap);
                  }

                  // Matching uses the column name exactly as reported; for example, if table
                  // metadata maps "Name" to "name_int", then a reported "Name" becomes "name_int".
                  if (internalNameMap.containsKey(table) && internalNameMap.get(table).containsKey(columns[i])) {
                     columns[i] = internalNameMap.get(table).get(columns[i]);
                  }
               }
            }
         }

         while(rs.next()) {
            DataItem adp = new DataItem();
            HtcResult row = new HtcResult(adp);
            row.setIgnoreCase(true);
            row.setWritable(true);
            ParamMap hash = row;

            for(int i = 0; i < columns.length; ++i) {
               String column = columns[i];
               Object value = rs.getObject(i + 1);
               // Null becomes the empty string, so a stored row cannot tell SQL NULL from an empty
               // value.
               if (value == null) {
                  value = "";
               }

               // Normalization runs after the internal-name substitution, so it applies to the
               // internal name when one was found.
               column = StringUtils2.normalizeName(column);
               String val = StringUtils2.toText(value);
               // Date values, including subclasses such as java.sql.Timestamp, are reformatted
               // only when ReportsGMTTime is true; otherwise the toText form stays.
               if (value instanceof Date) {
                  Date dateValue = (Date)value;
                  if (Config.current.getBoolean(ConnectionProperty.ReportsGMTTime, false)) {
                     val = (new DateFormatter2(dateValue)).format("yyyy-MM-dd HH:mm:ss", true);
                  }
               }

               hash.put(column, val);
            }

            ret.add(hash);
         }

         return ret;
      } finally {
         try {
            rs.close();
         } catch (Exception ignored) {
         }

      }
   }

   /**
    * Validates the cache connection settings and opens activeDatabase. For Derby,
    * getCacheConnectionUrl builds a URL from the cache location, so the URL is never empty and a
    * session is always created. Any other driver without cacheconnection raises a
    * ConnectionException.
    */
   public void initialize() throws Exception {
      String driver = this.getCacheDriver();
      String connection = this.getCacheConnectionUrl();
      if (!driver.equalsIgnoreCase("org.apache.derby.jdbc.EmbeddedDriver") && StringUtils2.isNullOrEmpty(connection)) {
         throw ErrorFactory2.create("ConnectionException", "The Cache Connection property was not set.", new Object[0]);
      } else {
         if (!StringUtils2.isNullOrEmpty(connection)) {
            this.activeDatabase = this.createConnection();
         }

      }
   }

   /**
    * Releases resources in a fixed order: the session database, activeDatabase, the metadata
    * store, then the temp database. A failure in an earlier step propagates and skips the later
    * steps. Only a temp database failure is logged at level 3 and rethrown as a CacheException.
    */
   public void close() throws Exception {
      if (this.sessionDatabase != null) {
         this.sessionDatabase.close();
      }

      if (this.activeDatabase != null) {
         this.activeDatabase.shutdown();
      }

      if (this.metaStore != null) {
         this.metaStore.close();
      }

      if (this.tempDatabase != null) {
         try {
            this.tempDatabase.close();
         } catch (Exception ex) {
            String mex = "Temp database failed to close. Error: " + StringUtils2.toText(ex);
            this.context.log(mex, 3);
            throw new CacheException(ErrorFactory2.formatMessage("Temp database creation failed. Error: {0}", new Object[]{StringUtils2.toText(ex)}));
         }

         this.context.log("Temp database closed successfully.", 3);
      }

   }

   /**
    * Builds, but does not connect, a SQLite session on cache.db inside the cache location; later
    * calls keep the first session.
    */
   public void createSqliteDatabase() throws Exception {
      String dbName = PathUtils.combine(this.getCacheLocation(), "cache.db");
      if (this.sqliteDatabase == null) {
         this.sqliteDatabase = new CacheSession(DatabaseDialect.sqliteDialect.getDriverClassName(), "jdbc:sqlite://" + dbName);
      }

   }

   /**
    * Mirrors the source's tables, views and procedures into the SQLite session. Nothing happens
    * unless createSqliteDatabase ran first. Metadata is registered only on the call that makes the
    * first connection; once connected, later calls do nothing.
    */
   public void populateSqliteSchema() throws Exception {
      if (this.sqliteDatabase != null) {
         if (!this.sqliteDatabase.isConnected()) {
            this.sqliteDatabase.connect();
            if (StringUtils2.isNullOrEmpty(this.context.getCatalog())) {
            }

            if (StringUtils2.isNullOrEmpty(this.context.getSchema())) {
            }

            TableList tables = this.context.getTableSet(null, null, null);

            for(int i = 0; i < tables.size(); ++i) {
               String tableName = tables.getName(i);
               String tableCat = tables.getCatalog(i);
               String tableSchema = tables.getSchema(i);
               ColumnInfoList columns = this.context.getPseudoColumns(tableCat, tableSchema, tableName);
               // The fourth argument is false for tables here and true for views below.
               this.sqliteDatabase.registerTable(tableCat, tableSchema, tableName, false, columns);
            }

            TableList views = this.context.getViewSet(null, null, null);

            for(int i = 0; i < views.size(); ++i) {
               String viewName = views.getName(i);
               String viewCat = views.getCatalog(i);
               String viewSchema = views.getSchema(i);
               ColumnInfoList columns = this.context.getPseudoColumns(viewCat, viewSchema, viewName);
               this.sqliteDatabase.registerTable(viewCat, viewSchema, viewName, true, columns);
            }

            ListItemArray procedures = this.context.getProcedureSet(null, null, null);

            for(int i = 0; i < procedures.size(); ++i) {
               String procedureName = procedures.getName(i);
               String procedureCat = procedures.getCatalog(i);
               String procedureSchema = procedures.getSchema(i);
               ProcedureParameterList columns = this.context.getProcedureSetFiltered(procedureCat, procedureSchema, procedureName);
               this.sqliteDatabase.registerProcedure(procedureCat, procedureSchema, procedureName, columns);
            }

         }
      }
   }

   /**
    * Without force, only a path that is already non-empty is refreshed. Because the constructor
    * sets "", the first assignment needs force true.
    */
   public void refreshCachePath(boolean force) {
      if (force || !StringUtils2.isNullOrEmpty(this.cachePath)) {
         this.cachePath = this.context.toConnectionString(true);
      }

   }

   public int getQueryCacheSize() {
      return this.queryCacheSize;
   }

   /**
    * Reads the querycache and schemacacheduration properties. Absent or empty properties keep -1
    * and 3600. A non-numeric value leaves the field at 0 and throws a ConnectionException.
    */
   public void loadSettings() throws Exception {
      String queryCacheStr = this.context.getProperty("querycache");
      if (queryCacheStr != null && queryCacheStr.length() > 0) {
         this.queryCacheSize = 0;

         try {
            this.queryCacheSize = Integer.parseInt(queryCacheStr);
         } catch (Exception ex) {
            throw ErrorFactory2.create("ConnectionException", "The QueryCache property requires a numeric value.", new Object[0]);
         }

         if (this.queryCacheSize > 0) {
            // A registered manager for this path is reused; getOrCreate runs only when none is
            // found.
            this.queryCache = QueryCacheManager.getInstance(this.cachePath);
            if (this.queryCache == null) {
               this.queryCache = QueryCacheManager.getOrCreate(this.cachePath);
            }
         }
      }

      String schemaCacheDurationStr = this.context.getProperty("schemacacheduration");
      if (schemaCacheDurationStr != null && schemaCacheDurationStr.length() > 0) {
         this.schemaCacheDuration = 0;

         try {
            this.schemaCacheDuration = Integer.parseInt(schemaCacheDurationStr);
         } catch (Exception ex) {
            throw ErrorFactory2.create("ConnectionException", "The SchemaCacheDuration property requires an integer value.", new Object[0]);
         }
      }

   }

   /**
    * Handles transaction control requests and copies the rows of req's query into the cache table
    * through cs, returning the number of rows processed. Begin, commit and rollback each return 0
    * without running a query. When a request carries a transaction id, the stored session replaces
    * the cs argument. The merge path keeps its BatchMerger on the metadata cache's activeDatabase,
    * and the finally block commits or discards it.
    */
   public ResultCursor executeCachedUpdate(String pid, CacheSession cs, TransactionRequest req, List<TypedParameter> params) throws Exception {
      DataCache dc = this.context.getMetadataCache();
      int affected = 0;
      // Plain requests always pass. A begin, commit or rollback request passes only with a
      // non-empty id; otherwise it reaches the "Transaction Id was missing" branch.
      if (!req.isBeginTransaction() && !req.isCommitTransaction() && !req.isRollbackTransaction() || req.getTransactionId() != null && req.getTransactionId().length() > 0) {
         if (req.getTransactionId() != null && req.getTransactionId().length() > 0) {
            if (req.isBeginTransaction()) {
               // Ids are uppercased everywhere, so "t1" and "T1" name the same transaction.
               if (transactions.containsKey(req.getTransactionId().toUpperCase())) {
                  throw ErrorFactory2.create("ExecutionException", "Transaction [{0}] is already open.", new Object[]{req.getTransactionId()});
               }

               // The session comes from the connection's metadata cache, not from cs, and
               // auto-commit is turned off only after open.
               cs = dc.createConnection();
               transactions.put(req.getTransactionId().toUpperCase(), cs);
               cs.inTransaction = true;
               cs.open();
               cs.getConnection().setAutoCommit(false);
               return new IntegerResult(affected);
            }

            // A request that carries an id but does not begin a transaction must find a stored
            // session, or it fails.
            cs = transactions.get(req.getTransactionId().toUpperCase());
            if (cs == null) {
               throw ErrorFactory2.create("ExecutionException", "The transaction [{0}] does not exist.", new Object[]{req.getTransactionId()});
            }

            if (req.isCommitTransaction()) {
               // The session is closed and removed only after commit or rollback succeeds; if
               // either throws, the entry stays in the map.
               cs.getConnection().commit();
               cs.close();
               transactions.remove(req.getTransactionId().toUpperCase());
               return new IntegerResult(affected);
            }

            if (req.isRollbackTransaction()) {
               cs.getConnection().rollback();
               cs.close();
               transactions.remove(req.getTransactionId().toUpperCase());
               return new IntegerResult(affected);
            }
         }

         // The timestamp is written before the query check, so a request with a timestamp and no
         // query still updates it.
         if (req.hasTimestamp()) {
            TableReference schemaReference = req.getTable();
            String ts = req.getTimestamp();
            cs.updateTimestamp(schemaReference.getTableName(), ts);
         }

         if (req.getQuery() == null) {
            return new IntegerResult(affected);
         } else {
            SqlBuilder queryBuilder = SqlBuilder.create();
            queryBuilder.setQuoteSettings(this.context.getQuoteSettings());
            queryBuilder.append(req.getQuery());
            String query = queryBuilder.build();
            String tableName = req.getTable().getTableName();
            DataQuery stmt = (new QueryBuilder()).createStatement(this.context, 1, query);
            // Turns off the statement's own caching for this read.
            if (stmt instanceof CachedQuery) {
               ((CachedQuery)stmt).setCacheEnabled(false);
            }

            if (req.isSampleOnly()) {
               // A sample request stops after 2 source rows.
               stmt.setMaxRows(2);
            }

            ResultCursor cq = stmt.execute(params);
            ConnectionOptions cc = this.getCacheSettings();
            // Each option is on when either the request or the connection's cache settings enable
            // it.
            boolean wt = req.isWriteThrough() || cc.isWriteThrough();
            boolean ffd = req.isTruncateFirst() || cc.isTruncateFirst();
            boolean suspendErrors = req.isSuspendErrors() || cc.isSuspendErrors();
            // Truncating first forces missing-key tolerance off.
            boolean allowMissingPK = !ffd && (req.isAllowMissingPrimaryKey() || cc.isAllowMissingPrimaryKey());
            boolean continueOnBatchFailure = req.isContinueOnError() || cc.isContinueOnError();
            boolean failedBatch = false;
            int count = 0;
            if (this.bypassCache) {
               ffd = false;
               wt = false;
               allowMissingPK = false;
            }

            // Merged requests send rows through a BatchMerger instead of saving them one by one;
            // sample requests never merge.
            boolean hasIndividualRecords = req.mergeRows && !req.isSampleOnly();
            // Replaced on each call that reaches here, so after a failure it holds only the keys
            // read before the error.
            this.replicatedRecords = new ArrayList();

            int affectedRows;
            try {
               if (ffd) {
                  cs.truncateTable(tableName);
               }

               if (hasIndividualRecords) {
                  // prepare must run before the loop calls addRow; the merger sits on
                  // activeDatabase, not on cs.
                  this.context.getMetadataCache().activeDatabase.batchMerger = new BatchMerger(cs, cq.getColumnInfo(), req);
                  this.context.getMetadataCache().activeDatabase.batchMerger.prepare(req);
                  this.context.getMetadataCache().activeDatabase.inTransaction = true;
               }

               ResultSink3 mrs;
               // The sink that describes the output columns comes from the cursor itself when it
               // provides one. Otherwise it comes from the parsed query, rewritten first if its
               // select needs it and given a resolver built from the cursor's columns.
               if (cq instanceof AbstractResultSet) {
                  mrs = ((AbstractResultSet)cq).getResultSink();
               } else {
                  Query q = stmt.getQuery();
                  if (q.getSelect() != null && q.getSelect().isRewriteNeeded()) {
                     q = SelectRewriter.rewriteQuery(q, cq);
                  }

                  SchemaColumnResolver resolvedColumnInfo = new SchemaColumnResolver(this.context, null, new ColumnInfoList(cq.getColumnInfo()));
                  q.getResultSink().setColumnResolver(resolvedColumnInfo);
                  mrs = q.getResultSink();
               }

               cs.prepareInsert(tableName, mrs, cq.getColumnInfo(), allowMissingPK, suspendErrors, null, this.bypassCache);
               if (wt) {
                  // Write-through batching starts only after prepareInsert, and rows then go
                  // through addBatchRow instead of saveRow.
                  cs.startBatch();
               }

               StringBuilder batchErrors = new StringBuilder();
               // The first row is fetched before the loop; each branch below is responsible for
               // advancing the cursor.
               boolean moreRows = cq.next();
               int trackRecordIndex = -1;
               // Find the column whose values are recorded for individually replicated tables.
               if (isReplicatedQuery(tableName)) {
                  // The first column that RowUtils reports as a key is tracked; if there is none,
                  // the index stays -1 and nothing is recorded.
                  for(int i = 0; i < RowUtils.getColumnCount(cq); ++i) {
                     if (RowUtils.isKeyColumn(cs, cq, i)) {
                        trackRecordIndex = i;
                        break;
                     }
                  }
               }

               // Errors collected under continue-on-error are thrown together as one exception,
               // and only after every row has been tried.
               while(true) {
                  if (!moreRows) {
                     if (batchErrors.length() > 0) {
                        throw new Exception(batchErrors.toString());
                     }
                     break;
                  }

                  // A non-null pid that is no longer active stops the copy between rows; a null
                  // pid skips the check.
                  if (pid != null && !ConnectionRegistry.isActive(pid)) {
                     throw new Exception("Operation interrupted.");
                  }

                  if (trackRecordIndex != -1) {
                     this.replicatedRecords.add(RowUtils.getValue(cq, trackRecordIndex).toString());
                  }

                  if (hasIndividualRecords) {
                     // The merger's return value decides whether the loop continues; this branch
                     // does not call cq.next itself.
                     moreRows = this.context.getMetadataCache().activeDatabase.batchMerger.addRow(cq, true);
                  } else {
                     try {
                        if (wt) {
                           cs.addBatchRow(cq);
                        } else {
                           cs.saveRow(cq);
                        }

                        moreRows = cq.next();
                     } catch (Exception rowError) {
                        // Without continue-on-error, the first row failure ends the copy. With it,
                        // the message uses a 1-based row number, so a failure on the third row
                        // logs "Failed to cache row [3]".
                        if (!continueOnBatchFailure) {
                           throw rowError;
                        }

                        batchErrors.append("Failed to cache row [").append(count + 1).append("] ").append(StringUtils2.toText(rowError)).append(System.getProperty("line.separator"));
                        moreRows = cq.next();
                     }
                  }

                  // Counts every row tried, failed ones included, and reports one unit of usage
                  // per row for pid.
                  ++count;
                  ConnectionRegistry.addUsage(pid, 1L);
               }

               failedBatch = false;
               affectedRows = count;
            } catch (Exception e) {
               Exception ex = e;
               // Only the request's own suspend flag adds the count to the message; for example, a
               // failure after 5 rows adds " Cache update affected: 5.".
               if (count > 0 && req.isSuspendErrors()) {
                  ex = new Exception(StringUtils2.toText(e) + " Cache update affected: " + count + ".");
               }

               this.context.log("Cache failed: " + StringUtils2.toText(ex), 0);
               failedBatch = true;
               throw ex;
            } finally {
               try {
                  if (failedBatch) {
                     if (this.context.getMetadataCache().activeDatabase.batchMerger != null && this.context.getMetadataCache().activeDatabase.batchMerger.started) {
                        this.context.getMetadataCache().activeDatabase.batchMerger.rollback();
                        if (this.context.getMetadataCache().activeDatabase.batchMerger.valid) {
                           this.context.getMetadataCache().activeDatabase.batchMerger.dropTable(this.context.getMetadataCache().activeDatabase.batchMerger.tempTable);
                        }

                        this.context.getMetadataCache().activeDatabase.batchMerger.close();
                        this.context.getMetadataCache().activeDatabase.batchMerger = null;
                     }
                  } else if (this.context.getMetadataCache().activeDatabase.batchMerger != null) {
                     this.context.getMetadataCache().activeDatabase.batchMerger.commitMerge(false);
                     this.context.getMetadataCache().activeDatabase.batchMerger = null;
                  }
               } finally {
                  cs.finish(!failedBatch);
               }

               cq.close();
            }

            return new IntegerResult(affectedRows);
         }
      } else {
         throw ErrorFactory2.create("ExecutionException", "Transaction Id was missing.", new Object[0]);
      }
   }

   /**
    * Runs req's query and applies each result row as an update to an existing cache table. The
    * return value is the number of rows whose update changed at least one record; for example, 10
    * source rows with 7 matches give 7. If the table does not exist, it returns 0 without
    * preparing anything, and the cursor is still closed.
    */
   public ResultCursor executeCachedSelect(String pid, CacheSession cs, TransactionRequest req, List<TypedParameter> params) throws Exception {
      int obm = 0;
      String query = SqlBuilder.create().toSql(req.getQuery());
      String tableName = req.getTable().getTableName();
      DataQuery stmt = (new QueryBuilder()).createStatement(this.context, 1, query);

      int updatedRows;
      ResultCursor cq = null;
      try {
         cq = stmt.execute(params);
         if (!cs.tableExists(tableName)) {
            return new IntegerResult(obm);
         }

         boolean allowMissingPK = req.isAllowMissingPrimaryKey() || cs.getOptions().isAllowMissingPrimaryKey();
         boolean suspendErrors = req.isSuspendErrors() || cs.getOptions().isSuspendErrors();
         cs.prepareUpdate(tableName, stmt.getQuery().getResultSink(), cq.getColumnInfo(), allowMissingPK, suspendErrors, null);
         int count = 0;

         while(cq.next()) {
            cs.updateRow(cq);
            if (cs.getUpdateCount() > 0) {
               ++count;
            }
         }

         // finish(true) runs only after all rows succeed; any failure calls finish(false) and
         // rethrows.
         cs.finish(true);
         updatedRows = count;
      } catch (Exception ex) {
         cs.finish(false);
         throw ex;
      } finally {
         if (cq != null) {
            cq.close();
         }
      }

      return new IntegerResult(updatedRows);
   }

   /**
    * Each call builds a new, unopened session from the current properties; an unrecognized
    * cachedbtype throws here.
    */
   public CacheSession createConnection() throws Exception {
      CacheSession cs = new CacheSession(this.getCacheDriver(), this.getCacheConnectionUrl(), this.parseCacheDbType(), this.getCacheSettings());
      cs.owner = this.context;
      return cs;
   }

   /**
    * The QueryCache property is written only when the size changes, and it is set to null for a
    * size of 0 or less. A positive size reuses or creates the manager for cachePath; any other
    * size drops the reference.
    */
   public void setQueryCacheSize(int value) throws Exception {
      if (this.queryCacheSize != value) {
         this.queryCacheSize = value;
         this.context.setProperty("QueryCache", this.queryCacheSize > 0 ? value + "" : null);
      }

      if (this.queryCacheSize > 0) {
         if (this.queryCache == null) {
            this.queryCache = QueryCacheManager.getInstance(this.cachePath);
            if (this.queryCache == null) {
               this.queryCache = QueryCacheManager.getOrCreate(this.cachePath);
            }
         }
      } else {
         this.queryCache = null;
      }

   }

   /**
    * Returns the same monitor for names that differ only in case, creating it on first request; a
    * null column throws.
    */
   public static Object getLock(String column) {
      synchronized(lock) {
         column = column.toUpperCase();
         Object result;
         if (keyLocks.containsKey(column)) {
            result = keyLocks.get(column);
         } else {
            result = new Object();
            keyLocks.put(column, result);
         }

         return result;
      }
   }

   /**
    * Replaces the cached rows that belong to syncColumn. It first deletes rows whose tablename
    * column equals that value, then appends rows through storeTableRows. The result is false for a
    * null connection, empty rows or empty table name, and for any failure. When both case settings
    * are on, lowercase is applied last and wins.
    */
   public boolean refreshTableCache(DbConnection connection, String table, List<ParamMap> rows, String syncColumn) {
      boolean ret = false;
      if (connection != null && rows != null && rows.size() != 0 && table != null && !table.equals("")) {
         if (this.getCacheSettings().isUpperCase()) {
            syncColumn = syncColumn.toUpperCase();
         }

         if (this.getCacheSettings().isLowerCase()) {
            syncColumn = syncColumn.toLowerCase();
         }

         try {
            if (TableUtils.tableExists(connection, table)) {
               if (syncColumn != null && syncColumn.length() > 0) {
                  // Single quotes are doubled for the SQL literal; for example, O'Hare becomes
                  // 'O''Hare'.
                  syncColumn = "tablename = '" + syncColumn.replace("'", "''") + "'";
               }

               TableUtils.executeSql(connection, StringUtils2.format("DELETE FROM {0} WHERE ({1})", new String[]{connection.quoteIdentifier(table), syncColumn}));
            }

            ret = this.storeTableRows(connection, table, rows);
         } catch (Exception ex) {
            ret = false;
         }

         return ret;
      } else {
         return false;
      }
   }

   /**
    * Stores under the shared path cache and, when schemaCacheDuration is 0, also under
    * globalCache.
    */
   public void cacheTable(String table, TableInfo schema, ObjectType type) {
      this.putTableCache(this.cachePath, table, schema, type, this.schemaCacheDuration);
   }

   /**
    * Returns a clone, so callers can change the result without affecting the cache.
    */
   public TableInfo getCachedTable(String table, ObjectType type) {
      return this.getTableCache(this.cachePath, table, type, this.schemaCacheDuration);
   }

   /**
    * Returns null for object types other than tables and views.
    */
   public TableInfo[] getCachedTables(ObjectType type) {
      return this.getTableCaches(this.cachePath, type, this.schemaCacheDuration);
   }

   /**
    * Null or empty column arrays are ignored.
    */
   public void cacheColumns(String table, ColumnInfo[] columns) {
      this.putColumnCache(this.cachePath, table, columns, this.schemaCacheDuration);
   }

   /**
    * Returns a copy of the cached columns, or null when none are cached.
    */
   public ColumnInfo[] getCachedColumns(String table) {
      return this.getColumnCache(this.cachePath, table, this.schemaCacheDuration);
   }

   /**
    * Created once and bound to this connection on first use.
    */
   public MetadataStore getMetadataStore() {
      if (this.metaStore == null) {
         this.metaStore = new MetadataStore(null);
         this.metaStore.setConnection(this.context);
      }

      return this.metaStore;
   }

   /**
    * Creates a Derby database named from 'C' and the user connection id. It lives in memory unless
    * tempdblocation is set. With the default location the URL becomes "jdbc:derby:memory:" plus
    * the name plus ";create=true". Primary keys are not enforced. Each call replaces tempDatabase,
    * and failures are logged at level 3 and rethrown as a ConnectionException.
    */
   public CacheSession createTempDatabase() throws Exception {
      String tempLocation = this.context.getProperty("tempdblocation");

      try {
         if (tempLocation == null || tempLocation.length() <= 0) {
            tempLocation = ":memory:";
         }

         String databaseName = 'C' + this.context.getUserConnectionId();
         this.tempDatabase = new CacheSession("org.apache.derby.jdbc.EmbeddedDriver", "jdbc:derby" + tempLocation + databaseName + ";create=true");
         ConnectionOptions cc = new ConnectionOptions();
         cc.setEnforcePrimaryKeys(false);
         this.tempDatabase.setOptions(cc);
         this.tempDatabase.open();
      } catch (Exception ex) {
         String mex = "Temp database creation failed. Error: " + StringUtils2.toText(ex);
         this.context.log(mex, 3);
         throw ErrorFactory2.create("ConnectionException", "Temp database creation failed. Error: {0}", new Object[]{StringUtils2.toText(ex)});
      }

      this.context.log("Temp database created successfully.", 3);
      return this.tempDatabase;
   }

   /**
    * Any connect failure is swallowed and returns null, so callers must check for null.
    */
   public DbConnection openConnection(String connection, String password) {
      DbConnection ret = null;

      try {
         ret = TableUtils.connect(connection, password, this.getCacheSettings());
      } catch (Exception ex) {
         ret = null;
      }

      return ret;
   }

   public void closeConnection(DbConnection connection) throws SQLException {
      if (connection != null) {
         connection.close();
      }

   }

   /**
    * Reads every row of the cache table, optionally only rows whose tablename column equals
    * syncColumn. It returns null for invalid arguments and an empty list when the table does not
    * exist. On a read failure it clears the partial result and drops the table, so the next
    * storeTableRows call recreates it.
    */
   public List<ParamMap> loadTableRows(DbConnection connection, String table, String syncColumn) {
      List<ParamMap> ret = new ArrayList();
      if (table != null && table.length() != 0 && connection != null) {
         if (syncColumn == null) {
            syncColumn = "";
         }

         if (this.getCacheSettings().isUpperCase()) {
            table = table.toUpperCase();
            syncColumn = syncColumn.toUpperCase();
         } else if (this.getCacheSettings().isLowerCase()) {
            table = table.toLowerCase();
            syncColumn = syncColumn.toLowerCase();
         }

         try {
            if (TableUtils.tableExists(connection, table)) {
               if (syncColumn != null && syncColumn.length() > 0) {
                  // Here the tablename column is quoted as an identifier, with single quotes in
                  // the value doubled.
                  syncColumn = connection.quoteIdentifier("tablename") + "= '" + syncColumn.replace("'", "''") + "'";
               }

               connection.execute(TableUtils.buildSelect(connection, table, syncColumn), false);
               connection.openCursor();

               while(connection.next()) {
                  DataItem adp = new DataItem();
                  HtcResult row = new HtcResult(adp);
                  row.setIgnoreCase(true);
                  row.setWritable(true);
                  ParamMap hash = row;
                  int columnCount = connection.getColumnCount();

                  for(int i = 0; i < columnCount; ++i) {
                     Object value = connection.getValue(i);
                     if (value == null) {
                        value = "";
                     }

                     // Values are stored as toString text, with null as "".
                     hash.put(connection.getColumnName(i), value.toString());
                  }

                  ret.add(hash);
               }
            }
         } catch (Exception ex) {
            ret.clear();

            try {
               TableUtils.dropTable(connection, table);
            } catch (Exception ignored) {
            }
         }

         return ret;
      } else {
         return null;
      }
   }

   /**
    * Writes rows into the cache table, creating it first if needed. Column names come from the
    * first row's keys, and every column gets the connection's string type of length 2000. For
    * example, keys id and name give "CREATE TABLE t (id <type>, name <type>)" and an insert with
    * "(?,?)". An existing table is assumed to have matching columns. It returns true only after
    * every insert succeeds.
    */
   public boolean storeTableRows(DbConnection connection, String table, List<ParamMap> rows) throws SQLException {
      if (this.getCacheSettings().isUpperCase()) {
         table = table.toUpperCase();
      } else if (this.getCacheSettings().isLowerCase()) {
         table = table.toLowerCase();
      }

      boolean ret = false;
      connection.reset();
      if (connection != null && rows != null && rows.size() != 0 && table != null && !table.equals("")) {
         try {
            String createClause = "";
            String insertName = "";
            String values = "";
            Vector<String> keys = new Vector();

            for(String col : rows.get(0).keys()) {
               // A separator is added before every column except the first, detected by insertName
               // still being empty.
               if (!insertName.equals("")) {
                  createClause = createClause + ",";
                  insertName = insertName + ",";
                  values = values + ",";
               }

               keys.add(col);
               createClause = createClause + connection.quoteIdentifier(col) + " " + connection.getTypeName("string", 2000);
               insertName = insertName + connection.quoteIdentifier(col);
               values = values + "?";
            }

            String insertSQL = "INSERT INTO " + connection.quoteIdentifier(table) + " (" + insertName + ") VALUES (" + values + ")";
            String createSQL = "CREATE TABLE " + connection.quoteIdentifier(table) + " (" + createClause + ")";

            try {
               if (!TableUtils.tableExists(connection, table)) {
                  TableUtils.executeSql(connection, createSQL);
               }

               for(ParamMap row : rows) {
                  Vector<Object> vals = new Vector();

                  for(int i = 0; i < keys.size(); ++i) {
                     // Values are bound in key order from the first row, so every row is read by
                     // the same keys.
                     vals.add(row.get(keys.get(i)));
                  }

                  TableUtils.executeWithParameters(connection, insertSQL, vals);
               }
            } catch (Throwable e) {
               // Rethrown so the outer handler drops the table on any Exception; an Error passes
               // out without the drop.
               throw e;
            }

            ret = true;
         } catch (Exception ex) {
            if (connection != null) {
               TableUtils.dropTable(connection, table);
            }
         }

         return ret;
      } else {
         return ret;
      }
   }

   public void clearCache() {
      // Expires every path cache and the global cache with the same 7200 window.
      this.expireCaches(7200);
   }

   /**
    * Chooses the cache file path. A local database location gives its directory plus
    * cacheBaseName. Otherwise the name comes from the jar that holds this class, without its
    * extension; for example, lib/foo.jar gives "foo". That name is resolved through the
    * connection, then a test file is created and removed under the shared lock.
    */
   public String resolveCacheFile() throws QbException3 {
      this.context.checkState();
      String cacheFile = "";
      String database = this.context.getLocation2();
      String resolvedPath = StringUtils2.getDirectoryName(database);
      String parentFolderPath = this.context.resolvePath(this.context.getLocation2(), false);
      // Remote locations never use their directory, so the jar-based name applies.
      if (StringUtils2.isRemotePath(database)) {
         resolvedPath = "";
         parentFolderPath = "";
      }

      if (!StringUtils2.isNullOrEmpty(resolvedPath)) {
         return StringUtils2.combinePath(resolvedPath, this.cacheBaseName);
      } else {
         if (!StringUtils2.isNullOrEmpty(parentFolderPath)) {
            StringUtils2.combinePath(parentFolderPath, this.cacheBaseName);
         }

         // Name the cache after the jar file that holds this class.
         try {
            String jarfilePath = URLDecoder.decode(this.getClass().getProtectionDomain().getCodeSource().getLocation().getPath(), "UTF-8");
            // A leading slash or backslash is removed before the file name is taken.
            if (jarfilePath.startsWith("\\") || jarfilePath.startsWith("/")) {
               jarfilePath = jarfilePath.substring(1);
            }

            jarfilePath = (new File(jarfilePath)).getName();
            // Only the text after the last dot is cut, so "a.b.jar" becomes "a.b".
            int ixDot = jarfilePath.lastIndexOf(46);
            if (ixDot > -1) {
               jarfilePath = jarfilePath.substring(0, ixDot);
            }

            // If the lookup throws, cacheFile stays "" and is still passed to resolvePath.
            cacheFile = jarfilePath;
         } catch (Exception ignored) {
         }

         cacheFile = this.context.resolvePath(cacheFile, true);
         String bakCacheFile = cacheFile;
         boolean accessible = true;
         synchronized(lock) {
            try {
               // Probe whether the cache location can be created.
               File cacheLock = new File(cacheFile);
               // An existing file is only checked for access; a missing one is created and then
               // deleted at once, so nothing is left behind.
               if (!cacheLock.exists()) {
                  try {
                     accessible = cacheLock.createNewFile();
                  } catch (Exception ignored) {
                  } finally {
                     if (cacheLock.exists()) {
                        try {
                           cacheLock.delete();
                        } catch (Exception ignored) {
                        }
                     }

                  }

                  accessible = accessible || cacheLock.exists();
               }

               accessible = accessible || cacheLock.canRead() || cacheLock.canWrite();
            } finally {
               if (!accessible) {
                  cacheFile = bakCacheFile;
               }

            }

            return cacheFile;
         }
      }
   }

   /**
    * cachedriver takes precedence over cacheprovider; when both are empty, embedded Derby is used.
    */
   public String getCacheDriver() {
      String driver = null;
      driver = this.context.getProperty("cachedriver");
      if (StringUtils2.isNullOrEmpty(driver)) {
         driver = this.context.getProperty("cacheprovider");
      }

      if (driver != null && driver.length() > 0) {
         return driver;
      } else {
         return "org.apache.derby.jdbc.EmbeddedDriver";
      }
   }

   /**
    * An explicit cacheconnection always wins. For Derby without one, the URL is "jdbc:derby:" plus
    * the cache file plus ";create=true". A resolved file is written back to cachelocation, so
    * later calls skip resolveCacheFile. Other drivers without the property return it unchanged,
    * possibly null or empty.
    */
   public String getCacheConnectionUrl() throws QbException3 {
      String connection = this.context.getProperty("cacheconnection");
      if (StringUtils2.isNullOrEmpty(connection) && this.getCacheDriver().toLowerCase().equals("org.apache.derby.jdbc.EmbeddedDriver".toLowerCase())) {
         String fileName = this.getCacheLocation();
         if (StringUtils2.isNullOrEmpty(fileName)) {
            fileName = this.resolveCacheFile();
            this.context.setProperty("cachelocation", fileName);
         }

         connection = "jdbc:derby:" + fileName + ";create=true";
      }

      return connection;
   }

   public String getCacheLocation() {
      // Resolves the cachelocation property to a file name through BaseConnection.
      return BaseConnection.resolveFileName(this.context.getProperty("cachelocation"));
   }

   /**
    * Reparses the connection string on every call, so callers see current property values. A
    * QbException3 during parsing yields default options.
    */
   public ConnectionOptions getCacheSettings() {
      ConnectionOptions cacheSettings;
      try {
         String connectionString = this.context.toConnectionString(false);
         cacheSettings = ConnectionOptions.parse(connectionString, (ParamMap)null);
      } catch (QbException3 ex) {
         cacheSettings = new ConnectionOptions();
      }

      return cacheSettings;
   }

   /**
    * Names are uppercased; only tables and views are stored, and a null description or empty name
    * is ignored.
    */
   private void putTableCache(String cachePath, String tablename, TableInfo tableDesc, ObjectType refactorDesc, int duration) {
      if (tableDesc != null && tablename.length() != 0) {
         TableCache cache = getSchemaCache(cachePath);
         if (refactorDesc == ObjectType.ST_TABLE) {
            cache.putTable(tablename.toUpperCase(), tableDesc);
            if (duration == 0) {
               this.globalCache.putTable(tablename.toUpperCase(), tableDesc);
            }
         } else if (refactorDesc == ObjectType.ST_VIEW) {
            cache.putView(tablename.toUpperCase(), tableDesc);
            if (duration == 0) {
               this.globalCache.putView(tablename.toUpperCase(), tableDesc);
            }
         }

      }
   }

   private void putColumnCache(String cachePath, String tablename, ColumnInfo[] columnDescSet, int duration) {
      if (columnDescSet != null && columnDescSet.length != 0 && tablename != null && tablename.length() != 0) {
         getSchemaCache(cachePath).putColumns(tablename.toUpperCase(), columnDescSet);
         if (duration == 0) {
            this.globalCache.putColumns(tablename.toUpperCase(), columnDescSet);
         }

         // Logged at level 5 after both stores.
         this.context.log("Caching " + columnDescSet.length + " columns of the table " + tablename + ".", 5);
      }
   }

   /**
    * A non-zero duration reads the shared path cache with that duration; zero reads globalCache
    * with 7200.
    */
   private TableInfo[] getTableCaches(String cachePath, ObjectType refactorDesc, int duration) {
      TableInfo[] result = null;
      if (refactorDesc == ObjectType.ST_TABLE) {
         if (duration != 0) {
            result = getSchemaCache(cachePath).getTables(duration);
         } else {
            result = this.globalCache.getTables(7200);
         }
      } else if (refactorDesc == ObjectType.ST_VIEW) {
         if (duration != 0) {
            result = getSchemaCache(cachePath).getViews(duration);
         } else {
            result = this.globalCache.getViews(7200);
         }
      }

      return result;
   }

   /**
    * An empty or null name returns null; a non-zero duration uses the path cache, and zero uses
    * globalCache with 7200.
    */
   private TableInfo getTableCache(String cachePath, String tablename, ObjectType refactorDesc, int duration) {
      if (tablename != null && tablename.length() > 0) {
         TableInfo cachedItem = null;
         if (refactorDesc == ObjectType.ST_TABLE) {
            if (duration != 0) {
               cachedItem = getSchemaCache(cachePath).getTable(tablename.toUpperCase(), duration);
            } else {
               cachedItem = this.globalCache.getTable(tablename.toUpperCase(), 7200);
            }
         } else if (refactorDesc == ObjectType.ST_VIEW) {
            if (duration != 0) {
               cachedItem = getSchemaCache(cachePath).getView(tablename, duration);
            } else {
               cachedItem = this.globalCache.getView(tablename.toUpperCase(), 7200);
            }
         }

         // Cloned so callers cannot change the cached entry.
         return cachedItem == null ? null : cachedItem.clone();
      } else {
         return null;
      }
   }

   /**
    * A non-zero duration reads the path cache and zero reads globalCache; hits are copied before
    * returning and logged at level 5.
    */
   private ColumnInfo[] getColumnCache(String cachePath, String tablename, int duration) {
      ColumnInfo[] cachedColumns;
      if (duration != 0) {
         cachedColumns = getSchemaCache(cachePath).getColumns(tablename.toUpperCase(), duration);
      } else {
         cachedColumns = this.globalCache.getColumns(tablename.toUpperCase(), 7200);
      }

      if (cachedColumns != null) {
         cachedColumns = MetadataUtils.copyColumns(cachedColumns);
         this.context.log("Retrieved " + cachedColumns.length + " cached columns of the table " + tablename + ".", 5);
      }

      return cachedColumns;
   }

   /**
    * Path caches expire only for a positive duration, while globalCache always expires with 7200,
    * whatever the argument.
    */
   void expireCaches(int duration) {
      synchronized(lock) {
         if (duration > 0) {
            for(String key : tableCaches.keySet()) {
               tableCaches.get(key).expire(duration);
            }
         }

         this.globalCache.expire(7200);
      }
   }

   /**
    * Case-insensitive match of cachedbtype. An absent or empty value, or "Generic", gives Generic;
    * any other unknown value throws a ConnectionException.
    */
   private DatabaseType parseCacheDbType() throws Exception {
      String dbType = this.context.getProperty("cachedbtype");
      DatabaseType ret = DatabaseType.Generic;
      if (dbType != null && dbType.length() > 0) {
         if (dbType.equalsIgnoreCase("MySQL")) {
            ret = DatabaseType.MySQL;
         } else if (dbType.equalsIgnoreCase("SQLServer")) {
            ret = DatabaseType.SQLServer;
         } else if (dbType.equalsIgnoreCase("Derby")) {
            ret = DatabaseType.Derby;
         } else if (dbType.equalsIgnoreCase("Oracle")) {
            ret = DatabaseType.Oracle;
         } else if (dbType.equalsIgnoreCase("PostgreSQL")) {
            ret = DatabaseType.PostgreSQL;
         } else {
            if (!dbType.equalsIgnoreCase("Generic")) {
               throw ErrorFactory2.create("ConnectionException", "The value for Cache DB Type was not recognized: [{0}]. Possible values are 'MySQL', 'SQLServer', 'Oracle', and 'Generic'.", new Object[]{dbType});
            }

            ret = DatabaseType.Generic;
         }
      }

      return ret;
   }

   /**
    * Keys are lowercased, so paths differing only in case, such as "ABC" and "abc", share one
    * cache; missing entries are created under the lock.
    */
   private static TableCache getSchemaCache(String key) {
      key = key.toLowerCase();
      synchronized(lock) {
         TableCache retCache = tableCaches.get(key);
         if (retCache == null) {
            retCache = new TableCache();
            tableCaches.put(key, retCache);
         }

         return retCache;
      }
   }

   /**
    * Any parse failure yields false.
    */
   private static boolean toBoolean(String val) {
      boolean ret = false;

      try {
         ret = NumberParser.parseBoolean(val);
      } catch (Exception ignored) {
      }

      return ret;
   }

   /**
    * For example, "12" gives 12, while "x" or null gives defaultValue.
    */
   private static int parseIntOrDefault(String val, int defaultValue) {
      int ret = defaultValue;

      try {
         ret = Integer.parseInt(val);
      } catch (Exception ignored) {
      }

      return ret;
   }

   /**
    * Checks tableName against the comma-separated ReplicateQueryIndividualRecords setting,
    * ignoring case. For example, "orders,items" matches "ORDERS". An empty or unset value matches
    * nothing.
    */
   public static boolean isReplicatedQuery(String tableName) {
      String tableNames = Config.current.getValue(ConnectionProperty.ReplicateQueryIndividualRecords);
      if (tableNames != null && !tableNames.equals("")) {
         String[] tables = StringUtils2.split(tableNames, true, ",");

         for(String t : tables) {
            if (t.toLowerCase().equals(tableName.toLowerCase())) {
               return true;
            }
         }

         return false;
      } else {
         return false;
      }
   }

   /**
    * Takes effect on the next executeCachedUpdate.
    */
   public void setBypassCache(boolean state) {
      this.bypassCache = state;
   }

   static {
      // Shares BaseConnection's monitor, so synchronized sections in both classes exclude each
      // other.
      lock = BaseConnection.lock;
      keyLocks = new Hashtable();
      tableCaches = new Hashtable();
   }
}
