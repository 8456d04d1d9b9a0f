package SelneNor;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Base of a connection. It holds the connection properties, created the native session on first
 * use, serves metadata through the caches, and registers itself in the ConnectionRegistry while
 * open.
 */
public abstract class BaseConnection implements ConnectionOwner, MetadataProvider {
	/**
	 * This lock is shared by every connection. It guards idCounter and serialises the table, view,
	 * procedure and procedure-parameter schema queries of all instances.
	 */
	public static final Object lock = new Object();
	
	/**
	 * Ids start at 1 and are only incremented under lock.
	 */
	private static long idCounter = 1;
	/**
	 * The catalog name used when no catalog is available.
	 */
	  public static final String defaultCatalog = "CData";
	/**
	 * Property key that is left out of built connection strings.
	 */
	  public static final String connectionObjectKey = "connectionobject";
	  /**
	   * The flags are powers of two, from 2^4 up to 2^24, each with a single bit set.
	   */
	  public static final int noLimit = -1;
	  public static final int flagSixteen = 16;
	  public static final int flagTwoFiftySix = 256;
	  public static final int flagFourKiB = 4096;
	  public static final int flagSixtyFiveKiB = 65536;
	  public static final int flagOneMiB = 1048576;
	  public static final int flagSixteenMiB = 16777216;

	public int logLevel = -1;

	public static final String defaultTimeoutText = "600";

	private QbSession engine;

	/**
	 * Connection-specific metadata cache.
	 */
	private DataCache metadataCache;
	private CacheListener cacheListener;
	private TableHelper tableHelper;

	private LogWriter logger;


	private Hashtable<String, Object> properties;
	private ConnectionSettings settings;
	private String connectionKey;
	private String logHandle;
	private String userConnectionId;
	private ConnectionHandle connectionHandle;
	private ConnectionHelper helper;
	private boolean connected;
	private LogListener logSink;
	private StringCallback logWriter;
	private ConnectorCapabilities schemaCache;
	ValueMode emptyValueMode;
	ValueMode nullValueMode;
	private FunctionRegistry functionRegistry;
	private Session2 formatter;
	private boolean boolState;
	private AbstractResultSet eventListener;
	private int mode;

	/**
	 * Creates a new connection instance, with no connection configuration settings.
	 */
	public BaseConnection() {
				this(null);
			}

	/**
	 * Creates a new connection instance, with the specified connection string.
	 *
	 * @param connectionString The connection string to apply.
	 */
	public BaseConnection(String connectionString) {
				// metadataCache is created before the connection string is applied, because
				// setPropertyValue calls refreshCachePath on it.
				this.logLevel = -1;
				this.properties = new Hashtable<String, Object>();
				this.settings = new ConnectionSettings();
				this.connectionKey = KeyGenerator.newKey();
				this.logHandle = null;
				this.userConnectionId = null;
				this.connected = false;
				this.logSink = null;
				this.logWriter = null;
				this.nullValueMode = ValueMode.NULL_DEFAULT;
				this.emptyValueMode = ValueMode.EMPTY_DEFAULT;
				this.functionRegistry = new FunctionRegistry();
				this.boolState = false;
				this.eventListener = null;
				this.mode = -1;
				// Every construction takes the next id, even when the connection is never opened.
				this.userConnectionId = nextConnectionId();
				this.metadataCache = new DataCache(this);
				this.logger = null;
				this.settings.setConnectionString(connectionString);
			}

	/**
	 * Get the catalog name from the connection configuration settings, or 'CData' when not connected and no catalog is set.
	 *
	 * @return The catalog name, or an empty string if none is set.
	 */
	@Override
	public String getCatalog() {
				final String catalogPropertyName = Config.provider.getString(ConnectionProperty.CatalogProperty);
				String catalog;
				if (StringUtils2.isNullOrEmpty(catalogPropertyName)) {
					catalog = this.getProperty("catalog");
				} else {
					catalog = this.getProperty(catalogPropertyName);
				}
				// Before connecting, a missing catalog reports the default catalog name. Once
				// connected, null and empty both give "".
				if (!this.connected && catalog == null) {
					catalog = "CData";
				}
				if (StringUtils2.isNullOrEmpty(catalog)) {
					catalog = "";
				}
				if (this.isUpperCaseIdentifiers()) {
					// toUpperCase() without an argument follows the JVM default locale.
					catalog = catalog.toUpperCase();
				}
				return catalog;
			}

	/**
	 * Get the schema name from the connection configuration settings, or 'QuickBooks' when not connected and no schema is set.
	 *
	 * @return The schema value.
	 */
	@Override
	public String getSchema() {
				final String schemaName = this.getSchemaName();
				String schema;
				// getSchemaName returns "" when multiple schemas are not allowed, so the schema
				// property is read in that case.
				if (schemaName == null || schemaName.length() <= 0) {
					final String schemaPropertyName = Config.provider.getString(ConnectionProperty.SchemaProperty);
					if (StringUtils2.isNullOrEmpty(schemaPropertyName)) {
						schema = this.getProperty("schema");
					} else {
						schema = this.getProperty(schemaPropertyName);
					}
				} else {
					schema = schemaName;
				}
				// Unlike getCatalog, a connected connection with no schema set returns null here.
				if (!this.connected && schema == null) {
					schema = "QuickBooks";
				}
				if (this.isUpperCaseIdentifiers()) {
					schema = schema.toUpperCase();
				}
				return schema;
			}

	/**
	 * Provide whether the connection is currently active.
	 *
	 * @return Whether the connection is active.
	 */
	public boolean isConnected() {
				return this.connected;
			}

	/**
	 * Removes the properties whose names start with "_persist".
	 */
	protected void clearPersistedProperties() {
				// Hashtable enumerations are not fail-fast, so removing entries while walking
				// keys() does not throw. The prefix test is case-sensitive.
				final Enumeration keys = this.properties.keys();
				while (keys.hasMoreElements()) {
					final String key = (String)keys.nextElement();
					if (key.startsWith("_persist")) {
						this.properties.remove(key);
					}
				}
			}

	/**
	 * Closes and releases the current event listener.
	 */
	protected void closeSession() {
				// Close errors are ignored, and the field is cleared, so a second call does
				// nothing.
				if (this.eventListener != null) {
					try {
						this.eventListener.close();
					} catch (Exception ex) {
					}
					this.eventListener = null;
				}
			}

	/**
	 * Sets the current event listener for the connection.
	 *
	 * @param listener An event listener.
	 */
	public void setEventListener(final AbstractResultSet listener) {
				this.eventListener = listener;
			}

	/**
	 * Sets the operating mode.
	 *
	 * @param value The operating mode.
	 */
	public void setMode(final int value) {
				this.mode = value;
			}

	/**
	 * Connects to the native driver, then configures the connection based on the properties in the connection string.
	 *
	 * @throws QbException3
	 */
	public void open() throws QbException3 {
				// The edition is read before connecting so the failure message can include it.
				final StringBuilder message = new StringBuilder();
				final String firmType = this.settings.getEdition();
				try {
					this.connectInternal();
				} catch (Exception ex) {
					message.append("Failed to open QuickBooks connection. Version: [16.0.6254.0].");
					if (!StringUtils2.isNullOrEmpty(firmType)) {
						message.append(" Edition: [" + firmType + "].");
					}
					this.log(message.toString(), 0);
					// escapeNames is true here, so values are masked before the connection string
					// is written to the log.
					this.log("Connection String: " + this.buildConnectionString(false, true), 0);
					throw new QbException3("ConnectionException", EncodingException.wrap(ex));
				}
				
				message.append(Messages.format("Opened {0} connection. Version: {1}.", "QuickBooks", "16.0.6254.0"));
				if (!StringUtils2.isNullOrEmpty(firmType)) {
					message.append(" ").append(Messages.format("Edition: [{0}].", firmType));
				}
				this.log(message.toString(), 1);
				this.log(Messages.format("Connection String: {0}", this.buildConnectionString(false, true)), 1);
				
				// With ConnectOnOpen set, a transaction is opened right after a successful
				// connect. A failure there is thrown from open even though the connection is
				// already registered.
				if (this.getBooleanProperty("ConnectOnOpen", false)) {
					this.beginTransaction();
				}
			}

	/**
	 * Disconnect from the source, and release the connection to the native resource.
	 *
	 * @throws QbException3
	 */
	public void close() throws QbException3 {
				// The event listener is closed whether or not the connection is open. Disconnect
				// and reset run only while connected.
				this.closeSession();
				try {
					if (this.connected) {
						this.executeDisconnect();
						this.resetSession();
					}
				} catch (Exception e) {
					// executeDisconnect logs and swallows its own errors, so a failure reaching
					// this handler comes from resetSession. It rethrows before the log handle
					// below is released.
					this.log("Failed to close QuickBooks connection. " + StringUtils2.getErrorMessage(e), 1);
					throw new QbException3("ConnectionException", EncodingException.wrap(e));
				}
				this.log(Messages.format("Closed {0} connection.", "QuickBooks"), 1);
				// The handle is released only after the "Closed" message, so that message still
				// reaches the log.
				EventLogSink.release(this.logHandle);
				this.logHandle = null;
			}

	/**
	 * Opens a transaction on the native session.
	 *
	 * @throws QbException3
	 */
	public void beginTransaction() throws QbException3 {
				final QbSession session = this.getEngine();
				try {
					session.openTransaction();
				} catch (Exception ex) {
					throw new QbException3("ConnectionException", EncodingException.wrap(ex));
				}
			}

	/**
	 * Walks the session chain and calls findRootStatement on the first OAuth session found.
	 *
	 * @throws QbException3
	 */
	public void endTransaction() throws QbException3 {
				QbSession session = this.getEngine();
				try {
					// The walk goes down the session chain. A session whose openSession() returns
					// null ends the walk without being checked.
					while (session.openSession() != null) {
						if (session instanceof OAuthConnection) {
							((OAuthConnection)session).findRootStatement();
							break;
						}
						session = session.openSession();
					}
				} catch (Exception ex) {
					throw new QbException3("ConnectionException", EncodingException.wrap(ex));
				}
			}

	/**
	 * Gets the catalogs available via the data source.
	 *
	 * @return An array of info items.
	 */
	public String[] getCatalogs() {
				String[] array = null;
				if (Config.provider.getBoolean(ConnectionProperty.SupportsMultipleCatalogs, false)) {
					try {
						final QbSession session = this.getEngine();
						// An error while listing catalogs returns null. initDefaults treats null
						// as "no catalogs".
						array = session.getTableNames();
					} catch (Exception ex) {
					}
				} else {
					array = new String[] {"CData"};
				}
				return array;
			}

	/**
	 * Gets the schemas available via the data source.
	 *
	 * @param catalog The catalog to use to restrict the schemas.
	 * @return An array of info items.
	 */
	public NamedParameters[] getSchemas(final String catalog) {
				NamedParameters[] array = null;
				if (Config.provider.getBoolean(ConnectionProperty.SupportsMultipleSchemas, false)) {
					try {
						final QbSession session = this.getEngine();
						array = session.getSchemas(catalog);
					} catch (Exception ex) {
					}
				} else {
					String schema = null;
					if (Config.provider.getBoolean(ConnectionProperty.AllowMultipleSchemas, false)) {
						schema = this.getSchema();
					} else {
						schema = "QuickBooks";
					}
					// Without multiple schemas there is exactly one entry, under the default
					// catalog name.
					array = new NamedParameters[]
						{
							new NamedParameters("CData", schema, null)
						};
				}
				return array;
			}

	/**
	 * Gets the tables available via the data source that match the criteria.
	 *
	 * @param catalog The catalog to use to restrict the tables.
	 * @param schema The scheme to use to restrict the tables.
	 * @return An array of table items.
	 * @throws Exception
	 */
	@Override
	public TableInfo[] getTables(final String catalog, final String schema) throws Exception {
				return this.queryTables(catalog, schema, null);
			}

	/**
	 * Gets the views available via the data source that match the criteria.
	 *
	 * @param catalog The catalog to use to restrict the views.
	 * @param schema The scheme to use to restrict the views.
	 * @return An array of table items.
	 * @throws Exception
	 */
	@Override
	public TableInfo[] getViews(final String catalog, final String schema) throws Exception {
				return this.queryViews(catalog, schema, null);
			}

	/**
	 * Gets the columns available to a table via the data source.
	 *
	 * @param catalog The catalog to use during the query.
	 * @param schema The schema to use during the query.
	 * @param table The table to query.
	 * @return An array of column items.
	 * @throws Exception
	 */
	@Override
	public ColumnInfo[] getColumns(final String catalog, final String schema, final String table) throws Exception {
				int verbosity = 1;
				final StringBuffer sb = new StringBuffer();
				sb.append(Messages.format("Executed column schema query: [{0}],", table));
				final long startTime = System.currentTimeMillis();
				try {
					// The lock is taken per table name, so column queries for different tables can
					// run at the same time. Table, view and procedure queries share the single
					// global lock instead.
					synchronized (DataCache.getLock(table)) {
						ColumnInfo[] listResults = null;
						ColumnInfo[] columns = null;
						this.metadataCache.clearCache();
						columns = this.metadataCache.getCachedColumns(table);
						if (columns == null) {
							this.log(Messages.format("Executing column schema query: [{0}].", table), 2);
							QbSession sourceSession = this.getEngine();
							if (this.getBooleanProperty("cachemetadata", false)) {
								sourceSession = new CachingMetaData(this, sourceSession);
							}
							columns = sourceSession.getColumns(catalog, schema, table);
							final List<ColumnInfo[]> list = new ArrayList<ColumnInfo[]>();
							if (Config.provider.isEnabled(ConnectionProperty.AllowListExtraColumns)) {
								final Hashtable<String, List<ColumnInfo>> columnMap = new Hashtable<String, List<ColumnInfo>>();
								int index = 0;
								List<ColumnInfo> collection = null;
								ColumnInfo[] cols;
								// Rows from one call may belong to several tables. They are
								// grouped by lower-cased table name, and a blank table name counts
								// as the requested table.
								for (int length = (cols = columns).length, i = 0; i < length; ++i) {
									final ColumnInfo col = cols[i];
									String name = col.getTableName();
									if (StringUtils2.isNullOrEmpty(name)) {
										name = table;
									}
									name = name.toLowerCase();
									if (columnMap.containsKey(name)) {
										collection = columnMap.get(name);
									} else {
										// The counter restarts only when a table name is first
										// seen, so the numbering is per table only when each
										// table's columns arrive together. For example, A.x, B.z,
										// B.w, A.y gives A.y the ordinal 2.
										index = 0;
										collection = new ArrayList<ColumnInfo>();
										columnMap.put(name, collection);
									}
									collection.add(new ColumnInfo(index++, col));
								}
								// Hashtable key order is not defined, so the groups are visited in
								// no set order. The first group whose name matches becomes the
								// result.
								final Enumeration enumerator = columnMap.keys();
								while (enumerator.hasMoreElements()) {
									final String name = enumerator.nextElement().toString();
									final List<ColumnInfo> columnList = columnMap.get(name);
									list.add(columnList.toArray(new ColumnInfo[columnList.size()]));
								}
							} else {
								list.add(columns);
							}
							for (final ColumnInfo[] values : list) {
								ColumnInfo[] info = values;
								if (this.isUpperCaseIdentifiers()) {
									final List<ColumnInfo> columnList2 = new ArrayList<ColumnInfo>();
									ColumnInfo[] cols;
									for (int length = (cols = info).length, j = 0; j < length; ++j) {
										final ColumnInfo column = cols[j];
										columnList2.add(new ColumnInfo(column.getOrdinal(), column.getDataType(), this.toUpperIfNeeded(column.getCatalogName()), this.toUpperIfNeeded(column.getSchemaName()), this.toUpperIfNeeded(column.getTableName()), this.toUpperIfNeeded(column.getColumnName()), column.getTypeName(), column.getColumnSize(), column.getPrecision(), column.getScale(), column.getDescription(), column.isAutoIncrement(), column.isReadOnly(), column.isHidden(), column.isNullable(), column.isUnique(), column.isPrimaryKey(), column.isForeignKey(), column.getDefaultValue(), column.getReference(), column.getAttributes()));
									}
									info = columnList2.toArray(new ColumnInfo[columnList2.size()]);
								}
								String tablename = null;
								String lookup = null;
								if (info.length > 0) {
									tablename = info[0].getTableName();
									lookup = info[0].getAttribute("InternalTableName");
								}
								if (StringUtils2.isNullOrEmpty(tablename)) {
									tablename = table;
								}
								if (listResults == null && table != null) {
									// A group matches the requested table either through its
									// InternalTableName attribute or through its table name. The
									// internal-name match is checked first.
									if (StringUtils2.namesEqual(lookup, table)) {
										tablename = info[0].getTableName();
										listResults = info;
									} else if (StringUtils2.namesEqual(tablename, table)) {
										listResults = info;
									}
								}
								// Every group is cached under its own table name, so one source
								// call also fills the cache for the other tables it returned. A
								// group already cached is left in place.
								if (this.metadataCache.getCachedColumns(tablename) == null) {
									this.metadataCache.cacheColumns(tablename, info);
								}
							}
						} else {
							listResults = columns;
							verbosity = 4;
							this.log(Messages.format("Executing column schema query: [{0}].", table), verbosity);
						}
						if (listResults == null || listResults.length <= 0) {
							throw ErrorFactory2.create("ConnectionException", "Unable to retrieve columns for table [{0}].", table);
						}
						final long stopTime = System.currentTimeMillis();
						// The count is the total number of rows the source returned, including
						// columns of other tables in the same call, not the length of the result.
						sb.append(" ").append(Messages.format("Success: {0} results ({1} ms).", columns.length, stopTime - startTime));
						this.log(sb.toString(), verbosity);
						return listResults;
					}
				} catch (Exception e) {
					sb.append(" ").append(Messages.format("Error: {0}", StringUtils2.getErrorMessage(e)));
					this.log(sb.toString(), 1);
					throw e;
				}
			}

	/**
	 * Gets the procedures available via the data source.
	 *
	 * @param catalog The catalog to use during the query.
	 * @param schema The schema to use during the query.
	 * @return An array of procedure info items.
	 * @throws Exception
	 */
	@Override
	public ProcedureInfo[] getProcedures(final String catalog, final String schema) throws Exception {
				return this.queryProcedures(catalog, schema, null);
			}

	/**
	 * Gets the parameters available for a specific procedure via the data source.
	 *
	 * @param catalog The catalog to use during the query.
	 * @param schema The schema to use during the query.
	 * @param procedure The procedure to query.
	 * @return An array of param items.
	 * @throws Exception
	 */
	@Override
	public ForeignKeyInfo[] getProcedureParameters(final String catalog, final String schema, final String procedure) throws Exception {
				final StringBuffer sb = new StringBuffer();
				sb.append(Messages.format("Executed procedure parameters schema query: [{0}].", procedure));
				final long startTime = System.currentTimeMillis();
				try {
					synchronized (BaseConnection.lock) {
						QbSession engine = this.getEngine();
						if (this.getBooleanProperty("cachemetadata", false)) {
							engine = new CachingMetaData(this, engine);
						}
						List<ForeignKeyInfo> list = new ArrayList<ForeignKeyInfo>();
						ForeignKeyInfo[] items = engine.getProcedureParameters(catalog, schema, procedure);
						if (this.isUpperCaseIdentifiers()) {
							ForeignKeyInfo[] array2;
							for (int length = (array2 = items).length, i = 0; i < length; ++i) {
								final ForeignKeyInfo item = array2[i];
								list.add(new ForeignKeyInfo(item.getOrdinal(), item.getDataType(), this.toUpperIfNeeded(item.getCatalogName()), this.toUpperIfNeeded(item.getSchemaName()), this.toUpperIfNeeded(item.getProcedureName()), this.toUpperIfNeeded(item.getParameterName()), item.getDirection(), item.getTypeName(), item.getSize(), item.getPrecision(), item.getScale(), item.getNullability(), item.getDescription(), item.getDefaultValue(), item.getAttributes()));
							}
							items = list.toArray(new ForeignKeyInfo[list.size()]);
						}
						final long stopTime = System.currentTimeMillis();
						sb.append(" ").append(Messages.format("Success: {0} results ({1} ms).", items.length, stopTime - startTime));
						this.log(sb.toString(), 1);
						return items;
					}
				} catch (Exception ex) {
					sb.append(" ").append(Messages.format("Error: {0}", StringUtils2.getErrorMessage(ex)));
					this.log(sb.toString(), 1);
					final Exception ex2 = ex;
					throw ex2;
				}
			}

	/**
	 * Gets the tables available for the specified catalog.
	 *
	 * @param catalog Restricts the query to a specified catalog.
	 * @param schema Restricts the query to a specified schema.
	 * @param table Restricts the query to a specified table.
	 * @return The table info items.
	 * @throws QbException3
	 */
	public TableList getTableSet(final String catalog, final String schema, final String table) throws QbException3 {
				return this.getTableSetWithPattern(catalog, schema, table, ObjectType.ST_TABLE, false, true);
			}

	/**
	 * Gets the tables available for the specified catalog.
	 *
	 * @param catalog Restricts the query to a specified catalog.
	 * @param schema Restricts the query to a specified schema.
	 * @param table Restricts the query to a specified table.
	 * @param applyFilter Whether hidden tables are also returned.
	 * @return The table info items.
	 * @throws QbException3
	 */
	public TableList getTableSetFiltered(final String catalog, final String schema, final String table, final boolean applyFilter) throws QbException3 {
				return this.getTableSetWithPattern(catalog, schema, table, ObjectType.ST_TABLE, applyFilter, true);
			}

	/**
	 * Gets the views available for the specified catalog.
	 *
	 * @param catalog Restricts the query to a specified catalog.
	 * @param schema Restricts the query to a specified schema.
	 * @param table Restricts the query to a specified views.
	 * @return The view info items.
	 * @throws QbException3
	 */
	public TableList getViewSet(final String catalog, final String schema, final String table) throws QbException3 {
				return this.getTableSetWithPattern(catalog, schema, table, ObjectType.ST_VIEW, false, true);
			}

	/**
	 * Gets the views available for the specified catalog.
	 *
	 * @param catalog Restricts the query to a specified catalog.
	 * @param schema Restricts the query to a specified schema.
	 * @param table Restricts the query to a specified views.
	 * @param applyFilter Whether hidden views are also returned.
	 * @return The view info items.
	 * @throws QbException3
	 */
	public TableList getViewSetFiltered(final String catalog, final String schema, final String table, final boolean applyFilter) throws QbException3 {
				return this.getTableSetWithPattern(catalog, schema, table, ObjectType.ST_VIEW, applyFilter, true);
			}

	/**
	 * Gets the procedures available for the specified catalog.
	 *
	 * @param catalog Restricts the query to a specified catalog.
	 * @param schema Restricts the query to a specified schema.
	 * @param table Restricts the query to a specified procedure.
	 * @return The procedure info items.
	 * @throws QbException3
	 */
	public ListItemArray getProcedureSet(final String catalog, final String schema, final String table) throws QbException3 {
				return this.buildProcedureSet(catalog, schema, table, true);
			}

	/**
	 * Gets the procedure parameters available for the specified catalog.
	 *
	 * @param catalog Restricts the query to a specified catalog.
	 * @param schema Restricts the query to a specified schema.
	 * @param table Restricts the query to a specified procedure.
	 * @return The parameter info items.
	 * @throws QbException3
	 */
	public ProcedureParameterList getProcedureSetFiltered(final String catalog, final String schema, final String table) throws QbException3 {
				ProcedureParameterList list = null;
				// With no procedure name, the parameters of every procedure are gathered through
				// one query per procedure.
				if (!StringUtils2.isNullOrEmpty(table)) {
					try {
						list = this.buildProcedureParams(catalog, schema, table, true);
					} catch (Exception ex) {
						throw new QbException3("ConnectionException", EncodingException.wrap(ex));
					}
				} else {
					final ListItemArray procedures = this.getProcedureSet(catalog, schema, null);
					list = new ProcedureParameterList();
					for (int i = 0; i < procedures.size(); ++i) {
						list.addAll(this.getProcedureSetFiltered(procedures.getCatalogName(i), procedures.getSchemaName(i), procedures.getName(i)));
					}
				}
				return list;
			}

	/**
	 * Gets the columns for the specified catalog, filtered by table and schema as necessary.
	 *
	 * @param catalog Restricts the query to a specified catalog.
	 * @param schema Restricts the query to a specified schema.
	 * @param table Restricts the query to a specified view or table.
	 * @return The column info items.
	 * @throws QbException3
	 */
	public ColumnInfoList getPseudoColumns(final String catalog, final String schema, final String table) throws QbException3 {
				return this.getPseudoColumnSet(catalog, schema, table, this.getProperty("PseudoColumns"));
			}

	/**
	 * Gets the columns for the specified catalog, including the given pseudo-columns, filtered by table and schema as necessary.
	 *
	 * @param catalog Restricts the query to a specified catalog.
	 * @param schema Restricts the query to a specified schema.
	 * @param table Restricts the query to a specified view or table.
	 * @param pseudocolumns Adds psuedo columns to the schema.
	 * @return The column info items.
	 * @throws QbException3
	 */
	public ColumnInfoList getPseudoColumnSet(final String catalog, final String schema, final String table, final String pseudocolumns) throws QbException3 {
				ColumnInfoList list = null;
				// A blank name after stripping the suffix means every table and view, each queried
				// in turn.
				final String cleantablename = MetadataUtils.stripTableSuffix((table == null) ? "" : table);
				if (!StringUtils2.isNullOrEmpty(cleantablename)) {
					try {
						list = this.getFilteredColumns(catalog, schema, cleantablename, false, pseudocolumns);
					} catch (Exception ex) {
						throw new QbException3("ConnectionException", EncodingException.wrap(ex));
					}
				} else {
					list = new ColumnInfoList();
					final TableList tables = new TableList();
					tables.addAll(this.getTableSet(catalog, schema, null));
					tables.addAll(this.getViewSet(catalog, schema, null));
					for (int i = 0; i < tables.size(); ++i) {
						list.addAll(this.getPseudoColumnSet(tables.getCatalogName(i), tables.getSchemaName(i), tables.getName(i), pseudocolumns));
					}
				}
				return list;
			}

	/**
	 * Gets the primary key and reference columns of a table (pseudo-columns included) with their key and reference flags.
	 *
	 * @param catalog Restricts the query to a specified catalog.
	 * @param schema Restricts the query to a specified schema.
	 * @param table Restricts the query to a specified view or table.
	 * @return The column info items.
	 * @throws QbException3
	 */
	public ColumnInfoList getColumnsWithKeys(final String catalog, final String schema, final String table) throws QbException3 {
				final List<ColumnInfo> keys = new ArrayList<ColumnInfo>();
				for (final ColumnInfo columnInfo : this.getPseudoColumns(catalog, schema, table).toArray()) {
					if (columnInfo.isPrimaryKey() || columnInfo.isForeignKey()) {
						keys.add(columnInfo);
					}
				}
				return new KeyedColumnInfoList(keys.toArray(new ColumnInfo[keys.size()]));
			}

	/**
	 * Gets the primary key and reference columns for the specified table.
	 *
	 * @param catalog Restricts the query to a specified catalog.
	 * @param schema Restricts the query to a specified schema.
	 * @param table Restricts the query to a specified view or table.
	 * @return A row with each of the primary key and reference columns.
	 * @throws QbException3
	 */
	public ValueRow getColumnSet(final String catalog, final String schema, final String table) throws QbException3 {
				final ColumnInfoList pseudoColumns = this.getPseudoColumns(catalog, schema, table);
				final List<ColumnInfo> list = new ArrayList<ColumnInfo>();
				for (int i = 0; i < pseudoColumns.size(); ++i) {
					final ColumnInfo columnInfo = pseudoColumns.getColumn(i);
					final boolean primaryKey = columnInfo.isPrimaryKey();
					final String referenceName = columnInfo.getReference();
					final boolean hasReferenceName = !StringUtils2.isNullOrEmpty(referenceName);
					// 46 is '.'. A reference must name both table and column, like "Invoices.Id".
					// A reference without a dot fails the whole call, even for a column that would
					// otherwise be dropped.
					if (hasReferenceName && referenceName.indexOf(46) == -1) {
						throw ErrorFactory2.create("ConnectionException", "Reference [{0}] does not contain table name and column name.", referenceName);
					}
					if (primaryKey || hasReferenceName) {
						list.add(columnInfo);
					}
				}
				return new ValueRow(list.toArray(new ColumnInfo[list.size()]));
			}

	/**
	 * Retrieves the connection helper object.
	 *
	 * @return The connection helper object.
	 */
	public ConnectionHelper getHelper() {
				// A helper made here is not stored, so each call without one set returns a fresh
				// helper.
				if (this.helper == null) {
					return new ConnectionHelper(this);
				}
				return this.helper;
			}

	/**
	 * Gets the table definitions used as a collection of tables.
	 *
	 * @param result The result set to inspect for schema information.
	 * @return Table definitions.
	 * @throws Exception
	 */
	public Hashtable<String, ColumnInfoList> getMetadataTables(final ResultSink3 result) throws Exception {
				Hashtable<String, ColumnInfoList> tables = new Hashtable<String, ColumnInfoList>();
				if (result != null) {
					CloneableList<TableReference> joins = null;
					
					CloneableList<ColumnFilter> referencedfilters = null;
					if (result instanceof PagedRequestBase) {
						referencedfilters = ((PagedRequestBase)result).getPendingItems();
						if (result instanceof SelectStatement) {
							joins = ((SelectStatement)result).getTables();
						}
					}
					tables = this.buildTableMap(result.getFromClause(), joins, referencedfilters);
				}
				return tables;
			}

	/**
	 * Combines several tables from their metadata definitions.
	 *
	 * @param fromClause FROM clause statement used to combine tables.
	 * @param joins the joins
	 * @param filters the filters
	 * @return The tables as a table map.
	 * @throws Exception
	 */
	public Hashtable<String, ColumnInfoList> buildTableMap(final TableReference fromClause, final CloneableList<TableReference> joins, final CloneableList<ColumnFilter> filters) throws Exception {
				final Hashtable<String, ColumnInfoList> tables = new Hashtable<String, ColumnInfoList>();
				// Names are preserved, by copying the columns, when there is more than one join or
				// any filter. A single join alone does not count.
				final boolean hasCombinedTables = (joins != null && joins.size() > 1) || (filters != null && filters.size() > 0);
				this.collectTableColumns(tables, fromClause, joins, filters, hasCombinedTables);
				return tables;
			}

	/**
	 * Gets the connection handle.
	 *
	 * @return The connection handle.
	 */
	public ConnectionHandle getConnectionHandle() {
				return this.connectionHandle;
			}

	/**
	 * Clears the connection handle.
	 */
	public void clearConnectionHandle() {
				this.connectionHandle = null;
			}

	/**
	 * Gets the names of the properties that are set.
	 *
	 * @return A list of property names.
	 */
	@Override
	public List<String> getPropertyNames() {
				final List<String> keys = new ArrayList<String>();
				final Enumeration enumerator = this.properties.keys();
				while (enumerator.hasMoreElements()) {
					keys.add(enumerator.nextElement().toString());
				}
				return keys;
			}

	/**
	 * Sets a property into the configuration.
	 *
	 * @param name Name.
	 * @param value Value.
	 */
	@Override
	public void setProperty(final String name, final String value) {
				// Once connected, only names starting with "_" are accepted. Any other name is
				// silently ignored.
				if (!this.isConnected() || name == null || name.startsWith("_")) {
					this.setPropertyValue(name, value);
				}
			}

	/**
	 * Sets a property given as an object (a JDBC client property), as setProperty does.
	 *
	 * @param name Name.
	 * @param value Value.
	 */
	public void setProperty(final String name, final Object value) {
				if (!this.isConnected() || name == null || name.startsWith("_")) {
					this.setPropertyValue(name, value);
				}
			}

	/**
	 * Gets a property from the configuration.
	 *
	 * @param name Name.
	 * @return The value.
	 */
	@Override
	public String getProperty(final String name) {
				// Values that are not strings, such as stream objects, are returned as null here.
				// Use lookupProperty to get them.
				String value = null;
				final Object dynamicProperty = this.lookupProperty(name);
				if (dynamicProperty instanceof String) {
					value = dynamicProperty.toString();
				}
				return value;
			}

	/**
	 * Get a dynamic property value.
	 *
	 * @param name Property name.
	 * @return The value, or null if no value was found.
	 */
	public Object lookupProperty(final String name) {
				// A stored entry wins over the computed names below, so setting "_userconnection"
				// explicitly hides the counter id.
				final String key = StringUtils2.normalizeKey(name);
				if (this.properties.containsKey(key)) {
					return this.properties.get(key);
				}
				if (StringUtils2.propertyNameEquals("_userconnection", name)) {
					return this.userConnectionId;
				}
				if (StringUtils2.propertyNameEquals("_defaultlocation", name)) {
					// Without a Location, this falls back to the parent folder of the metadata
					// cache file. Any error resolving it leaves the result null.
					String location = this.getProperty("Location");
					if (location == null || location.length() <= 0) {
						try {
							location = new File(this.getFileLocation()).getParent();
						} catch (Exception ex) {
						}
					}
					return location;
				}
				return null;
			}

	/**
	 * Get the value of a boolean string property.
	 *
	 * @param name Property name.
	 * @param defaultValue Default value.
	 * @return Current value, or default value if there is an error fetching the value.
	 */
	public boolean getBooleanProperty(final String name, final boolean defaultValue) {
				try {
					return StringUtils2.parseBoolean(this.getProperty(name), defaultValue);
				} catch (Exception ex) {
					return defaultValue;
				}
			}

	/**
	 * Get the value of an integer string property.
	 *
	 * @param name Property name.
	 * @param defaultValue Default value.
	 * @return Current value, or default value if there is an error fetching the value.
	 */
	public int getIntProperty(final String name, final int defaultValue) {
				try {
					return StringUtils2.parseInt(this.getProperty(name), defaultValue);
				} catch (Exception ex) {
					return defaultValue;
				}
			}

	/**
	 * Sets the connection state flag.
	 *
	 * @param state true or false.
	 */
	public void setBoolState(final boolean state) {
				this.boolState = state;
			}

	/**
	 * Gets the connection state flag.
	 *
	 * @return true or false.
	 */
	public boolean isBoolState() {
				return this.boolState;
			}

	/**
	 * Gets the connection logger.
	 *
	 * @return A logger object.
	 */
	public LogWriter getLogger() {
				return this.logger;
			}

	/**
	 * Sets the connection logger.
	 *
	 * @param logger A logger object.
	 */
	public void setLogger(final LogWriter logger) {
				this.logger = logger;
			}

	/**
	 * Sets a callback to receive log messages.
	 *
	 * @param value A log writer method.
	 */
	public void setLogWriter(final StringCallback value) {
				this.logWriter = value;
			}

	/**
	 * Sets a log sink.
	 *
	 * @param value Log sink listener.
	 */
	public void setLogSink(final LogListener value) {
				this.logSink = value;
			}

	/**
	 * Logs a message.
	 *
	 * @param message Log text.
	 * @param level   Log level.
	 */
	@Override
	public void log(final String message, final int level) {
				try {
					// The event log sink receives every level and filters by the verbosity it was
					// opened with. The callback below filters here instead.
					if (this.logHandle != null) {
						final EventLogSink log = EventLogSink.lookup(this.logHandle);
						log.write(level, "[Connection: {0}]\t{1}", new String[] {this.userConnectionId, message});
					}
					if (this.logWriter == null) {
						return;
					}
					// Level -1 always reaches the callback. Verbosity is read from the properties
					// on every call.
					if (level == -1 || level <= this.getVerbosity()) {
						this.logWriter.accept(message);
					}
				} catch (Exception ex) {
				}
			}

	/**
	 * Returns whether the connection is still valid.
	 *
	 * @return Whether the connection is valid.
	 * @throws QbException3
	 */
	public boolean isValid() throws QbException3 {
				final QbSession session = this.getEngine();
				try {
					return session.isConnected();
				} catch (Exception ex) {
					throw new QbException3("ConnectionException", EncodingException.wrap(ex));
				}
			}

	/**
	 * Sets the auto-commit flag of the native session.
	 *
	 * @param autoset The auto-commit flag.
	 * @throws QbException3
	 */
	public void setAutoCommit(final boolean autoset) throws QbException3 {
				final QbSession session = this.getEngine();
				try {
					session.setAutoCommit(autoset == true);
				} catch (Exception ex) {
					throw new QbException3("ConnectionException", EncodingException.wrap(ex));
				}
			}

	/**
	 * Calls begin on the native session.
	 *
	 * @throws QbException3
	 */
	public void startBatch() throws QbException3 {
				final QbSession session = this.getEngine();
				try {
					session.begin();
				} catch (Exception ex) {
					throw new QbException3("ConnectionException", EncodingException.wrap(ex));
				}
			}

	/**
	 * Calls commit on the native session.
	 *
	 * @throws QbException3
	 */
	public void flush() throws QbException3 {
				final QbSession session = this.getEngine();
				try {
					session.commit();
				} catch (Exception ex) {
					throw new QbException3("ConnectionException", EncodingException.wrap(ex));
				}
			}

	/**
	 * Calls rollback on the native session.
	 *
	 * @throws QbException3
	 */
	public void clearCache() throws QbException3 {
				final QbSession session = this.getEngine();
				try {
					session.rollback();
				} catch (Exception ex) {
					throw new QbException3("ConnectionException", EncodingException.wrap(ex));
				}
			}

	/**
	 * Sets the isolation level.
	 *
	 * @param value The isolation level.
	 * @throws QbException3
	 */
	public void setIsolation(final int value) throws QbException3 {
				final QbSession session = this.getEngine();
				try {
					session.setIsolation(value);
				} catch (Exception ex) {
					throw new QbException3("ConnectionException", EncodingException.wrap(ex));
				}
			}

	/**
	 * Gets whether the connection is in pass-through mode.
	 *
	 * @return true or false.
	 */
	public boolean isPassthrough() {
				// Pass-through is on when QueryPassthrough is set or the provider turns SQL
				// parsing off.
				boolean passthrough = this.getBooleanProperty("QueryPassthrough", false);
				if (!passthrough) {
					passthrough = !Config.provider.getBoolean(ConnectionProperty.ParseSql, true);
				}
				return passthrough;
			}

	/**
	 * Gets the connection settings object.
	 *
	 * @return Current settings.
	 */
	public ConnectionSettings getSettings() {
				return this.settings;
			}

	/**
	 * Gets the native connection object.
	 *
	 * @return The native connection object.
	 */
	public QbSession getEngine() {
				// The engine type is fixed when the engine is first created. A later change to
				// supportenhancedsql has no effect until resetSession clears the engine.
				if (this.engine == null) {
					EngineType engineType = EngineType.Default;
					if (this.getBooleanProperty("supportenhancedsql", false)) {
						engineType = EngineType.EnhancedQuery;
					}
					this.engine = Config.createSession(engineType);
					this.engine.setListener(this);
				}
				return this.engine;
			}

	/**
	 * Wraps the session in a metadata cache when cachemetadata is set.
	 *
	 * @param session The session object to wrap.
	 * @return The wrapped or the given session.
	 */
	public QbSession wrapEngine(QbSession session) {
				if (this.getBooleanProperty("cachemetadata", false)) {
					// This uses the one-argument CachingMetaData constructor, while the other call
					// sites also pass the connection.
					session = new CachingMetaData(session);
				}
				return session;
			}

	/**
	 * Gets the user connection counter ID used for logging.
	 *
	 * @return The user connection ID.
	 */
	public String getUserConnectionId() {
				return this.userConnectionId;
			}

	/**
	 * Gets the function registry.
	 *
	 * @return The function registry object.
	 */
	@Override
	public ObjectStore getFunctionRegistry() {
				return this.functionRegistry;
			}

	/**
	 * Returns a formatter that can be used to output local data formats.
	 *
	 * @return A formatter object.
	 */
	public Session2 getFormatter() {
				// The formatter is built once from the settings in force at its first use. Later
				// property changes are ignored until resetSession clears it.
				if (this.formatter == null) {
					this.formatter = Session2.DEFAULT.clone();
					this.formatter.setLocale(this.settings.getLocale());
					this.formatter.setReplaceInvalidDatesWithNull(this.getBooleanProperty("replaceinvaliddateswithnull", false));
					this.formatter.setGmtTime(this.getBooleanProperty("convertdatetimetogmt", false));
				}
				return this.formatter;
			}

	/**
	 * Registers a function with the connection's function registry.
	 *
	 * @param functionDefinition A function definition.
	 */
	@Override
	public void registerFunction(final FunctionDefinition functionDefinition) {
				this.functionRegistry.registerLocal(functionDefinition);
			}

	/**
	 * Looks up a function from those available to the connection.
	 *
	 * @param name Name.
	 * @return The function definition.
	 * @throws Exception
	 */
	@Override
	public FunctionDefinition lookupFunction(final String name) throws Exception {
				return this.functionRegistry.findFunction(name);
			}

	/**
	 * Gets a evaluator used to apply a filter.
	 *
	 * @return An evaluator object.
	 */
	public QueryEvaluator getQueryEvaluator() {
				QueryEvaluator result = (QueryEvaluator)Config.provider.getObject(ConnectionProperty.QueryEvaluation);
				if (result == null) {
					result = new DefaultQueryEvaluator();
				}
				result.setConnection(this);
				return result;
			}

	/**
	 * Gets the metadata cache.
	 *
	 * @return The metadata cache.
	 */
	DataCache getMetadataCache() {
				return this.metadataCache;
			}

	/**
	 * Gets the custom quote settings.
	 *
	 * @return The quote settings.
	 */
	SqlQuoter getQuoteSettings() {
				SqlQuoter result = SqlQuoter.DEFAULT;
				final String openquote = Config.provider.getStringOrDefault(ConnectionProperty.IdentifierOpenQuote, (String)null);
				final String closequote = Config.provider.getStringOrDefault(ConnectionProperty.IdentifierCloseQuote, (String)null);
				if (openquote != null && closequote != null) {
					// Both quotes must be set. They wrap the "%s" placeholder: for example, "["
					// and "]" give "[%s]".
					result = new SqlQuoter(openquote + "%s" + closequote, "@", true, false, true, false, false);
				}
				return result;
			}

	/**
	 * Gets the connection timeout value in seconds, 15 by default.
	 *
	 * @return An integer timeout value.
	 */
	int getTimeoutSeconds() {
				// A missing or unparsable Timeout keeps 15.
				int timeout = 15;
				try {
					timeout = NumberParser.parseInt(this.getProperty("Timeout"));
				} catch (Exception ex) {
				}
				return timeout;
			}

	/**
	 * Resolve a relative file name to the current connection context.
	 *
	 * @param filepath File path.
	 * @param fileMustExist File must exist to be able to be resolved
	 * @return The resolved file name.
	 */
	public String resolvePath(final String filepath, final boolean fileMustExist) {
				try {
					// Empty, remote and absolute paths are returned unchanged. Relative paths try,
					// in order: the lookup table, the working directory, and then the folder of
					// the code source.
					if (StringUtils2.isNullOrEmpty(filepath)) {
						return filepath;
					}
					if (StringUtils2.isRemoteLocation(filepath)) {
						return filepath;
					}
					if (StringUtils2.isAbsolutePath(filepath)) {
						return filepath;
					}
					final String path = lookupPath(filepath);
					if (path != null) {
						return path;
					}
					final String relativeBase = new File(".").getCanonicalPath();
					final String pathWithoutFirstFolder = StringUtils2.combinePath(relativeBase, filepath);
					// fileMustExist gates only the file check. An existing directory is accepted
					// either way.
					if (fileMustExist && StringUtils2.fileExists(pathWithoutFirstFolder)) {
						return pathWithoutFirstFolder;
					}
					if (StringUtils2.directoryExists(pathWithoutFirstFolder)) {
						return pathWithoutFirstFolder;
					}
					String baseDir = "";
					try {
						// The code-source path is URL-decoded and its leading slash dropped. 47 is
						// '/'. For example, "/C:/app/lib/driver.jar" becomes "C:/app/lib". With no
						// '/', substring throws and baseDir stays "".
						String codePath = URLDecoder.decode(this.getClass().getProtectionDomain().getCodeSource().getLocation().getPath(), "UTF-8");
						if (codePath.startsWith("\\") || codePath.startsWith("/")) {
							codePath = codePath.substring(1);
						}
						baseDir = codePath.substring(0, codePath.lastIndexOf(47));
					} catch (Exception ex) {
					}
					return StringUtils2.combinePath(baseDir, filepath);
				} catch (Exception ex2) {
					// Any failure while resolving gives null rather than an exception.
					return null;
				}
			}

	/**
	 * Returns the effective location based on configuration given
	 * any location defined in the connection string.
	 *
	 *
	 * @return The resolved location.
	 */
	public String getLocation2() {
				String location = this.getProperty("Location");
				if (StringUtils2.isRemoteLocation(location)) {
					return location;
				}
				location = BaseConnection.resolveFileName(location);
				if (location == null) {
					return "";
				}
				return location;
			}

	/**
	 * Returns the effective schema path based on configuration given
	 * any location defined in the connection string.
	 *
	 * @return The resolved schema path.
	 */
	String getSchemaPath() {
				if (Config.provider.isEnabled(ConnectionProperty.SupportsMultipleSchemas)) {
					return this.getLocation2();
				}
				final String schema = this.getSchema();
				// A schema other than the default name, compared ignoring case, becomes a
				// sub-folder of the location.
				if (schema != null && !schema.equalsIgnoreCase("QuickBooks")) {
					return StringUtils2.combinePath(this.getLocation2(), schema);
				}
				return this.getLocation2();
			}

	/**
	 * Returns the effective schema name based on configuration given
	 * any schema in the connection string.
	 *
	 * @return The resolved schema name.
	 */
	String getSchemaName() {
				// "" here means "no schema from this source", which makes getSchema read the
				// schema property instead.
				if (!Config.provider.isEnabled(ConnectionProperty.AllowMultipleSchemas)) {
					return "";
				}
				String schema = this.getProperty("schema");
				if (schema == null || schema.length() <= 0) {
					schema = this.getProperty("profile");
				}
				return schema;
			}

	/**
	 * Returns the resolved log file path defined in the connection string.
	 *
	 *
	 * @return The resolved log file path.
	 */
	String getLogFilePath() {
				String logFileName = this.getProperty("Logfile");
				logFileName = BaseConnection.resolveFileName(logFileName);
				if (logFileName == null) {
					return "";
				}
				return logFileName;
			}

	/**
	 * Gets the logging verbosity.
	 *
	 * @return A logging verbosity level.
	 */
	int getVerbosity() {
				int defaultVerbosity = 1;
				try {
					final String verbosity = this.getProperty("Verbosity");
					// A missing or unparsable Verbosity gives 1.
					if (verbosity != null && !verbosity.equals("")) {
						defaultVerbosity = StringUtils2.parseInt(this.getProperty("Verbosity"), 1);
					}
				} catch (Exception ex) {
				}
				return defaultVerbosity;
			}

	/**
	 * Whether metadata identifiers should be returned in uppercase.
	 *
	 * @return true or false.
	 */
	boolean isUpperCaseIdentifiers() {
				return this.getBooleanProperty("UpperCaseIdentifiers", false);
			}

	/**
	 * Gets the default size for columns.
	 *
	 * @return The default size of columns.
	 * @throws QbException3
	 */
	int getDefaultColumnSize() throws QbException3 {
				String defaultColumnSize = this.getProperty("defaultcolumnsize");
				if (defaultColumnSize == null || defaultColumnSize.length() <= 0) {
					// 2000 is used when defaultcolumnsize is unset or empty.
					defaultColumnSize = "2000";
				}
				return QuickBooksUtil.toInt(defaultColumnSize);
			}

	/**
	 * Apply the settings this connection was preconfigured with
	 *
	 * @throws Exception
	 */
	void applyPresetSettings() throws Exception {
				// The order is other, then applicationsettings, then profilesettings, so a key set
				// by a later group overwrites an earlier one. Each value must be a String, or the
				// cast throws.
				if (this.properties.containsKey("other")) {
					this.applySettings((String)this.properties.get("other"));
				}
				if (this.properties.containsKey("applicationsettings")) {
					this.applySettings((String)this.properties.get("applicationsettings"));
				}
				if (this.properties.containsKey("profilesettings")) {
					this.applySettings((String)this.properties.get("profilesettings"));
				}
			}

	/**
	 * Parse and apply a list of settings.
	 *
	 * @param otherProperties Settings.
	 * @throws Exception
	 */
	void applySettings(final String otherProperties) throws Exception {
				final Hashtable<String, String> otherList = QuickBooksUtil.parseKeyValues(otherProperties);
				final Enumeration enumerator = otherList.keys();
				while (enumerator.hasMoreElements()) {
					final String propertyName = (String)enumerator.nextElement();
					// Each pair goes through setPropertyValue, so the catalog, schema, uid and pwd
					// aliasing applies here too.
					this.setPropertyValue(propertyName, otherList.get(propertyName));
				}
			}

	/**
	 * Gets the connection key, used in the context table.
	 *
	 * @return The connection key.
	 */
	String getConnectionKey() {
				return this.connectionKey;
			}

	/**
	 * Returns a connection string that matches the current connection configuration.
	 *
	 *
	 * @param cacheString Return only cache-relevant values.
	 * @return The connection string.
	 */
	public String toConnectionString(final boolean cacheString) {
				return this.buildConnectionString(cacheString, false);
			}

	/**
	 * Returns a connection string that matches the current connection configuration.
	 *
	 * @param cacheString Return only cache-relevant values.
	 * @param escapeNames Whether the values should be masked.
	 * @return The connection string.
	 */
	public String buildConnectionString(final boolean cacheString, final boolean escapeNames) {
				final StringBuilder sb = new StringBuilder();
				final Vector<String> keys = new Vector<String>();
				final Enumeration enumerator = this.properties.keys();
				while (enumerator.hasMoreElements()) {
					keys.add(enumerator.nextElement().toString());
				}
				// Keys are sorted so the same settings always produce the same string.
				Collections.sort(keys);
				for (int i = 0; i < keys.size(); ++i) {
					final String key = keys.elementAt(i);
					final Object value = this.properties.get(key);
					if (value instanceof String) {
						String valueText = (String)value;
						if (!key.equals("connectionobject")) {
							// With cacheString set, internal "_" keys and keys that are not
							// cache-key properties are left out.
							if (!cacheString || !key.startsWith("_")) {
								if (!cacheString || this.isCacheKeyProperty(key)) {
									if (escapeNames) {
										if (key.toLowerCase().equals("cacheconnection")) {
											valueText = StringUtils2.maskConnectionString(valueText, false);
										} else {
											valueText = StringUtils2.maskValue(key, valueText);
										}
									}
									// Embedded quotes are doubled: the value a"b is written as
									// "a""b".
									valueText = "\"" + valueText.replaceAll("\"", "\"\"") + "\"";
									if (sb.length() > 0) {
										sb.append(";");
									}
									sb.append(StringUtils2.format("{0}={1}", new String[] {key, valueText}));
								}
							}
						}
					}
				}
				return sb.toString();
			}

	/**
	 * Returns the resolved location for the cache file.
	 *
	 *
	 * @return The resolved cache file path.
	 * @throws Exception
	 */
	public String getFileLocation() throws Exception {
				return this.metadataCache.resolveCacheFile();
			}

	/**
	 * Gets the tables or views, from the cache when possible.
	 *
	 * @param catalog Restricts the query to the specified catalog.
	 * @param schema Restricts the query to the specified schema.
	 * @param table Restricts the query to the specified table, or null for all.
	 * @param objectType Restricts the query to the specified object type.
	 * @param includeHidden Whether hidden tables are also returned.
	 * @param addSuffix Passed through from the callers.
	 * @return The tables.
	 * @throws QbException3
	 */
	TableList queryTableSet(final String catalog, final String schema, final String table, final ObjectType objectType, final boolean includeHidden, final boolean addSuffix) throws QbException3 {
				TableInfo[] tables = null;
				if (!StringUtils2.isNullOrEmpty(table)) {
					// The cache is consulted only for a single named table.
					final TableInfo cached = this.metadataCache.getCachedTable(table, objectType);
					if (cached != null) {
						tables = new TableInfo[] {cached};
					}
				}
				if (tables == null) {
					try {
						if (objectType == ObjectType.ST_VIEW) {
							tables = this.queryViews(catalog, schema, table);
						} else {
							tables = this.queryTables(catalog, schema, table);
						}
					} catch (Exception ex) {
						throw new QbException3("ConnectionException", EncodingException.wrap(ex));
					}
				}
				// Filtering runs when hidden rows must be dropped or a single name was asked for.
				// The name match ignores case.
				if (!includeHidden || table != null) {
					final List<TableInfo> list = new ArrayList<TableInfo>();
					for (final TableInfo tableInfo : tables) {
						if ((includeHidden || !tableInfo.isHidden()) && (table == null || table.equalsIgnoreCase(tableInfo.getName()))) {
							list.add(tableInfo);
						}
					}
					tables = list.toArray(new TableInfo[list.size()]);
				}
				final TableList result = new TableList(tables);
				if (Config.provider.getBoolean(ConnectionProperty.SortTables, true)) {
					result.sort();
				}
				return result;
			}

	/**
	 * Gets the columns of a table, without pseudo-columns that are not requested.
	 *
	 * @param catalog Restricts the query to the specified catalog.
	 * @param schema Restricts the query to the specified schema.
	 * @param table The table to query.
	 * @param includeHidden Whether hidden columns are also returned.
	 * @param pseudocolumns The requested pseudo-columns, or null.
	 * @return The columns.
	 * @throws QbException3
	 */
	ColumnInfoList getFilteredColumns(final String catalog, final String schema, final String table, final boolean includeHidden, final String pseudocolumns) throws QbException3 {
				ColumnInfo[] columns;
				try {
					final ColumnInfo[] allColumns = this.getColumns(catalog, schema, table);
					final List pseudoList = pseudocolumns == null ? null : MetadataUtils.parsePseudoColumns(pseudocolumns, table);
					final List<ColumnInfo> list = new ArrayList<ColumnInfo>();
					for (final ColumnInfo column : allColumns) {
						// Columns that are not pseudo-columns are always kept unless hidden. A
						// pseudo-column is kept only when pseudocolumns names it.
						if ((!StringUtils2.parseBoolean(column.getAttribute("IsPseudoColumn"), false) || pseudoList != null && MetadataUtils.containsPseudoColumn(pseudoList, column.getColumnName()))
								&& (includeHidden || !column.isHidden())) {
							list.add(column);
						}
					}
					columns = list.toArray(new ColumnInfo[list.size()]);
				} catch (Exception ex) {
					throw new QbException3("ConnectionException", EncodingException.wrap(ex));
				}
				return new ColumnInfoList(columns);
			}

	/**
	 * Gets the procedures, optionally restricted to one name.
	 *
	 * @param catalog Restricts the query to the specified catalog.
	 * @param schema Restricts the query to the specified schema.
	 * @param procedure Restricts the query to the specified procedure, or null for all.
	 * @param logQuery Whether to write a log entry first.
	 * @return The procedures.
	 * @throws QbException3
	 */
	ListItemArray buildProcedureSet(final String catalog, final String schema, final String procedure, final boolean logQuery) throws QbException3 {
				final StringBuffer sb = new StringBuffer();
				if (logQuery) {
					this.log(sb.toString(), 3);
				}
				ProcedureInfo[] procedures;
				try {
					procedures = this.queryProcedures(catalog, schema, procedure);
				} catch (Exception ex) {
					throw new QbException3("ConnectionException", EncodingException.wrap(ex));
				}
				if (procedures != null && procedure != null) {
					final List<ProcedureInfo> list = new ArrayList<ProcedureInfo>();
					for (final ProcedureInfo procedureInfo : procedures) {
						if (procedure == null || procedure.equalsIgnoreCase(procedureInfo.getName())) {
							list.add(procedureInfo);
						}
					}
					procedures = list.toArray(new ProcedureInfo[list.size()]);
				}
				final ListItemArray result = new ListItemArray(procedures);
				if (Config.provider.getBoolean(ConnectionProperty.SortProcedures, true)) {
					result.sort();
				}
				return result;
			}

	/**
	 * Gets the parameters of a procedure.
	 *
	 * @param catalog Restricts the query to the specified catalog.
	 * @param schema Restricts the query to the specified schema.
	 * @param procedure The procedure to query.
	 * @param logQuery Unused flag passed from the callers.
	 * @return The procedure parameters.
	 * @throws Exception
	 */
	ProcedureParameterList buildProcedureParams(final String catalog, final String schema, final String procedure, final boolean logQuery) throws Exception {
				new StringBuffer().append(Messages.format("Executed procedure parameters schema query: [{0}].", procedure));
				ForeignKeyInfo[] parameters;
				try {
					parameters = this.getProcedureParameters(catalog, schema, procedure);
				} catch (Exception ex) {
					throw new QbException3("ConnectionException", EncodingException.wrap(ex));
				}
				return new ProcedureParameterList(parameters);
			}

	/**
	 * Gets the connector capabilities, loading them on first use.
	 *
	 * @return The connector capabilities.
	 */
	protected ConnectorCapabilities getConnectorCapabilities() {
				if (this.schemaCache == null) {
					this.schemaCache = Config.provider.createCapabilities();
				}
				return this.schemaCache;
			}

	/**
	 * Closes the connection handle and resets the connection state.
	 *
	 * @throws Exception
	 */
	void resetSession() throws Exception {
				try {
					final ConnectionHandle connectionHandle = this.getConnectionHandle();
					if (connectionHandle != null) {
						connectionHandle.close();
					}
					this.metadataCache.close();
					// Every property, including those from the connection string, is discarded.
					// The engine, formatter and capabilities are rebuilt on next use from whatever
					// is set afterwards.
					this.properties = new Hashtable<String, Object>();
					this.connected = false;
					this.engine = null;
					this.formatter = null;
					this.schemaCache = null;
				} finally {
					// The registry entry is removed even when closing the handle or the cache
					// throws.
					ConnectionRegistry.getInstance().unregister(this.connectionKey);
				}
			}

	/**
	 * Sets the connection handle.
	 *
	 * @param handle The connection handle.
	 */
	void setConnectionHandle(final ConnectionHandle handle) {
				this.connectionHandle = handle;
			}

	/**
	 * Creates a result factory for creating result sets.
	 *
	 * @return A result factory.
	 */
	public abstract ResultFactory createResultFactory();

	/**
	 * Checks that the document root path is valid.
	 *
	 * @throws QbException3
	 */
	void validateLocation() throws QbException3 {
				final String documentRoot = this.getLocation2();
				final boolean hasDocumentRoot = !StringUtils2.isNullOrEmpty(documentRoot);
				// An empty location passes. A set location must exist on the local file system.
				if (hasDocumentRoot && !StringUtils2.fileExists(StringUtils2.toLocalPath(documentRoot))) {
					throw ErrorFactory2.create("ConnectionException", "The file or the folder provided in the connection string does not exist. Location: {0}", documentRoot);
				}
			}

	/**
	 * Connects to the native driver, then configures the connection based on the properties in the connection string.
	 *
	 * @throws Exception
	 */
	private void connectInternal() throws Exception {
				// The order matters. Preset and runtime settings must be in place before anything
				// reads properties. Capabilities must be loaded before loadSystemProperties, which
				// asks them whether properties are dynamic. Logging is opened before
				// executeConnect so the connect timing reaches the log. Defaults are filled after
				// connect because getCatalogs and getSchemas use the engine.
				this.applyPresetSettings();
				this.settings.setLocale(this.getCulture());
				this.validateLocation();
				this.schemaCache = this.getConnectorCapabilities();
				this.loadRuntimeSettings();
				this.loadSystemProperties();
				this.metadataCache.initialize();
				this.metadataCache.refreshCachePath(true);
				this.loadValueModes();
				this.initLogging();
				this.executeConnect();
				this.initDefaults();
				this.metadataCache.loadSettings();
				final String maxconnections = (String)this.properties.get("maxconnections");
				if (maxconnections != null && maxconnections.length() > 0) {
					try {
						// A value that is not an integer fails the connect with a
						// ConnectionException.
						ConnectionRegistry.setMaxConnections(Integer.valueOf(Integer.parseInt(maxconnections)));
					} catch (Exception ex) {
						throw ErrorFactory2.create("ConnectionException", "The MaxConnections property requires an integer value.", new Object[0]);
					}
				}
				this.configureFunctions();
				// Registering and setting connected come last, so a failure at any earlier step
				// leaves the connection unregistered and still not connected.
				ConnectionRegistry.getInstance().register(this.connectionKey, this);
				this.connected = true;
			}

	/**
	 * Sets a property in the context, given a connection string name.
	 *
	 * @param name Name.
	 * @param value Value.
	 */
	public void setPropertyValue(final String name, final Object value) {
				// The name is normalized and then stripped of all whitespace, so "Cache Location"
				// and "CacheLocation" share one key. A null value stores nothing and leaves any
				// existing entry unchanged. refreshCachePath still runs either way.
				final String propertyName = StringUtils2.replacePattern(StringUtils2.normalizeKey(name), "\\s+", "");
				if (this.properties == null) {
					this.properties = new Hashtable<String, Object>();
				}
				if (value != null) {
					final String catalogPropertyName = Config.provider.getString(ConnectionProperty.CatalogProperty);
					final String schemaPropertyName = Config.provider.getString(ConnectionProperty.SchemaProperty);
					// When the provider maps the catalog or schema to its own property name, the
					// value is also stored under "catalog" or "schema". This keeps
					// getProperty("catalog") and initDefaults in step with that name.
					if (!StringUtils2.isNullOrEmpty(catalogPropertyName) && StringUtils2.namesEqual(propertyName, catalogPropertyName)) {
						this.properties.put("catalog", value);
					} else if (!StringUtils2.isNullOrEmpty(schemaPropertyName) && StringUtils2.namesEqual(propertyName, schemaPropertyName)) {
						this.properties.put("schema", value);
					}
					this.properties.put(propertyName, value);
					// These checks compare the raw name, so only the exact lower-case "uid" and
					// "pwd" are mirrored to "user" and "password".
					if (name.equals("uid")) {
						this.properties.put("user", value);
					}
					if (name.equals("pwd")) {
						this.properties.put("password", value);
					}
				}
				this.metadataCache.refreshCachePath(false);
			}

	/**
	 * Does table pattern matching.
	 *
	 * @param catalog Restricts the query to the specified catalog.
	 * @param schema Restricts the query to the specified schema.
	 * @param table Restricts the query to the specified table.
	 * @param objectType Restricts the query to the specified object type.
	 * @param includeHidden Whether hidden tables are also returned.
	 * @param addSuffix Passed through to the table query.
	 * @return The tables.
	 * @throws QbException3
	 */
	private TableList getTableSetWithPattern(final String catalog, final String schema, String table, final ObjectType objectType, final boolean includeHidden, final boolean addSuffix) throws QbException3 {
				// Pattern codes passed to applyPattern: 0 for no pattern, 1 for an exact name, 2
				// for a prefix (trailing %), 3 for a suffix (leading %) and 4 for contains (% at
				// both ends). For example, "Inv%" gives code 2 with "Inv", and "%Inv%" gives code
				// 4 with "Inv".
				int catalogIndex = 0;
				String filter = null;
				if (table == null) {
					catalogIndex = 0;
				} else if (table.equals("%")) {
					catalogIndex = 0;
				} else if (table.startsWith("%") && table.endsWith("%")) {
					catalogIndex = 4;
					table = table.substring(1, table.length() - 1);
				} else if (table.endsWith("%")) {
					catalogIndex = 2;
					table = table.substring(0, table.length() - 1);
				} else if (table.startsWith("%")) {
					catalogIndex = 3;
					table = table.substring(1);
				} else {
					catalogIndex = 1;
					// Only an exact name narrows the query itself. Every pattern fetches all
					// tables, which applyPattern then filters.
					filter = StringUtils2.unescapeIdentifier(table);
				}
				if (table != null) {
					table = StringUtils2.unescapeIdentifier(table);
				}
				final TableList list = this.queryTableSet(catalog, schema, filter, objectType, includeHidden, addSuffix);
				if (catalogIndex != 0) {
					list.applyPattern(catalogIndex, table);
				}
				return list;
			}

	/**
	 * Sets the initial catalog and schema defaults when they are not set.
	 */
	private void initDefaults() {
				if (this.getProperty("catalog") == null) {
					final String[] catalogs = this.getCatalogs();
					if (catalogs != null && catalogs.length > 0) {
						// The first catalog and the first schema listed become the defaults. The
						// schema list is asked for under the catalog just chosen.
						this.setPropertyValue("catalog", catalogs[0]);
					}
				}
				if (this.getProperty("schema") == null) {
					final NamedParameters[] schemas = this.getSchemas(this.getCatalog());
					if (schemas != null && schemas.length > 0) {
						this.setPropertyValue("schema", schemas[0].getLocalName());
					}
				}
			}

	/**
	 * Initializes the Logfile specified in connection string.
	 */
	private void initLogging() {
				try {
					String logFile = this.getLogFileName();
					final int verbosity = this.getVerbosity();
					if (StringUtils2.isNullOrEmpty(logFile) && this.logSink != null) {
						logFile = "sinkevent://" + this.getConnectionKey();
					}
					if (logFile != null && logFile.length() > 0) {
						if (this.logSink != null) {
							this.setPropertyValue("logfile", logFile);
							// With a sink attached, the stored verbosity is raised to at least 3.
							int logLevel = StringUtils2.parseInt(this.getProperty("Verbosity"), 3);
							if (logLevel < 3) {
								logLevel = 3;
							}
							this.setPropertyValue("verbosity", StringUtils2.formatInt(logLevel));
						}
						final EventLogSink log = EventLogSink.open(logFile, verbosity, this.getMaxLogSize());
						if (this.logSink != null) {
							log.setListener(this.logSink);
						}
						this.logHandle = log.getKey();
					}
				} catch (Exception ex2) {
				}
			}

	/**
	 * Gets the file name used for the EventLogSink instance.
	 *
	 * @return The log file name.
	 * @throws Exception
	 */
	private String getLogFileName() throws Exception {
				String logFile = this.getLogFilePath();
				if (logFile != null && logFile.length() > 0) {
					final String fullPath = this.getWorkingLocation();
					logFile = StringUtils2.combinePath(fullPath, logFile);
				}
				return logFile;
			}

	/**
	 * Gets the working location for this connection, using the document root path if it is non-null.
	 *
	 * @return The working location.
	 * @throws Exception
	 */
	private String getWorkingLocation() throws Exception {
				final String location = this.getLocation2();
				if (location != null) {
					return location;
				}
				final File file = new File(".");
				return file.getCanonicalPath();
			}

	/**
	 * Gets the current culture.
	 *
	 * @return The culture.
	 * @throws QbException3
	 */
	private Locale getCulture() throws QbException3 {
				// Returns null when culture is unset, leaving the settings without a locale.
				final String culture = this.getProperty("culture");
				Locale c;
				if (!StringUtils2.isNullOrEmpty(culture)) {
					c = Session2.findLocale(culture);
				} else {
					c = null;
				}
				return c;
			}

	/**
	 * Gets the max log file size.
	 *
	 * @return The max file size.
	 */
	private String getMaxLogSize() {
				return this.getProperty("maxlogfilesize");
			}

	/**
	 * Gets the runtime settings (key-value pairs in another file), if specified by the user.
	 *
	 * @throws Exception
	 */
	private void loadRuntimeSettings() throws Exception {
				final String path = (String)this.properties.get("runtimesettings");
				// A path that does not exist fails the connect. An empty path skips the file.
				if (path != null && path.length() > 0) {
					final File f = new File(path);
					if (!f.exists()) {
						throw ErrorFactory2.create("ConnectionException", "Loading runtime settings failed. The file specified does not exist. File: {0}.", path);
					}
					final String content = StringUtils2.readFile(path);
					int start = 0;
					while (start < content.length() && Character.isWhitespace(content.charAt(start))) {
						++start;
					}
					int end;
					for (end = content.length() - 1; end > start && Character.isWhitespace(content.charAt(end)); --end) {
					}
					// Leading and trailing whitespace is trimmed, and line breaks become ';', so
					// the file holds one key=value pair per line. For example, "a=1\r\nb=2" is
					// parsed as "a=1;b=2". An empty or blank file yields no pairs.
					final Hashtable<String, String> pairs = QuickBooksUtil.parseKeyValues(content.substring(start, end + 1).replaceAll("\r\n", "\n").replaceAll("\n", ";"));
					final Enumeration enumerator = pairs.keys();
					while (enumerator.hasMoreElements()) {
						final String propertyName = (String)enumerator.nextElement();
						this.setPropertyValue(propertyName, pairs.get(propertyName));
					}
				}
			}

	/**
	 * Adds the default values of the sys_connect columns for properties that are not set.
	 *
	 * @throws Exception
	 */
	private void loadSystemProperties() throws Exception {
				// sys_connect defaults are loaded only when the capabilities report dynamic
				// properties.
				if (!this.schemaCache.isDynamicProperty()) {
					return;
				}
				final List<ColumnInfo> systemColumns = this.getSysConnectColumns();
				for (final ColumnInfo column : systemColumns) {
					String columnName = column.getColumnName();
					if (columnName != null) {
						// Defaults are put directly into the map, bypassing setPropertyValue. They
						// never overwrite a value already set, and a missing default is stored as
						// "".
						columnName = StringUtils2.replacePattern(columnName.toLowerCase(), "\\s+", "");
						if (!this.properties.containsKey(columnName)) {
							final String defaultValue = column.getAttribute("info:default");
							this.properties.put(columnName, (defaultValue == null) ? "" : defaultValue);
						}
					}
				}
			}

	/**
	 * Gets the columns contained in sys_connect.
	 *
	 * @return The configuration columns.
	 * @throws Exception
	 */
	List<ColumnInfo> getSysConnectColumns() throws Exception {
				final List<ColumnInfo> systemColumns = new ArrayList<ColumnInfo>();
				ColumnInfoList columnData = null;
				try {
					columnData = this.getFilteredColumns(null, null, "sys_connect", false, this.getProperty("PseudoColumns"));
				} catch (QbException3 ex) {
					columnData = null;
				}
				if (columnData != null) {
					for (int i = 0; i < columnData.size(); ++i) {
						systemColumns.add(columnData.getColumn(i));
					}
				}
				return systemColumns;
			}

	/**
	 * Connects the native session to the source.
	 *
	 * @throws QbException3
	 */
	private void executeConnect() throws QbException3 {
				final StringBuffer sb = new StringBuffer();
				sb.append("Executed connect: ");
				final long startTime = System.currentTimeMillis();
				try {
					this.getEngine().connect();
				} catch (Exception ex) {
					sb.append(" Error: " + StringUtils2.getErrorMessage(ex));
					this.log(sb.toString(), 0);
					// The connect failure is wrapped with an empty code, while open adds its own
					// ConnectionException on top.
					throw new QbException3("", EncodingException.wrap(ex));
				}
				final long stopTime = System.currentTimeMillis();
				final long elapsedTime = stopTime - startTime;
				sb.append("Success: (" + elapsedTime + " ms)");
				this.log(sb.toString(), 4);
			}

	/**
	 * Disconnects the native session from the source.
	 *
	 * @throws Exception
	 */
	private void executeDisconnect() throws Exception {
				final StringBuffer sb = new StringBuffer();
				sb.append("Executed sys_disconnect: ");
				final long startTime = System.currentTimeMillis();
				try {
					this.getEngine().disconnect();
				} catch (Exception ex) {
					// Disconnect failures are only logged, so close goes on to reset the session.
					sb.append(" Error: " + StringUtils2.getErrorMessage(ex));
					this.log(sb.toString(), 0);
					return;
				}
				final long stopTime = System.currentTimeMillis();
				final long elapsedTime = stopTime - startTime;
				sb.append("Success: (" + elapsedTime + " ms)");
				this.log(sb.toString(), 4);
			}

	/**
	 * Converts the value to upper case when upper case identifiers are enabled.
	 *
	 * @param value Value that might be converted to upper case.
	 * @return The value.
	 */
	private String toUpperIfNeeded(String value) {
				if (this.isUpperCaseIdentifiers() && !StringUtils2.isNullOrEmpty(value)) {
					value = value.toUpperCase();
				}
				return value;
			}

	/**
	 * Configures custom functions.
	 *
	 * @throws QbException3
	 */
	private void configureFunctions() throws QbException3 {
				this.functionRegistry.setAllowLocal(this.getBooleanProperty("allowcustomfunctions", false));
			}

	/**
	 * Load value modes from internal properties.
	 *
	 * @throws Exception
	 */
	private void loadValueModes() throws Exception {
				if (this.properties.containsKey("emptyvaluemode")) {
					this.emptyValueMode = ValueMode.parseEmptyValueMode((String)this.properties.get("emptyvaluemode"));
				}
				if (this.properties.containsKey("nullvaluemode")) {
					this.nullValueMode = ValueMode.parseNullValueMode((String)this.properties.get("nullvaluemode"));
				}
			}

	/**
	 * Whether the property key should be included in the cache key.
	 *
	 * @param key Property key.
	 * @return true or false.
	 */
	private boolean isCacheKeyProperty(final String key) {
				boolean result = false;
				final String cacheKeyProperties = Config.provider.getString(ConnectionProperty.CacheKeyProperties);
				if (!StringUtils2.isNullOrEmpty(cacheKeyProperties)) {
					// This is a substring test on the configured list, so the key "user" also
					// matches a list that names "username".
					if (cacheKeyProperties.indexOf(key.toLowerCase()) != -1) {
						result = true;
					}
				} else if (!key.toLowerCase().equals("schemacacheduration") && !key.toLowerCase().equals("other")) {
					result = true;
				}
				return result;
			}

	/**
	 * Collects the columns for the specified item.
	 *
	 * @param selectItem the select item
	 * @param filters the filters
	 * @param tables the tables
	 * @param columns the columns
	 * @throws Exception
	 */
	private void collectColumns(final ColumnAlias selectItem, final CloneableList<ColumnFilter> filters, final Hashtable<String, ColumnInfoList> tables, final ColumnInfoList columns) throws Exception {
				final TableReference tableReference = selectItem.getTable();
				if (tableReference == null) {
					final ColumnInfoList allColumns = new ColumnInfoList();
					final Enumeration enumerator = tables.keys();
					while (enumerator.hasMoreElements()) {
						final String key = (String)enumerator.nextElement();
						final ColumnInfoList relatedColumns = tables.get(key);
						for (int i = 0; i < relatedColumns.size(); ++i) {
							final ColumnInfo column = relatedColumns.columnAt(i);
							// An unqualified item sees the columns of all tables merged. The same
							// column name under the same alias in two tables throws.
							if (allColumns.contains(column.getColumnName(), column.getTableAlias())) {
								throw new EncodingException("Duplicate column name '" + column.getColumnName() + "'");
							}
							allColumns.add(column);
						}
					}
					for (int i = 0; i < filters.size(); ++i) {
						final ColumnFilter filterColumn = filters.get(i);
						final String key2 = filterColumn.getTable().getEffectiveName().toLowerCase();
						if (tables.containsKey(key2)) {
							final ColumnInfoList relatedColumns2 = tables.get(key2);
							for (int j = 0; j < relatedColumns2.size(); ++j) {
								final ColumnInfo column2 = relatedColumns2.columnAt(j);
								if (allColumns.contains(column2.getColumnName(), column2.getTableAlias())) {
									throw new EncodingException("Duplicate column name '" + column2.getColumnName() + "'");
								}
								allColumns.add(column2);
							}
						}
					}
					// A star expands to every collected column. A named item that is not found is
					// skipped without error.
					if (selectItem instanceof ColumnRef && ((ColumnRef) selectItem).isStar()) {
						for (int i = 0; i < allColumns.size(); ++i) {
							columns.add(allColumns.columnAt(i));
						}
					} else if (allColumns.contains(selectItem.getColumnName(), selectItem.getTableAlias())) {
						columns.add(allColumns.find(selectItem.getColumnName(), selectItem.getTableAlias()));
					}
				} else {
					final String key3 = tableReference.getEffectiveName().toLowerCase();
					if (tables.containsKey(key3)) {
						final ColumnInfoList relatedColumns3 = tables.get(key3);
						if (selectItem instanceof ColumnRef && ((ColumnRef) selectItem).isStar()) {
							for (int k = 0; k < relatedColumns3.size(); ++k) {
								columns.add(relatedColumns3.columnAt(k));
							}
						} else if (relatedColumns3.contains(selectItem.getColumnName(), selectItem.getTableAlias())) {
							columns.add(relatedColumns3.find(selectItem.getColumnName(), selectItem.getTableAlias()));
						}
					}
				}
			}

	/**
	 * Retrieve the columns referenced by the items.
	 *
	 * @param selectItems the select items
	 * @param filters the filters
	 * @param tables the tables
	 * @return The columns.
	 * @throws Exception
	 */
	private ColumnInfoList collectColumnsFor(final CloneableList<ColumnAlias> selectItems, final CloneableList<ColumnFilter> filters, final Hashtable<String, ColumnInfoList> tables) throws Exception {
				final ColumnInfoList columns = new ColumnInfoList();
				for (int i = 0; i < selectItems.size(); ++i) {
					final ColumnAlias item = selectItems.get(i);
					this.collectColumns(item, filters, tables, columns);
				}
				return columns;
			}

	/**
	 * Retrieve the columns referenced by the items.
	 *
	 * @param selectItems the select items
	 * @param source the source
	 * @return The columns.
	 * @throws Exception
	 */
	private ColumnInfoList filterColumns(final CloneableList<ColumnAlias> selectItems, final ColumnInfoList source) throws Exception {
				final ColumnInfoList columns = new ColumnInfoList();
				for (int i = 0; i < selectItems.size(); ++i) {
					final ColumnAlias item = selectItems.get(i);
					if (item instanceof ColumnRef && ((ColumnRef) item).isStar()) {
						for (int j = 0; j < source.size(); ++j) {
							columns.add(source.columnAt(j));
						}
					} else if (source.contains(item.getColumnName(), item.getTableAlias())) {
						columns.add(source.find(item.getColumnName(), item.getTableAlias()));
					}
				}
				return columns;
			}

	/**
	 * Retrieve the columns of the tables referenced by the from clause, joins and filters.
	 *
	 * @param tables the tables
	 * @param fromClause the from clause
	 * @param joins the joins
	 * @param filters the filters
	 * @param preserveNames the preserve names
	 * @throws Exception
	 */
	private void collectTableColumns(final Hashtable<String, ColumnInfoList> tables, final TableReference fromClause, final CloneableList<TableReference> joins, final CloneableList<ColumnFilter> filters, final boolean preserveNames) throws Exception {
				if (fromClause != null) {
					if (fromClause.getSubquery() != null) {
						final PagedRequestBase sq = fromClause.getSubquery();
						final TableReference baseReference = sq.getFromClause();
						final Hashtable<String, ColumnInfoList> subTables = new Hashtable<String, ColumnInfoList>();
						// Each nesting level of subqueries is visited, and the subquery's alias is
						// mapped to only the columns its select list picks.
						for (TableReference reference = baseReference; reference != null; reference = ((reference.getSubquery() != null) ? reference.getSubquery().getFromClause() : null)) {
							final CloneableList<ColumnFilter> subColumns = sq.getPendingItems();
							this.collectTableColumns(subTables, reference, joins, subColumns, preserveNames);
							final Enumeration enumerator = subTables.keys();
							while (enumerator.hasMoreElements()) {
								final String key = (String)enumerator.nextElement();
								tables.put(key, subTables.get(key));
							}
							if (subColumns.size() > 0) {
								final ColumnInfoList subFilteredItems = this.collectColumnsFor(sq.getSelectItems(), subColumns, tables);
								tables.put(fromClause.getEffectiveName().toLowerCase(), subFilteredItems);
							} else {
								final ColumnInfoList subAvailableColumns = tables.get(baseReference.getEffectiveName().toLowerCase());
								final ColumnInfoList subFilteredColumns = this.filterColumns(sq.getSelectItems(), subAvailableColumns);
								tables.put(fromClause.getEffectiveName().toLowerCase(), subFilteredColumns);
							}
						}
					} else if (fromClause.hasParent()) {
						this.collectTableColumns(tables, fromClause.getParent(), null, null, preserveNames);
					} else if (fromClause.getContext() == null && !StringUtils2.isNullOrEmpty(fromClause.getTableName())) {
						final String key2 = fromClause.getTableName().toLowerCase();
						// Each base table is fetched once and keyed by its lower-cased name. Joins
						// and filters recurse with no joins or filters of their own.
						if (!tables.containsKey(key2)) {
							ColumnInfoList pseudoColumns = this.getPseudoColumns(fromClause.getCatalogName(), fromClause.getSchemaName(), fromClause.getTableName());
							if (preserveNames) {
								pseudoColumns = copyColumns(pseudoColumns);
							}
							tables.put(key2, pseudoColumns);
						}
					}
				}
				if (joins != null && joins.size() > 0) {
					for (final TableReference reference : joins) {
						this.collectTableColumns(tables, reference, null, null, preserveNames);
					}
				}
				if (filters != null && filters.size() > 0) {
					for (final ColumnFilter filter : filters) {
						this.collectTableColumns(tables, filter.getTable(), null, null, preserveNames);
					}
				}
			}

	/**
	 * Queries the tables, from the metadata cache when enabled.
	 *
	 * @param catalog The catalog to use during the query.
	 * @param schema The schema to use during the query.
	 * @param table The table name used in the log messages.
	 * @return The tables.
	 * @throws Exception
	 */
	private TableInfo[] queryTables(final String catalog, final String schema, final String table) throws Exception {
				final StringBuffer sb = new StringBuffer();
				sb.append(Messages.format("Executed table schema query: Table: [{0}],", table));
				final long startTime = System.currentTimeMillis();
				try {
					synchronized (BaseConnection.lock) {
						this.log(Messages.format("Executing table schema query: [{0}].", table), 2);
						QbSession session = this.getEngine();
						if (this.getBooleanProperty("cachemetadata", false)) {
							session = new CachingMetaData(this, session);
						}
						final List<TableInfo> list = new ArrayList<TableInfo>();
						TableInfo[] tables = null;
						// The cache is used only when CacheMetadataTables is on, which is the
						// default. A null from filterTablesByName counts as a miss and triggers a
						// live query.
						if (Config.provider.getBoolean(ConnectionProperty.CacheMetadataTables, true)) {
							this.metadataCache.clearCache();
							tables = this.metadataCache.getCachedTables(ObjectType.ST_TABLE);
						}
						if (tables != null) {
							tables = this.filterTablesByName(tables, catalog, schema, this.settings.getLocale());
						}
						if (tables == null) {
							tables = session.getTables(catalog, schema);
							if (this.isUpperCaseIdentifiers()) {
								for (final TableInfo tableInfo : tables) {
									list.add(new TableInfo(this.toUpperIfNeeded(tableInfo.getCatalogName()), this.toUpperIfNeeded(tableInfo.getSchemaName()), this.toUpperIfNeeded(tableInfo.getName()), tableInfo.getTableType(), tableInfo.getRemarks(), tableInfo.getOptions(), tableInfo.isHidden(), tableInfo.getAttributes()));
								}
								tables = list.toArray(new TableInfo[tables.length]);
							}
							if (Config.provider.getBoolean(ConnectionProperty.CacheMetadataTables, true)) {
								for (final TableInfo tableInfo : tables) {
									this.metadataCache.cacheTable(tableInfo.getName(), tableInfo, ObjectType.ST_TABLE);
								}
							}
						}
						final long stopTime = System.currentTimeMillis();
						sb.append(" ").append(Messages.format("Success: {0} results ({1} ms).", tables.length, stopTime - startTime));
						this.log(sb.toString(), 1);
						return tables;
					}
				} catch (Exception e) {
					sb.append(" ").append(Messages.format("Error: {0}", StringUtils2.getErrorMessage(e)));
					this.log(sb.toString(), 1);
					throw e;
				}
			}

	/**
	 * Queries the views, from the metadata cache when available.
	 *
	 * @param catalog The catalog to use during the query.
	 * @param schema The schema to use during the query.
	 * @param table The view name used in the log messages.
	 * @return The views.
	 * @throws Exception
	 */
	private TableInfo[] queryViews(final String catalog, final String schema, final String table) throws Exception {
				final StringBuffer sb = new StringBuffer();
				sb.append(Messages.format("Executed table schema query: Table: [{0}],", table));
				final long startTime = System.currentTimeMillis();
				try {
					synchronized (BaseConnection.lock) {
						QbSession session = this.getEngine();
						if (this.getBooleanProperty("cachemetadata", false)) {
							session = new CachingMetaData(this, session);
						}
						final List<TableInfo> list = new ArrayList<TableInfo>();
						// Unlike queryTables, views always go through the cache regardless of
						// CacheMetadataTables.
						this.metadataCache.clearCache();
						TableInfo[] views = this.metadataCache.getCachedTables(ObjectType.ST_VIEW);
						if (views != null) {
							views = this.filterTablesByName(views, catalog, schema, this.settings.getLocale());
						}
						if (views == null) {
							views = session.getViews(catalog, schema);
							if (this.isUpperCaseIdentifiers()) {
								for (final TableInfo view : views) {
									list.add(new TableInfo(this.toUpperIfNeeded(view.getCatalogName()), this.toUpperIfNeeded(view.getSchemaName()), this.toUpperIfNeeded(view.getName()), view.getTableType(), view.getRemarks(), view.getOptions(), view.isHidden(), view.getAttributes()));
								}
								views = list.toArray(new TableInfo[list.size()]);
							}
							for (final TableInfo view : views) {
								this.metadataCache.cacheTable(view.getName(), view, ObjectType.ST_VIEW);
							}
						}
						final long stopTime = System.currentTimeMillis();
						sb.append(" ").append(Messages.format("Success: {0} results ({1} ms).", views.length, stopTime - startTime));
						this.log(sb.toString(), 1);
						return views;
					}
				} catch (Exception e) {
					sb.append(" ").append(Messages.format("Error: {0}", StringUtils2.getErrorMessage(e)));
					this.log(sb.toString(), 1);
					throw e;
				}
			}

	/**
	 * Queries the procedures.
	 *
	 * @param catalog The catalog to use during the query.
	 * @param schema The schema to use during the query.
	 * @param procedure The procedure name used in the log messages.
	 * @return The procedures.
	 * @throws Exception
	 */
	private ProcedureInfo[] queryProcedures(final String catalog, final String schema, final String procedure) throws Exception {
				final StringBuffer sb = new StringBuffer();
				sb.append(Messages.format("Executed table schema query: Table: [{0}],", procedure));
				final long startTime = System.currentTimeMillis();
				try {
					synchronized (BaseConnection.lock) {
						QbSession session = this.getEngine();
						if (this.getBooleanProperty("cachemetadata", false)) {
							session = new CachingMetaData(this, session);
						}
						final List<ProcedureInfo> list = new ArrayList<ProcedureInfo>();
						ProcedureInfo[] procedures = session.getProcedures(catalog, schema);
						if (this.isUpperCaseIdentifiers()) {
							for (final ProcedureInfo procedureInfo : procedures) {
								list.add(new ProcedureInfo(this.toUpperIfNeeded(procedureInfo.getCatalogName()), this.toUpperIfNeeded(procedureInfo.getSchemaName()), this.toUpperIfNeeded(procedureInfo.getName()), procedureInfo.getRemarks(), procedureInfo.getProcedureType(), procedureInfo.getAttributes()));
							}
							procedures = list.toArray(new ProcedureInfo[list.size()]);
						}
						final long stopTime = System.currentTimeMillis();
						sb.append(" ").append(Messages.format("Success: {0} results ({1} ms).", procedures.length, stopTime - startTime));
						this.log(sb.toString(), 1);
						return procedures;
					}
				} catch (Exception e) {
					sb.append(" ").append(Messages.format("Error: {0}", StringUtils2.getErrorMessage(e)));
					this.log(sb.toString(), 1);
					throw e;
				}
			}

	/**
	 * Filters a table list by catalog and schema, if necessary.
	 *
	 * @param items the items
	 * @param catalogMajor the catalog major
	 * @param schemaMajor the schema major
	 * @param culture the culture
	 * @return The filtered list, or null if nothing matches.
	 */
	private TableInfo[] filterTablesByName(final TableInfo[] items, final String catalogMajor, final String schemaMajor, final Locale culture) {
				final boolean catalogMajor2 = Config.provider.isEnabled(ConnectionProperty.SupportsMultipleCatalogs);
				final boolean schemaMajor2 = Config.provider.isEnabled(ConnectionProperty.SupportsMultipleSchemas);
				// With neither multiple catalogs nor multiple schemas, the items are returned
				// unfiltered.
				if (!catalogMajor2 && !schemaMajor2) {
					return items;
				}
				String mainCatalog = catalogMajor;
				if (mainCatalog == null) {
					mainCatalog = this.getCatalog();
				}
				String mainSchema = schemaMajor;
				if (mainSchema == null) {
					mainSchema = this.getSchema();
				}
				final List<TableInfo> result = new ArrayList<TableInfo>();
				for (int i = 0; i < items.length; ++i) {
					boolean include = true;
					String catalog;
					// Items with a null catalog or schema name always pass. Null arguments fall
					// back to the connection's own catalog and schema.
					if (!catalogMajor2 || (catalog = items[i].getCatalogName()) == null || StringUtils2.equalsIgnoreCase(catalog, mainCatalog, culture)) {
						if (schemaMajor2) {
							String schema;
							if ((schema = items[i].getSchemaName()) != null && !StringUtils2.equalsIgnoreCase(schema, mainSchema, culture)) {
								include = false;
							}
						}
					} else {
						include = false;
					}
					if (include) {
						result.add(items[i]);
					}
				}
				// An empty result is returned as null, which the callers read as a cache miss.
				if (result.size() == 0) {
					return null;
				}
				return result.toArray(new TableInfo[result.size()]);
			}

	/**
	 * Creates a copy of the column info collection.
	 *
	 * @param columns the columns
	 * @return A copy of the column info collection.
	 * @throws QbException3
	 */
	private static ColumnInfoList copyColumns(final ColumnInfoList columns) throws QbException3 {
				final List<ColumnInfo> copy = new ArrayList<ColumnInfo>();
				if (columns != null) {
					for (int i = 0; i < columns.size(); ++i) {
						final ColumnInfo clonedColumn = columns.columnAt(i);
						// Ordinals are renumbered from the position in the list. The boolean flags
						// get fixed values instead of being copied, and the reference is not
						// carried over.
						copy.add(new ColumnInfo(i, clonedColumn.getDataType(), clonedColumn.getCatalogName(), clonedColumn.getSchemaName(), clonedColumn.getTableName(), clonedColumn.getBaseColumnName(), clonedColumn.getColumnName(), clonedColumn.getTableAlias(), clonedColumn.getTypeName(), clonedColumn.getColumnSize(), clonedColumn.getPrecision(), clonedColumn.getScale(), clonedColumn.getDescription(), false, false, false, true, false, false, false, clonedColumn.getDefaultValue(), null, clonedColumn.getAttributes()));
					}
				}
				return new ColumnInfoList(copy.toArray(new ColumnInfo[copy.size()]));
			}

	/**
	 * Gets the next available connection id.
	 *
	 * @return A connection id.
	 */
	static String nextConnectionId() {
				String id = "";
				synchronized (BaseConnection.lock) {
					id = "" + BaseConnection.idCounter++;
					return id;
				}
			}

	/**
	 * Resolves a file path String using virtual path values.
	 *
	 * @param values the values
	 * @return The resolved path.
	 */
	static String resolveFileName(final String values) {
				if (values == null || values.length() <= 0) {
					return values;
				}
				final String result = PathDecoder.decode(values);
				// Only paths starting with '~' are looked up. Any other path is returned as
				// decoded.
				if (result.charAt(0) == '~') {
					final String filepath = lookupPath(result);
					if (filepath != null) {
						return filepath;
					}
				}
				return result;
			}

	private static String lookupPath(final String path) {
				// This always returns null, so callers fall through to their other resolution
				// steps.
				return null;
			}

	// ---------------------------------------------------------------- the connection as the engine sees it (ConnectionOwner)

	private final Hashtable<String, ConnectionHandler> handlers = new Hashtable<String, ConnectionHandler>();

	/**
	 * Registers a handler the SQL engine looks names up with; one handler a kind.
	 *
	 * @param handler The handler.
	 */
	@Override
	public void register(final ConnectionHandler handler) {
				if (handler != null) {
					// There is one handler per kind. A later registration replaces an earlier one,
					// and null is ignored.
					this.handlers.put(handler.getKind(), handler);
				}
			}

	@Override
	public ConnectionHandler getHandler(final String kind) {
				// Hashtable rejects null keys, so a null kind is answered here instead.
				return kind == null ? null : this.handlers.get(kind);
			}

	@Override
	public boolean isUpperCaseNames() {
				return this.isUpperCaseIdentifiers();
			}

	/**
	 * Sets a property whose value is an object (e.g. a stream), which is not part of the connection string.
	 *
	 * @param name Name.
	 * @param value Value.
	 */
	@Override
	public void setStreamProperty(final String name, final Object value) {
				if (!this.isConnected() || name == null || name.startsWith("_")) {
					this.setPropertyValue(name, value);
				}
			}

	@Override
	public ConnectorCapabilities getCapabilities() {
				return this.getConnectorCapabilities();
			}

	/**
	 * Checks that the connection can be used: its Location, if set, must exist.
	 *
	 * @throws QbException3
	 */
	public void checkState() throws QbException3 {
				this.validateLocation();
			}

	/**
	 * Whether the statement that runs is a query, as a read-only connection allows.
	 *
	 * @return true when no statement runs or the running statement only reads.
	 */
	public boolean isReadOnlyQuery() {
				// This reads the field directly so the check never creates an engine. With no
				// engine, or no running data query, the answer is true.
				final QbSession engine = this.engine;
				if (engine == null) {
					return true;
				}
				final QueryResult context = engine.getContext();
				if (context instanceof DataQuery) {
					final Query query = ((DataQuery)context).getQuery();
					return query == null || query.getSelect() != null;
				}
				return true;
			}

	/**
	 * The result factory that makes the tasks of the statements.
	 *
	 * @return A result factory.
	 */
	public ResultFactory getResultFactory() {
				return this.createResultFactory();
			}

	/**
	 * Opens the connection when it is not open yet.
	 *
	 * @throws QbException3
	 */
	public void connect() throws QbException3 {
				// Calling this on an open connection does nothing.
				if (!this.connected) {
					this.open();
				}
			}

	/**
	 * The folder of the scripts that stand for the tables (the schema path).
	 *
	 * @return The folder.
	 */
	public String getRsbPath() {
				return this.getSchemaPath();
			}

	/**
	 * The schema path when it names a folder of scripts (inside the driver, jar:, or on disk), else an
	 * empty string.
	 *
	 * @return The path of the scripts listed beside the embedded ones.
	 */
	public String getVirtualScriptPath() {
				final String path = this.getSchemaPath();
				// A jar path is accepted as is. A disk path must be an existing directory, or ""
				// is returned.
				return StringUtils2.isJarPath(path) || new File(path).isDirectory() ? path : "";
			}

	// ---------------------------------------------------------------- other names

	public QbSession getExecutor() {
				return this.getEngine();
			}

	/**
	 * The folder of the provider's scripts (the schema path).
	 *
	 * @return The folder.
	 */
	public String getDataFolder() {
				return this.getSchemaPath();
			}

	/**
	 * The tables of the given name (used to tell whether a table exists).
	 *
	 * @param catalog The catalog.
	 * @param schema The schema.
	 * @param table The table name or pattern.
	 * @return The tables.
	 * @throws QbException3
	 */
	public TableList getRowCount(final String catalog, final String schema, final String table) throws QbException3 {
				return this.getTableSet(catalog, schema, table);
			}

	public QbSession getDriver() {
				return this.getEngine();
			}

	/** The rows of the connection's temporary tables (Table#TEMP), kept until a batch INSERT takes them. */
	public synchronized TableHelper getTableHelper() {
				// Synchronized so concurrent first calls share one helper.
				if (this.tableHelper == null) {
					this.tableHelper = new TableHelper();
				}
				return this.tableHelper;
			}

	/** The listener told when a query's rows have been cached (null when none is set). */
	public CacheListener getCacheListener() {
				return this.cacheListener;
			}

	public void setCacheListener(final CacheListener cacheListener) {
				this.cacheListener = cacheListener;
			}

	public QbSession getSession() {
				return this.getEngine();
			}

	public boolean isSelectQuery() {
				return this.isReadOnlyQuery();
			}

	/** The rows kept on the connection by name: its temporary tables, and the LastResultInfo rows an operation leaves. */
	public TableHelper getParams() {
				return this.getTableHelper();
			}

	private ResultRecorder resultRecorder;

	/**
	 * Takes the recorder of a statement's result: the LastResultInfo rows the statement's operation
	 * left on the connection are in the recorded result now, and are dropped so no later statement reads them.
	 *
	 * @param recorder The recorder.
	 */
	public void addListener(final ResultRecorder recorder) {
				// The LastResultInfo rows are dropped before the recorder is kept, so no later
				// statement reads them.
				this.getTableHelper().remove(ResultRecorder.TABLE);
				this.resultRecorder = recorder;
			}

	/** The recorder of the last change's result (LastResultInfo), or null. */
	ResultRecorder getResultRecorder() {
				return this.resultRecorder;
			}

	public boolean getBoolean(final String name, final boolean defaultValue) {
				return this.getBooleanProperty(name, defaultValue);
			}

	public DataCache getDataCache() {
				return this.getMetadataCache();
			}

	public DataCache getCache() {
				return this.getMetadataCache();
			}

	/** The local (SQLite) database of the connection: the store of its metadata. */
	public MetadataStore getLocalDatabase() {
				return this.getMetadataCache().getMetadataStore();
			}

	public ColumnInfoList getColumnInfo(final String catalog, final String schema, final String table, final boolean includeHidden, final String pseudocolumns) throws QbException3 {
				return this.getFilteredColumns(catalog, schema, table, includeHidden, pseudocolumns);
			}

	public ProcedureParameterList getProcedureColumns(final String catalog, final String schema, final String procedure) throws QbException3 {
				return this.getProcedureSetFiltered(catalog, schema, procedure);
			}

	public ListItemArray getProcedures(final String catalog, final String schema, final String procedure) throws QbException3 {
				return this.buildProcedureSet(catalog, schema, procedure, true);
			}
}
