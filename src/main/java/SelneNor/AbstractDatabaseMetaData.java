package SelneNor;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base implementation of the JDBC <code>DatabaseMetaData</code> methods. The catalog methods are
 * SELECT statements over the driver's system tables (sys_catalogs, sys_schemas, sys_tables,
 * sys_views, sys_tablesviews, sys_tablecolumns, sys_keycolumns, sys_procedures,
 * sys_procedureparameters), run on the connection; a JDBC pattern holding "%" becomes a LIKE
 * condition, another value an equality. The kinds of metadata the driver has no table for are
 * empty results selected from the DUAL table.
 */
public abstract class AbstractDatabaseMetaData {
  protected AbstractConnection connection;

  private static final String NUMERIC_FUNCTIONS = "ABS,ACOS,ASIN,ATAN,ATAN2,CEILING,COS,COT,DEGREES,EXP,FLOOR,LOG,LOG10,MOD,PI,POWER,RADIANS,RAND,ROUND,SIGN,SIN,SQRT,TAN";
  private static final String STRING_FUNCTIONS = "ASCII,CHAR,CONCAT,LCASE,LEFT,LENGTH,LOCATE,LTRIM,REPLACE,REPEAT,RIGHT,RTRIM,SPACE,SUBSTRING,UCASE";
  private static final String TIME_DATE_FUNCTIONS = "CURDATE,CURTIME,DAYNAME,DAYOFMONTH,DAYOFWEEK,DAYOFYEAR,HOUR,MINUTE,MONTH,MONTHNAME,NOW,QUARTER,SECOND,TIMESTAMPADD,TIMESTAMPDIFF,WEEK,YEAR";
  private static final String SYSTEM_FUNCTIONS = "DATABASE,IFNULL,USER";

  public AbstractDatabaseMetaData(AbstractConnection connection) {
    this.connection = connection;
  }

  public abstract String getDatabaseProductName() throws SQLException;

  public abstract String getDriverVersion() throws SQLException;

  // ---------------------------------------------------------------- catalog results

  public ResultSet getCatalogs() throws SQLException {
    return new Select("TABLE_CAT", "sys_catalogs").orderBy("TABLE_CAT").run();
  }

  public ResultSet getSchemas() throws SQLException {
    return getSchemas(null, null);
  }

  public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
    return new Select("TABLE_SCHEM, TABLE_CAT AS TABLE_CATALOG", "sys_schemas")
        .where("TABLE_CAT", catalog, false).where("TABLE_SCHEM", schemaPattern, true)
        .orderBy("TABLE_CATALOG, TABLE_SCHEM").run();
  }

  public ResultSet getTableTypes() throws SQLException {
    return new Select("DISTINCT TABLE_TYPE", "sys_tablesviews").orderBy("TABLE_TYPE").run();
  }

  public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
    boolean tables = types == null, views = types == null;
    for (int i = 0; types != null && i < types.length; i++) {
      tables |= "TABLE".equalsIgnoreCase(types[i]);
      views |= "VIEW".equalsIgnoreCase(types[i]);
    }
    if (!tables && !views)
      return empty("TABLE_CAT, TABLE_SCHEM, TABLE_NAME, TABLE_TYPE, REMARKS");
    String table = tables && views ? "sys_tablesviews" : tables ? "sys_tables" : "sys_views";
    return new Select("TABLE_CAT, TABLE_SCHEM, TABLE_NAME, TABLE_TYPE, REMARKS", table)
        .where("TABLE_CAT", catalog, false).where("TABLE_SCHEM", schemaPattern, true).where("TABLE_NAME", tableNamePattern, true)
        .orderBy("TABLE_TYPE, TABLE_CAT, TABLE_SCHEM, TABLE_NAME").run();
  }

  public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
    return new Select("TABLE_CAT, TABLE_SCHEM, TABLE_NAME, COLUMN_NAME, DATA_TYPE, TYPE_NAME, COLUMN_SIZE, BUFFER_LENGTH, "
        + "DECIMAL_DIGITS, NUM_PREC_RADIX, NULLABLE, REMARKS, COLUMN_DEF, SQL_DATA_TYPE, SQL_DATETIME_SUB, CHAR_OCTET_LENGTH, "
        + "ORDINAL_POSITION, IS_NULLABLE, SCOPE_CATALOG, SCOPE_SCHEMA, SCOPE_TABLE, SOURCE_DATA_TYPE, IS_AUTOINCREMENT, "
        + "IS_GENERATEDCOLUMN", "sys_tablecolumns")
        .where("TABLE_CAT", catalog, false).where("TABLE_SCHEM", schemaPattern, true).where("TABLE_NAME", tableNamePattern, true)
        .where("COLUMN_NAME", columnNamePattern, true).orderBy("TABLE_CAT, TABLE_SCHEM, TABLE_NAME, ORDINAL_POSITION").runCountingFromOne("ORDINAL_POSITION");
  }

  public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
    // KEY_SEQ: the column's place in the key, counted from 1 in the order of the table's columns
    return new Select("TABLE_CAT, TABLE_SCHEM, TABLE_NAME, COLUMN_NAME, (SELECT COUNT(*) FROM sys_tablecolumns k WHERE k.TABLE_SCHEM = c.TABLE_SCHEM "
        + "AND k.TABLE_NAME = c.TABLE_NAME AND k.IS_KEY = 'true' AND k.ORDINAL_POSITION <= c.ORDINAL_POSITION) AS KEY_SEQ, NULL AS PK_NAME", "sys_tablecolumns c")
        .where("TABLE_CAT", catalog, false).where("TABLE_SCHEM", schema, false).where("TABLE_NAME", table, false)
        .where("IS_KEY", "true", false).orderBy("COLUMN_NAME").run();
  }

  // sys_keycolumns lists no ORDINAL_POSITION: each key of the QuickBooks tables is one column (KEY_SEQ 1)
  private static final String KEY_COLUMNS = "REFERENCED_CATALOG_NAME AS PKTABLE_CAT, REFERENCED_SCHEMA_NAME AS PKTABLE_SCHEM, "
      + "REFERENCED_TABLE_NAME AS PKTABLE_NAME, REFERENCED_COLUMN_NNAME AS PKCOLUMN_NAME, TABLE_CAT AS FKTABLE_CAT, "
      + "TABLE_SCHEM AS FKTABLE_SCHEM, TABLE_NAME AS FKTABLE_NAME, COLUMN_NAME AS FKCOLUMN_NAME, 1 AS KEY_SEQ, "
      + "NULL AS UPDATE_RULE, NULL AS DELETE_RULE, NULL AS FK_NAME, NULL AS PK_NAME, NULL AS DEFERRABILITY";

  public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
    return new Select(KEY_COLUMNS, "sys_keycolumns").where("IS_FOREIGNKEY", "true", false)
        .where("TABLE_CAT", catalog, false).where("TABLE_SCHEM", schema, false).where("TABLE_NAME", table, false)
        .orderBy("PKTABLE_CAT, PKTABLE_SCHEM, PKTABLE_NAME, KEY_SEQ").run();
  }

  public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
    return new Select(KEY_COLUMNS, "sys_keycolumns").where("IS_FOREIGNKEY", "true", false)
        .where("REFERENCED_CATALOG_NAME", catalog, false).where("REFERENCED_SCHEMA_NAME", schema, false)
        .where("REFERENCED_TABLE_NAME", table, false).orderBy("FKTABLE_CAT, FKTABLE_SCHEM, FKTABLE_NAME, KEY_SEQ").run();
  }

  public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable,
      String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
    return new Select(KEY_COLUMNS, "sys_keycolumns").where("IS_FOREIGNKEY", "true", false)
        .where("REFERENCED_CATALOG_NAME", parentCatalog, false).where("REFERENCED_SCHEMA_NAME", parentSchema, false)
        .where("REFERENCED_TABLE_NAME", parentTable, false).where("TABLE_CAT", foreignCatalog, false)
        .where("TABLE_SCHEM", foreignSchema, false).where("TABLE_NAME", foreignTable, false)
        .orderBy("FKTABLE_CAT, FKTABLE_SCHEM, FKTABLE_NAME, KEY_SEQ").run();
  }

  public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
    return new Select("PROCEDURE_CAT, PROCEDURE_SCHEM, PROCEDURE_NAME, reserved1, reserved2, reserved3, REMARKS, PROCEDURE_TYPE, "
        + "PROCEDURE_NAME AS SPECIFIC_NAME", "sys_procedures")
        .where("PROCEDURE_CAT", catalog, false).where("PROCEDURE_SCHEM", schemaPattern, true)
        .where("PROCEDURE_NAME", procedureNamePattern, true).orderBy("PROCEDURE_CAT, PROCEDURE_SCHEM, PROCEDURE_NAME").run();
  }

  public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
    return new Select("PROCEDURE_CAT, PROCEDURE_SCHEM, PROCEDURE_NAME, COLUMN_NAME, COLUMN_TYPE, DATA_TYPE, TYPE_NAME, PRECISION, "
        + "LENGTH, SCALE, RADIX, NULLABLE, REMARKS, COLUMN_DEF, SQL_DATA_TYPE, SQL_DATETIME_SUB, CHAR_OCTET_LENGTH, "
        + "ORDINAL_POSITION, IS_NULLABLE, SPECIFIC_NAME", "sys_procedureparameters")
        .where("PROCEDURE_CAT", catalog, false).where("PROCEDURE_SCHEM", schemaPattern, true)
        .where("PROCEDURE_NAME", procedureNamePattern, true).where("COLUMN_NAME", columnNamePattern, true)
        .orderBy("PROCEDURE_CAT, PROCEDURE_SCHEM, PROCEDURE_NAME, ORDINAL_POSITION").runCountingFromOne("ORDINAL_POSITION");
  }

  /** The data types the tables use, from their columns, in the columns JDBC defines for them. */
  public ResultSet getTypeInfo() throws SQLException {
    // literal prefix and suffix left null (as JDBC allows); values compare without regard to case, LIKE too
    return new Select("TYPE_NAME, DATA_TYPE, MAX(COLUMN_SIZE) AS PRECISION, NULL AS LITERAL_PREFIX, NULL AS LITERAL_SUFFIX, "
        + "NULL AS CREATE_PARAMS, " + DatabaseMetaData.typeNullable + " AS NULLABLE, 'false' AS CASE_SENSITIVE, " + DatabaseMetaData.typeSearchable
        + " AS SEARCHABLE, 'false' AS UNSIGNED_ATTRIBUTE, 'false' AS FIXED_PREC_SCALE, 'false' AS AUTO_INCREMENT, "
        + "TYPE_NAME AS LOCAL_TYPE_NAME, MIN(DECIMAL_DIGITS) AS MINIMUM_SCALE, MAX(DECIMAL_DIGITS) AS MAXIMUM_SCALE, "
        + "NULL AS SQL_DATA_TYPE, NULL AS SQL_DATETIME_SUB, 10 AS NUM_PREC_RADIX", "sys_tablecolumns")
        .groupBy("TYPE_NAME, DATA_TYPE").orderBy("DATA_TYPE, TYPE_NAME").run();
  }

  public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
    return empty("TABLE_CAT, TABLE_SCHEM, TABLE_NAME, NON_UNIQUE, INDEX_QUALIFIER, INDEX_NAME, TYPE, ORDINAL_POSITION, "
        + "COLUMN_NAME, ASC_OR_DESC, CARDINALITY, PAGES, FILTER_CONDITION");
  }

  public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
    return empty("SCOPE, COLUMN_NAME, DATA_TYPE, TYPE_NAME, COLUMN_SIZE, BUFFER_LENGTH, DECIMAL_DIGITS, PSEUDO_COLUMN");
  }

  public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
    return empty("SCOPE, COLUMN_NAME, DATA_TYPE, TYPE_NAME, COLUMN_SIZE, BUFFER_LENGTH, DECIMAL_DIGITS, PSEUDO_COLUMN");
  }

  public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
    return empty("TABLE_CAT, TABLE_SCHEM, TABLE_NAME, COLUMN_NAME, GRANTOR, GRANTEE, PRIVILEGE, IS_GRANTABLE");
  }

  public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
    return empty("TABLE_CAT, TABLE_SCHEM, TABLE_NAME, GRANTOR, GRANTEE, PRIVILEGE, IS_GRANTABLE");
  }

  public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
    return empty("TYPE_CAT, TYPE_SCHEM, TYPE_NAME, CLASS_NAME, DATA_TYPE, REMARKS, BASE_TYPE");
  }

  public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
    return empty("TYPE_CAT, TYPE_SCHEM, TYPE_NAME, SUPERTYPE_CAT, SUPERTYPE_SCHEM, SUPERTYPE_NAME");
  }

  public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
    return empty("TABLE_CAT, TABLE_SCHEM, TABLE_NAME, SUPERTABLE_NAME");
  }

  public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
    return empty("TYPE_CAT, TYPE_SCHEM, TYPE_NAME, ATTR_NAME, DATA_TYPE, ATTR_TYPE_NAME, ATTR_SIZE, DECIMAL_DIGITS, NUM_PREC_RADIX, "
        + "NULLABLE, REMARKS, ATTR_DEF, SQL_DATA_TYPE, SQL_DATETIME_SUB, CHAR_OCTET_LENGTH, ORDINAL_POSITION, IS_NULLABLE, "
        + "SCOPE_CATALOG, SCOPE_SCHEMA, SCOPE_TABLE, SOURCE_DATA_TYPE");
  }

  public ResultSet getClientInfoProperties() throws SQLException {
    return empty("NAME, MAX_LEN, DEFAULT_VALUE, DESCRIPTION");
  }

  public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
    return empty("FUNCTION_CAT, FUNCTION_SCHEM, FUNCTION_NAME, REMARKS, FUNCTION_TYPE, SPECIFIC_NAME");
  }

  public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
    return empty("FUNCTION_CAT, FUNCTION_SCHEM, FUNCTION_NAME, COLUMN_NAME, COLUMN_TYPE, DATA_TYPE, TYPE_NAME, PRECISION, LENGTH, "
        + "SCALE, RADIX, NULLABLE, REMARKS, CHAR_OCTET_LENGTH, ORDINAL_POSITION, IS_NULLABLE, SPECIFIC_NAME");
  }

  public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
    return empty("TABLE_CAT, TABLE_SCHEM, TABLE_NAME, COLUMN_NAME, DATA_TYPE, COLUMN_SIZE, DECIMAL_DIGITS, NUM_PREC_RADIX, "
        + "COLUMN_USAGE, REMARKS, CHAR_OCTET_LENGTH, IS_NULLABLE");
  }

  /** An empty result with the given columns (all null), selected from the DUAL table. */
  private ResultSet empty(String columns) throws SQLException {
    StringBuilder list = new StringBuilder();
    for (String c : columns.split(",")) {
      if (list.length() > 0)
        list.append(", ");
      list.append("NULL AS ").append(c.trim());
    }
    return new Select(list.toString(), "DUAL").where("1 = 0").run();
  }

  /** A SELECT over a system table, with the conditions the catalog arguments make. */
  private class Select {
    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<String>();
    private boolean hasWhere;

    Select(String columns, String table) {
      sql.append("SELECT ").append(columns).append(" FROM ").append(table);
    }

    Select where(String condition) {
      sql.append(hasWhere ? " AND " : " WHERE ").append(condition);
      hasWhere = true;
      return this;
    }

    /** A condition on a column; none for a null or empty value or the pattern "%". */
    Select where(String column, String value, boolean pattern) {
      if (value == null || value.length() == 0 || (pattern && value.equals("%")))
        return this;
      // a pattern with a wildcard (% any run of characters, _ any one) not escaped with \ is a LIKE
      boolean like = pattern && value.replace("\\%", "").replace("\\_", "").matches("(?s).*[%_].*");
      where(column + (like ? " LIKE ?" : " = ?"));
      // an escaped "%" or "_" stands for itself without a wildcard (the LIKE has no escape: there it is one)
      args.add(pattern ? value.replace("\\%", "%").replace("\\_", "_") : value);
      return this;
    }

    Select groupBy(String columns) {
      sql.append(" GROUP BY ").append(columns);
      return this;
    }

    Select orderBy(String columns) {
      sql.append(" ORDER BY ").append(columns);
      return this;
    }

    ResultSet run() throws SQLException {
      PreparedStatement ps = connection.prepareStatement(sql.toString());
      for (int i = 0; i < args.size(); i++)
        ps.setString(i + 1, args.get(i));
      return ps.executeQuery();
    }

    /** The result with a column the system tables count from 0 (ORDINAL_POSITION, as the columns are read) counted from 1, as JDBC does. */
    ResultSet runCountingFromOne(String name) throws SQLException {
      ResultSet rs = run();
      final int index = rs.findColumn(name) - 1;
      final ResultCursor rows = ((BaseResultSet) rs).resultSet;
      ((BaseResultSet) rs).resultSet = new ResultCursor() {
        public Object getValue(int column, int sqlType) throws Exception {
          Object v = rows.getValue(column, sqlType);
          return column != index || v == null ? v : Integer.valueOf(Integer.parseInt(v.toString()) + 1);
        }
        public boolean next() throws Exception { return rows.next(); }
        public boolean previous() throws Exception { return rows.previous(); }
        public boolean absolute(int row) throws Exception { return rows.absolute(row); }
        public int getRow() throws Exception { return rows.getRow(); }
        public int getRowCount() { return rows.getRowCount(); }
        public int getUpdateCount() throws Exception { return rows.getUpdateCount(); }
        public boolean nextResult() throws Exception { return rows.nextResult(); }
        public ColumnInfo[] getColumns() throws Exception { return rows.getColumns(); }
        public void setConnection(Connection2 connection) { rows.setConnection(connection); }
        public void close() throws Exception { rows.close(); }
      };
      return rs;
    }
  }

  // ---------------------------------------------------------------- the driver and the connection

  public Connection getConnection() throws SQLException {
    return (Connection) connection;
  }

  public String getURL() throws SQLException {
    return connection.getURL();
  }

  public String getUserName() throws SQLException {
    return StringUtils2.defaultIfEmpty(connection.getDataConnection().getProperty("user"), "");
  }

  public String getDriverName() throws SQLException {
    return getDatabaseProductName();
  }

  public boolean isReadOnly() throws SQLException {
    return StringUtils2.toBoolean(connection.getDataConnection().getProperty("readonly"), false);
  }

  public int getDatabaseMajorVersion() throws SQLException {
    return versionPart(0);
  }

  public int getDatabaseMinorVersion() throws SQLException {
    return versionPart(1);
  }

  private int versionPart(int i) throws SQLException {
    String[] parts = getDriverVersion().split("\\.");
    try {
      return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  public int getJDBCMajorVersion() throws SQLException { return 4; }
  public int getJDBCMinorVersion() throws SQLException { return 0; }
  public int getSQLStateType() throws SQLException { return DatabaseMetaData.sqlStateSQL; }
  public RowIdLifetime getRowIdLifetime() throws SQLException { return RowIdLifetime.ROWID_UNSUPPORTED; }
  public int getResultSetHoldability() throws SQLException { return ResultSet.CLOSE_CURSORS_AT_COMMIT; }

  public int getDefaultTransactionIsolation() throws SQLException {
    return supportsTransactions() ? Connection.TRANSACTION_READ_COMMITTED : Connection.TRANSACTION_NONE;
  }

  public boolean supportsTransactions() throws SQLException {
    return Config.global.getBoolean(ConnectionProperty.SupportTransaction, false);
  }

  public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
    return supportsTransactions() && (level == Connection.TRANSACTION_READ_UNCOMMITTED || level == Connection.TRANSACTION_READ_COMMITTED
        || level == Connection.TRANSACTION_REPEATABLE_READ || level == Connection.TRANSACTION_SERIALIZABLE);
  }

  public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
    return supportsTransactions();
  }

  /** The cursors a statement accepts (AbstractConnection.checkCursorOptions). */
  public boolean supportsResultSetType(int type) throws SQLException {
    return type == ResultSet.TYPE_FORWARD_ONLY || type == ResultSet.TYPE_SCROLL_INSENSITIVE;
  }

  public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
    return supportsResultSetType(type) && concurrency == ResultSet.CONCUR_READ_ONLY;
  }

  public boolean supportsResultSetHoldability(int holdability) throws SQLException {
    return holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT;
  }

  // ---------------------------------------------------------------- SQL

  public String getIdentifierQuoteString() throws SQLException { return "\""; }
  public String getSQLKeywords() throws SQLException { return "CACHE,CHECKCACHE,GETDELETED,UPSERT,EXEC"; }
  public String getNumericFunctions() throws SQLException { return NUMERIC_FUNCTIONS; }
  public String getStringFunctions() throws SQLException { return STRING_FUNCTIONS; }
  public String getSystemFunctions() throws SQLException { return SYSTEM_FUNCTIONS; }
  public String getTimeDateFunctions() throws SQLException { return TIME_DATE_FUNCTIONS; }
  public String getSearchStringEscape() throws SQLException { return "\\"; }
  public String getExtraNameCharacters() throws SQLException { return ""; }
  public String getSchemaTerm() throws SQLException { return "schema"; }
  public String getProcedureTerm() throws SQLException { return "procedure"; }
  public String getCatalogTerm() throws SQLException { return "catalog"; }
  public String getCatalogSeparator() throws SQLException { return "."; }

  public int getMaxBinaryLiteralLength() throws SQLException { return 0; }
  public int getMaxCharLiteralLength() throws SQLException { return 0; }
  public int getMaxColumnNameLength() throws SQLException { return 0; }
  public int getMaxColumnsInGroupBy() throws SQLException { return 0; }
  public int getMaxColumnsInIndex() throws SQLException { return 0; }
  public int getMaxColumnsInOrderBy() throws SQLException { return 0; }
  public int getMaxColumnsInSelect() throws SQLException { return 0; }
  public int getMaxColumnsInTable() throws SQLException { return 0; }
  public int getMaxConnections() throws SQLException { return 0; }
  public int getMaxCursorNameLength() throws SQLException { return 0; }
  public int getMaxIndexLength() throws SQLException { return 0; }
  public int getMaxSchemaNameLength() throws SQLException { return 0; }
  public int getMaxProcedureNameLength() throws SQLException { return 0; }
  public int getMaxCatalogNameLength() throws SQLException { return 0; }
  public int getMaxRowSize() throws SQLException { return 0; }
  public int getMaxStatementLength() throws SQLException { return 0; }
  public int getMaxStatements() throws SQLException { return 0; }
  public int getMaxTableNameLength() throws SQLException { return 0; }
  public int getMaxTablesInSelect() throws SQLException { return 0; }
  public int getMaxUserNameLength() throws SQLException { return 0; }

  public boolean allProceduresAreCallable() throws SQLException { return true; }
  public boolean allTablesAreSelectable() throws SQLException { return true; }
  public boolean nullsAreSortedHigh() throws SQLException { return false; }
  public boolean nullsAreSortedLow() throws SQLException { return true; }
  public boolean nullsAreSortedAtStart() throws SQLException { return false; }
  public boolean nullsAreSortedAtEnd() throws SQLException { return false; }
  public boolean usesLocalFiles() throws SQLException { return false; }
  public boolean usesLocalFilePerTable() throws SQLException { return false; }
  public boolean supportsMixedCaseIdentifiers() throws SQLException { return false; }
  public boolean storesUpperCaseIdentifiers() throws SQLException { return false; }
  public boolean storesLowerCaseIdentifiers() throws SQLException { return false; }
  public boolean storesMixedCaseIdentifiers() throws SQLException { return true; }
  public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { return false; }
  public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { return false; }
  public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { return false; }
  public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { return true; }
  public boolean supportsAlterTableWithAddColumn() throws SQLException { return false; }
  public boolean supportsAlterTableWithDropColumn() throws SQLException { return false; }
  public boolean supportsColumnAliasing() throws SQLException { return true; }
  public boolean nullPlusNonNullIsNull() throws SQLException { return true; }
  public boolean supportsConvert() throws SQLException { return true; }
  public boolean supportsConvert(int a0, int a1) throws SQLException { return true; }
  public boolean supportsTableCorrelationNames() throws SQLException { return true; }
  public boolean supportsDifferentTableCorrelationNames() throws SQLException { return false; }
  public boolean supportsExpressionsInOrderBy() throws SQLException { return true; }
  public boolean supportsOrderByUnrelated() throws SQLException { return true; }
  public boolean supportsGroupBy() throws SQLException { return true; }
  public boolean supportsGroupByUnrelated() throws SQLException { return true; }
  public boolean supportsGroupByBeyondSelect() throws SQLException { return true; }
  public boolean supportsLikeEscapeClause() throws SQLException { return false; }
  public boolean supportsMultipleResultSets() throws SQLException { return false; }
  public boolean supportsMultipleTransactions() throws SQLException { return false; }
  public boolean supportsNonNullableColumns() throws SQLException { return true; }
  public boolean supportsMinimumSQLGrammar() throws SQLException { return true; }
  public boolean supportsCoreSQLGrammar() throws SQLException { return false; }
  public boolean supportsExtendedSQLGrammar() throws SQLException { return false; }
  public boolean supportsANSI92EntryLevelSQL() throws SQLException { return true; }
  public boolean supportsANSI92IntermediateSQL() throws SQLException { return false; }
  public boolean supportsANSI92FullSQL() throws SQLException { return false; }
  public boolean supportsIntegrityEnhancementFacility() throws SQLException { return false; }
  public boolean supportsOuterJoins() throws SQLException { return true; }
  public boolean supportsFullOuterJoins() throws SQLException { return false; }
  public boolean supportsLimitedOuterJoins() throws SQLException { return true; }
  public boolean isCatalogAtStart() throws SQLException { return true; }
  public boolean supportsSchemasInDataManipulation() throws SQLException { return true; }
  public boolean supportsSchemasInProcedureCalls() throws SQLException { return true; }
  public boolean supportsSchemasInTableDefinitions() throws SQLException { return true; }
  public boolean supportsSchemasInIndexDefinitions() throws SQLException { return false; }
  public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { return false; }
  public boolean supportsCatalogsInDataManipulation() throws SQLException { return true; }
  public boolean supportsCatalogsInProcedureCalls() throws SQLException { return true; }
  public boolean supportsCatalogsInTableDefinitions() throws SQLException { return true; }
  public boolean supportsCatalogsInIndexDefinitions() throws SQLException { return false; }
  public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { return false; }
  public boolean supportsPositionedDelete() throws SQLException { return false; }
  public boolean supportsPositionedUpdate() throws SQLException { return false; }
  public boolean supportsSelectForUpdate() throws SQLException { return false; }
  public boolean supportsStoredProcedures() throws SQLException { return true; }
  public boolean supportsSubqueriesInComparisons() throws SQLException { return true; }
  public boolean supportsSubqueriesInExists() throws SQLException { return true; }
  public boolean supportsSubqueriesInIns() throws SQLException { return true; }
  public boolean supportsSubqueriesInQuantifieds() throws SQLException { return false; }
  public boolean supportsCorrelatedSubqueries() throws SQLException { return false; }
  public boolean supportsUnion() throws SQLException { return false; }
  public boolean supportsUnionAll() throws SQLException { return false; }
  public boolean supportsOpenCursorsAcrossCommit() throws SQLException { return false; }
  public boolean supportsOpenCursorsAcrossRollback() throws SQLException { return false; }
  public boolean supportsOpenStatementsAcrossCommit() throws SQLException { return false; }
  public boolean supportsOpenStatementsAcrossRollback() throws SQLException { return false; }
  public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { return false; }
  public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { return false; }
  public boolean dataDefinitionCausesTransactionCommit() throws SQLException { return false; }
  public boolean dataDefinitionIgnoredInTransactions() throws SQLException { return false; }
  public boolean ownUpdatesAreVisible(int a0) throws SQLException { return false; }
  public boolean ownDeletesAreVisible(int a0) throws SQLException { return false; }
  public boolean ownInsertsAreVisible(int a0) throws SQLException { return false; }
  public boolean othersUpdatesAreVisible(int a0) throws SQLException { return false; }
  public boolean othersDeletesAreVisible(int a0) throws SQLException { return false; }
  public boolean othersInsertsAreVisible(int a0) throws SQLException { return false; }
  public boolean updatesAreDetected(int a0) throws SQLException { return false; }
  public boolean deletesAreDetected(int a0) throws SQLException { return false; }
  public boolean insertsAreDetected(int a0) throws SQLException { return false; }
  public boolean supportsBatchUpdates() throws SQLException { return true; }
  public boolean supportsSavepoints() throws SQLException { return false; }
  public boolean supportsNamedParameters() throws SQLException { return true; }
  public boolean supportsMultipleOpenResults() throws SQLException { return false; }
  public boolean supportsGetGeneratedKeys() throws SQLException { return true; }
  public boolean locatorsUpdateCopy() throws SQLException { return false; }
  public boolean supportsStatementPooling() throws SQLException { return false; }
  public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { return true; }
  public boolean autoCommitFailureClosesAllResultSets() throws SQLException { return false; }
  public boolean generatedKeyAlwaysReturned() throws SQLException { return false; }
  public <T> T unwrap(Class<T> iface) throws SQLException {
    if (iface.isInstance(this))
      return iface.cast(this);
    throw new CacheException(ErrorFactory2.translate("Feature is not supported."));
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    return iface.isInstance(this);
  }
}
