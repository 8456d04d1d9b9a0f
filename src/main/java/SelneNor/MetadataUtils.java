package SelneNor;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

// ============================================================================
// MetadataUtils — constants and static helpers for table, column and
// procedure metadata.
// ============================================================================
public class MetadataUtils {

  public static final String TRIAL_VERSION_TEXT = "N/A-Trial Version";
  public static final String CACHE_SUFFIX = "#Cache";
  public static final String DELETED_SUFFIX = "#Deleted";
  public static final String TEMP_SUFFIX = "#Temp";
  public static final String DEFAULT_SIZE_TEXT = "2000";
  public static final int    DEFAULT_SIZE = 2000;
  public static final int    DEFAULT_FIELD_WIDTH = 18;
  public static final int    MAX_DECIMAL_PRECISION = 38;
  public static final int    DEFAULT_SCALE = 6;
  public static final int    MAX_VARCHAR_LENGTH = 255;
  public static final int    MAX_STRING_LENGTH = 255;
  public static final String PARAM_MODE_IN = "IN";
  public static final String PARAM_MODE_OUT = "OUT";
  public static final String PARAM_MODE_INOUT = "INOUT";

  public static final String SYSTEM_TABLE_PREFIX = "sys_";
  public static final String SYS_TABLECOLUMNS = SYSTEM_TABLE_PREFIX + "tablecolumns";
  public static final String SYS_CONNECT = SYSTEM_TABLE_PREFIX + "connect";
  public static final String SYS_DISCONNECT = SYSTEM_TABLE_PREFIX + "disconnect";
  public static final String SYS_TABLES = SYSTEM_TABLE_PREFIX + "tables";
  public static final String SYS_TABLESVIEWS = SYSTEM_TABLE_PREFIX + "tablesviews";
  public static final String SYS_CALL = SYSTEM_TABLE_PREFIX + "call";
  public static final String SYS_SPS = SYSTEM_TABLE_PREFIX + "sps";
  public static final String SYS_SPPARAMS = SYSTEM_TABLE_PREFIX + "spparams";
  public static final String SYS_VIEWS = SYSTEM_TABLE_PREFIX + "views";
  public static final String SYS_DATA = SYSTEM_TABLE_PREFIX + "data";
  public static final String SYS_TRANSACTION = SYSTEM_TABLE_PREFIX + "transaction";
  public static final String SYS_CATALOGS = SYSTEM_TABLE_PREFIX + "catalogs";
  public static final String SYS_SCHEMAS = SYSTEM_TABLE_PREFIX + "schemas";
  public static final String SYS_VIEWCOLUMNS = SYSTEM_TABLE_PREFIX + "viewcolumns";
  public static final String SYS_PROCEDURES = SYSTEM_TABLE_PREFIX + "procedures";
  public static final String SYS_PROCEDUREPARAMETERS = SYSTEM_TABLE_PREFIX + "procedureparameters";
  public static final String SYS_KEYCOLUMNS = SYSTEM_TABLE_PREFIX + "keycolumns";
  public static final String SYS_CONNECTION_PROPS = SYSTEM_TABLE_PREFIX + "connection_props";
  public static final String SYS_SQLINFO = SYSTEM_TABLE_PREFIX + "sqlinfo";
  public static final String SYS_QUERYSTATS = SYSTEM_TABLE_PREFIX + "querystats";
  public static final String RSD_SUFFIX = "rsd";
  public static final String RSB_SUFFIX = "rsb";

  // ========== table metadata columns ==========
  public static final String TABLES_COL_CATALOG = "TABLE_CAT";
  public static final String TABLES_COL_SCHEMA = "TABLE_SCHEM";
  public static final String TABLES_COL_NAME = "TABLE_NAME";
  public static final String TABLES_COL_TYPE = "TABLE_TYPE";
  public static final String TABLES_COL_REMARKS = "REMARKS";
  public static final String TABLES_COL_PROPERTIES = "PROPERTIES";
  public static final String TABLES_COL_IS_HIDDEN = "IS_HIDDEN";
  public static final String TABLES_COL_ID = "ID";

  // ========== column metadata columns ==========
  public static final String TABLECOLS_CATALOG = "TABLE_CAT";
  public static final String TABLECOLS_SCHEMA = "TABLE_SCHEM";
  public static final String TABLECOLS_TABLE_NAME = "TABLE_NAME";
  public static final String TABLECOLS_COLUMN_NAME = "COLUMN_NAME";
  public static final String TABLECOLS_DATA_TYPE = "DATA_TYPE";
  public static final String TABLECOLS_TYPE_NAME = "TYPE_NAME";
  public static final String TABLECOLS_COLUMN_SIZE = "COLUMN_SIZE";
  public static final String TABLECOLS_BUFFER_LENGTH = "BUFFER_LENGTH";
  public static final String TABLECOLS_DECIMAL_DIGITS = "DECIMAL_DIGITS";
  public static final String TABLECOLS_NUM_PREC_RADIX = "NUM_PREC_RADIX";
  public static final String TABLECOLS_NULLABLE = "NULLABLE";
  public static final String TABLECOLS_REMARKS = "REMARKS";
  public static final String TABLECOLS_COLUMN_DEF = "COLUMN_DEF";
  public static final String TABLECOLS_SQL_DATA_TYPE = "SQL_DATA_TYPE";
  public static final String TABLECOLS_SQL_DATETIME_SUB = "SQL_DATETIME_SUB";
  public static final String TABLECOLS_CHAR_OCTET_LENGTH = "CHAR_OCTET_LENGTH";
  public static final String TABLECOLS_ORDINAL_POSITION = "ORDINAL_POSITION";
  public static final String TABLECOLS_IS_NULLABLE = "IS_NULLABLE";
  public static final String TABLECOLS_SCOPE_CATALOG = "SCOPE_CATALOG";
  public static final String TABLECOLS_SCOPE_SCHEMA = "SCOPE_SCHEMA";
  public static final String TABLECOLS_SCOPE_TABLE = "SCOPE_TABLE";
  public static final String TABLECOLS_SOURCE_DATA_TYPE = "SOURCE_DATA_TYPE";
  public static final String TABLECOLS_IS_AUTOINCREMENT = "IS_AUTOINCREMENT";
  public static final String TABLECOLS_IS_GENERATEDCOLUMN = "IS_GENERATEDCOLUMN";

  // non-standard column metadata
  public static final String TABLECOLS_IS_READONLY = "IS_READONLY";
  public static final String TABLECOLS_IS_KEY = "IS_KEY";
  public static final String TABLECOLS_NUMERIC_PRECISION = "NUMERICPRECISION";
  public static final String TABLECOLS_NUMERIC_SCALE = "NUMERICSCALE";
  public static final String TABLECOLS_REFERENCES = "REFERENCES";
  public static final String TABLECOLS_IS_HIDDEN = "IS_HIDDEN";
  public static final String TABLECOLS_PROPERTIES = "PROPERTIES";
  public static final String TABLECOLS_IS_OWNED_BY_DB = "IS_OWNED_BY_DB";
  public static final String TABLECOLS_REFERENCES_ALT = "REFERENCES";
  public static final String TABLECOLS_INTERNAL_COLUMN_NAME = "INTERNAL_COLUMN_NAME";

  // ========== key column metadata ==========
  public static final String KEYCOLS_CATALOG = "TABLE_CAT";
  public static final String KEYCOLS_SCHEMA = "TABLE_SCHEM";
  public static final String KEYCOLS_TABLE_NAME = "TABLE_NAME";
  public static final String KEYCOLS_COLUMN_NAME = "COLUMN_NAME";
  public static final String KEYCOLS_IS_KEY = "IS_KEY";
  public static final String KEYCOLS_IS_FOREIGNKEY = "IS_FOREIGNKEY";
  public static final String KEYCOLS_REF_CATALOG = "REFERENCED_CATALOG_NAME";
  public static final String KEYCOLS_REF_SCHEMA = "REFERENCED_SCHEMA_NAME";
  public static final String KEYCOLS_REF_TABLE = "REFERENCED_TABLE_NAME";
  public static final String KEYCOLS_REF_COLUMN = "REFERENCED_COLUMN_NNAME";
  public static final String KEYCOLS_ID = "ID";

  // ========== procedure metadata ==========
  public static final String PROCCOLS_CATALOG = "PROCEDURE_CAT";
  public static final String PROCCOLS_SCHEMA = "PROCEDURE_SCHEM";
  public static final String PROCCOLS_NAME = "PROCEDURE_NAME";
  public static final String PROCCOLS_REMARKS = "REMARKS";
  public static final String PROCCOLS_TYPE = "PROCEDURE_TYPE";
  public static final String PROCCOLS_PARAM_ID = "PARAM_ID";

  // ========== procedure parameter metadata ==========
  public static final String PARAMCOLS_CATALOG = "PROCEDURE_CAT";
  public static final String PARAMCOLS_SCHEMA = "PROCEDURE_SCHEM";
  public static final String PARAMCOLS_PROCEDURE_NAME = "PROCEDURE_NAME";
  public static final String PARAMCOLS_COLUMN_NAME = "COLUMN_NAME";
  public static final String PARAMCOLS_COLUMN_TYPE = "COLUMN_TYPE";
  public static final String PARAMCOLS_DATA_TYPE = "DATA_TYPE";
  public static final String PARAMCOLS_TYPE_NAME = "TYPE_NAME";
  public static final String PARAMCOLS_PRECISION = "PRECISION";
  public static final String PARAMCOLS_LENGTH = "LENGTH";
  public static final String PARAMCOLS_SCALE = "SCALE";
  public static final String PARAMCOLS_RADIX = "RADIX";
  public static final String PARAMCOLS_NULLABLE = "NULLABLE";
  public static final String PARAMCOLS_REMARKS = "REMARKS";
  public static final String PARAMCOLS_COLUMN_DEF = "COLUMN_DEF";
  public static final String PARAMCOLS_SQL_DATA_TYPE = "SQL_DATA_TYPE";
  public static final String PARAMCOLS_SQL_DATETIME_SUB = "SQL_DATETIME_SUB";
  public static final String PARAMCOLS_CHAR_OCTET_LENGTH = "CHAR_OCTET_LENGTH";
  public static final String PARAMCOLS_ORDINAL_POSITION = "ORDINAL_POSITION";
  public static final String PARAMCOLS_IS_NULLABLE = "IS_NULLABLE";
  public static final String PARAMCOLS_SPECIFIC_NAME = "SPECIFIC_NAME";

  // ========== property description columns ==========
  public static final String INFO_NAME = "NAME";
  public static final String INFO_DESCRIPTION = "SHORT_DESCRIPTION";
  public static final String INFO_TYPE = "TYPE";
  public static final String INFO_VALUES = "VALUES";
  public static final String INFO_DEFAULT = "DEFAULT";
  public static final String INFO_CATEGORY = "CATEGORY";
  public static final String INFO_REQUIRED = "REQUIRED";

  // ========== name/value columns ==========
  public static final String SETTING_NAME = "NAME";
  public static final String SETTING_VALUE = "VALUE";

  // ========== query statistics columns ==========
  public static final String QUERY_ID = "ID";
  public static final String QUERY_CONNECTION_ID = "CONNECTION_ID";
  public static final String QUERY_SQL = "SQL";
  public static final String QUERY_IS_RUNNING = "IS_RUNNING";
  public static final String QUERY_START_TIME = "START_TIME";
  public static final String QUERY_AFFECTED_ROWS = "AFFECTED_ROWS";

  public static char[] SEMICOLON_DELIMITER = { ';' };

  // Table info constructor
  public static TableInfo newTableInfo(String catalog, String schema, String name,
      ObjectType type, String description, String remarks, boolean isHidden)
      throws QbException3 {
    String typeName = (type == ObjectType.ST_TABLE) ? "TABLE"
        : (type == ObjectType.ST_VIEW) ? "VIEW" : "STORED_PROCEDURE";
    return new TableInfo(catalog, schema, name, typeName, description,
        remarks, isHidden, null);
  }

  // Simple column info constructor
  public static ColumnInfo newColumnInfo(String catalog, String schema,
      String table, String column, int ordinal, String type, boolean isKey,
      boolean readOnly) throws QbException3 {
    return newColumnInfo(catalog, schema, table, column,
        DEFAULT_SIZE_TEXT, ordinal, type, isKey, readOnly, null,
        "", "", "", false, null, false, false, null, null);
  }

  public static ColumnInfo newColumnInfo(String catalog, String schema,
      String table, String column, int ordinal, String type, boolean isKey,
      boolean readOnly, String description) throws QbException3 {
    return newColumnInfo(catalog, schema, table, column, DEFAULT_SIZE_TEXT,
        ordinal, type, isKey, readOnly, null, description,
        "", "", false, null, false, false, null, null);
  }

  // Column info constructor with defaults
  public static ColumnInfo newColumnInfo(String catalog, String schema,
      String table, String column, String maxLength, int ordinal, String type,
      boolean isKey, boolean readOnly, String defaultValue, String description,
      String autoIncrementSeed, String autoIncrementStep, boolean isUnique,
      String foreignKeyTable, boolean isUnsigned) throws QbException3 {
    return newColumnInfo(catalog, schema, table, column, maxLength, ordinal,
        type, isKey, readOnly, defaultValue, description, autoIncrementSeed,
        autoIncrementStep, isUnique, foreignKeyTable, isUnsigned, false,
        null, null);
  }

  public static ColumnInfo newColumnInfo(String catalog, String schema,
      String table, String column, String maxLength, int ordinal, String type,
      boolean isKey, boolean readOnly, String defaultValue, String description,
      String autoIncrementSeed, String autoIncrementStep, boolean isUnique,
      String foreignKeyTable, boolean isUnsigned, boolean isHidden,
      String attributes, Hashtable properties) throws QbException3 {

    DataItem ctx = new DataItem();
    ContextOptions result = new ContextOptions(ctx);
    result.setEnabled(true);
    int sqlType = sqlTypeOf(type);

    int[] sizes = DataTypes.resolveSizes(sqlType, maxLength, autoIncrementStep);
    int effectiveSize = sizes[0];
    int bufferLength = sizes[1];
    int decimalDigits = sizes[2];

    if (isKey && StringUtils2.equalsIgnoreCase("string", type)) {
      int maxPkSize = Config.current.getInt(
          ConnectionProperty.MaxPrimaryKeyColumnSize);
      if (maxPkSize > 0) {
        effectiveSize = Math.min(maxPkSize, effectiveSize);
      } else {
        effectiveSize = Math.min(MAX_VARCHAR_LENGTH, effectiveSize);
        if (bufferLength > effectiveSize) {
          bufferLength = effectiveSize;
        }
      }
    }

    boolean isAutoIncrement = false;
    if (defaultValue != null) {
      isAutoIncrement = NumberParser.parseFlag(defaultValue);
    } else {
      isAutoIncrement = !isKey && !readOnly;
    }

    boolean isSearchable = false;
    if (foreignKeyTable != null) {
      isSearchable = StringUtils2.toBoolean(foreignKeyTable, false);
    } else {
      isSearchable = isKey && readOnly;
    }

    return new ColumnInfo(ordinal,
        StringUtils2.format("[{0}][{1}]", new String[] { table, column }),
        catalog, schema, table, column,
        sqlType, effectiveSize, bufferLength, decimalDigits,
        DataTypes.resolveTypeName(sqlType, type), isUnique, isSearchable,
        isUnsigned, isAutoIncrement, readOnly, isKey,
        isHidden, description, attributes, properties);
  }

  // Qualified table name
  public static String qualifiedName(String catalog, String schema,
      String tableName, String column) {
    String cat = StringUtils2.isNullOrEmpty(schema) ? catalog : schema;
    String sch = StringUtils2.isNullOrEmpty(column) ? tableName : column;
    return StringUtils2.format("[{0}][{1}]", new String[] { cat, sch });
  }

  // Procedure info constructor
  public static ProcedureInfo newProcedureInfo(
      String catalog, String schema, String procName, String type,
      String description) throws QbException3 {
    ParamMap info = PropertyBagFactory.create();
    info.set(PROCCOLS_CATALOG, catalog);
    info.set(PROCCOLS_SCHEMA, schema);
    info.set(PROCCOLS_NAME, procName);
    info.set(PROCCOLS_REMARKS, description);
    info.set(PROCCOLS_TYPE, type);
    return new ProcedureInfo(catalog, schema, procName, type, description, null);
  }

  // Procedure parameter info constructor
  public static ForeignKeyInfo newProcedureParamInfo(
      String catalog, String schema, String procedureName, String name,
      String paramType, String dataType, String length, String precision,
      String description, int ordinal, Hashtable info)
      throws QbException3 {

    int typeCode = 0;
    if (paramType != null) {
      if (paramType.equalsIgnoreCase(PARAM_MODE_IN)
          || paramType.equalsIgnoreCase("INPUT")) {
        typeCode = 1;
      } else if (paramType.equalsIgnoreCase(PARAM_MODE_OUT)
          || paramType.equalsIgnoreCase("OUTPUT")) {
        typeCode = 4;
      } else if (paramType.equalsIgnoreCase(PARAM_MODE_INOUT)) {
        typeCode = 2;
      }
    }

    if (StringUtils2.isNullOrEmpty(dataType)) {
      dataType = "string";
    }
    int sqlType = sqlTypeOf(dataType);
    int[] sizes = DataTypes.resolveSizes(sqlType, length, precision);
    int effectiveLength = sizes[0];
    int effectivePrecision = sizes[1];
    int effectiveRadix = sizes[2];

    String uniqueName = "[" + catalog + "][" + schema + "][" + procedureName
        + "][@" + name + "]";

    return new ForeignKeyInfo(
        ordinal, uniqueName, catalog, schema, procedureName, name, typeCode,
        sqlType, effectiveLength, effectivePrecision, effectiveRadix,
        info == null || !StringUtils2.toBoolean((String) info.get("required"), false), DataTypes.resolveTypeName(sqlType, dataType),
        description, info);
  }

  public static int sqlTypeOf(String mode) {
    if (mode == null) {
      return DEFAULT_SIZE;
    }
    if (mode.startsWith("xs:")) {
      mode = mode.substring(3);
    }
    if (mode.equalsIgnoreCase("string")) {
      return Types.VARCHAR;
    } else if (mode.equalsIgnoreCase("int")
        || mode.equalsIgnoreCase("integer")
        || mode.equalsIgnoreCase("int32")) {
      return Types.INTEGER;
    } else if (mode.equalsIgnoreCase("long")
        || mode.equalsIgnoreCase("int64")) {
      return Types.BIGINT;
    } else if (mode.equalsIgnoreCase("short")
        || mode.equalsIgnoreCase("int16")) {
      return Types.SMALLINT;
    } else if (mode.equalsIgnoreCase("bool")
        || mode.equalsIgnoreCase("boolean")) {
      return Types.BOOLEAN;
    } else if (mode.equalsIgnoreCase("float")
        || mode.equalsIgnoreCase("real")) {
      return Types.FLOAT;
    } else if (mode.equalsIgnoreCase("double")) {
      return Types.DOUBLE;
    } else if (mode.equalsIgnoreCase("decimal")) {
      return Types.DECIMAL;
    } else if (mode.equalsIgnoreCase("datetime")
        || mode.equalsIgnoreCase("timestamp")) {
      return Types.TIMESTAMP;
    } else if (mode.equalsIgnoreCase("date")) {
      return Types.DATE;
    } else if (mode.equalsIgnoreCase("time")
        || mode.equalsIgnoreCase("timespan")) {
      return Types.TIME;
    } else if (mode.equalsIgnoreCase("DATA_TYPE_NOT_SPECIFIED")) {
      return -1;
    } else {
      return Types.VARCHAR;
    }
  }

  public static String typeNameOf(int type) {
    switch (type) {
    case Types.VARCHAR: return "string";
    case Types.INTEGER: return "int";
    case Types.BIGINT: return "long";
    case Types.SMALLINT: return "short";
    case Types.BOOLEAN: return "bool";
    case Types.FLOAT: return "float";
    case Types.DOUBLE: return "double";
    case Types.NUMERIC:
    case Types.DECIMAL: return "decimal";
    case Types.TIMESTAMP: return "datetime";
    case Types.DATE: return "date";
    case Types.TIME: return "time";
    default: return "string";
    }
  }

  public static int numericRadixOf(String type) {
    if (StringUtils2.equalsIgnoreCase("decimal", type)
        || StringUtils2.equalsIgnoreCase("double", type)) {
      return DEFAULT_SCALE;
    }
    return 0;
  }

  public static int defaultSqlType() {
    return Types.VARCHAR;
  }

  public static boolean isDateTimeType(int type) {
    return type == Types.DATE || type == Types.TIMESTAMP;
  }

  // ========== Cache/Deleted table helpers ==========
  public static boolean isCacheTable(String tableName) {
    return tableName.toLowerCase().endsWith(CACHE_SUFFIX.toLowerCase());
  }

  public static boolean isTempTable(String tableName) {
    return tableName.toLowerCase().endsWith(TEMP_SUFFIX.toLowerCase());
  }

  public static boolean isDeletedTable(String tableName) {
    return tableName.toLowerCase().endsWith(DELETED_SUFFIX.toLowerCase());
  }

  public static String addCacheSuffix(String tableName) {
    if (isCacheTable(tableName)) { return tableName; }
    return tableName + CACHE_SUFFIX;
  }

  public static String addDeletedSuffix(String tableName) {
    if (isDeletedTable(tableName)) { return tableName; }
    return tableName + DELETED_SUFFIX;
  }

  /** Remove well-known table name suffixes and delimiter-appended parts. */
  public static String stripTableSuffix(String tableName) {
    if (isCacheTable(tableName)) {
      return tableName.substring(0, tableName.length() - CACHE_SUFFIX.length());
    }
    if (isDeletedTable(tableName)) {
      return tableName.substring(0, tableName.length() - DELETED_SUFFIX.length());
    }
    if (isTempTable(tableName)) {
      return tableName.substring(0, tableName.length() - TEMP_SUFFIX.length());
    }
    String delimiter = Config.current.getString(
        ConnectionProperty.TableNameDelimiter, "");
    if (!delimiter.equals("")) {
      int index = tableName.indexOf(delimiter);
      if (index > -1) {
        return tableName.substring(0, index);
      }
    }
    return tableName;
  }

  /** The plain name of a table (a cache table's name): unquoted, without the well-known suffixes. */
  public static String normalizeTableName(String tableName) {
    return stripTableSuffix(unquoteName(tableName.trim()));
  }

  // ========== Pseudo-column helpers ==========
  public static List<PseudoColumn> filterPseudoColumns(String connectionString,
      String tableName) throws QbException3 {
    List<PseudoColumn> all = parsePseudoColumns(connectionString);
    List<PseudoColumn> filtered = new ArrayList<PseudoColumn>();
    for (PseudoColumn col : all) {
      if (StringUtils2.equalsIgnoreCase(tableName, col.tableName)
          || col.tableName.equals("*")) {
        filtered.add(col);
      }
    }
    return filtered;
  }

  public static List<PseudoColumn> parsePseudoColumns(
      String optionValue) throws QbException3 {
    List<PseudoColumn> columns = new ArrayList<PseudoColumn>();
    if (StringUtils2.isNullOrEmpty(optionValue)) {
      return columns;
    }

    String[] tables = StringUtils2.splitTokens(optionValue, true,
        new String(SEMICOLON_DELIMITER));
    for (String tableClause : tables) {
      String[] tableName = tableClause.split("=");
      if (tableName.length != 2) {
        throw ErrorFactory2.newException(
            "ConnectionStringException",
            "Invalid value for Pseudo Columns connection option [{0}]. Expected 'name=value' pairs.",
            new Object[] { optionValue });
      }

      if (tableName[0].equals("*")) {
        PseudoColumn starColumn = new PseudoColumn();
        starColumn.name = "*";
        starColumn.operation = PseudoColumnOperation.STAR;
        starColumn.tableName = "*";
        columns.add(starColumn);
        break;
      }

      String[] columnTokens = StringUtils2.split(tableName[1], ',');
      for (String column : columnTokens) {
        PseudoColumnOperation type;
        if (column.equals("*")) {
          type = PseudoColumnOperation.STAR;
        } else if (column.contains("-")) {
          type = PseudoColumnOperation.REMOVE;
        } else {
          type = PseudoColumnOperation.ADD;
        }
        PseudoColumn col = new PseudoColumn();
        col.name = column.indexOf('-') > -1
            ? column.replace("-", "") : column;
        col.operation = type;
        col.tableName = tableName[0];
        columns.add(col);
      }
    }
    return columns;
  }

  // ========== Column metadata helpers ==========
  public static boolean columnsMatchMetadata(ColumnInfo[] columns,
      BaseConnection connection, PagedRequestBase command) throws Exception {
    int count = columns.length;
    int metadataCount = 0;
    TableReference ctx = command.getContext();

    if (ctx != null && !StringUtils2.isNullOrEmpty(ctx.getTableName())) {
      try {
        ColumnInfoList metaColumns = connection.getPseudoColumns(
            ctx.getCatalogName(), ctx.getSchemaName(),
            ctx.getTableName());
        for (int i = 0; i < count; i++) {
          if (!metaColumns.contains(columns[i].getName())) {
            return false;
          }
        }
        metadataCount = metaColumns.size();
      } catch (Exception e) {
        throw new QbException3(
            "CBaserResultSetMetadata", EncodingException.describe(e));
      }
    }
    return count == metadataCount;
  }

  public static boolean hasStarColumn(PagedRequestBase command)
      throws Exception {
    List<ColumnAlias> columns = command.getColumns();
    for (ColumnAlias col : columns) {
      if (col instanceof ColumnRef && ((ColumnRef) col).isStar()) {
        if (command.getColumns().size() > 1) {
          throw SqlErrors.withStatus(
              400, ErrorFactory2.translate(
                  "'*' must be the only column in the query when used."));
        }
        return true;
      }
    }
    return false;
  }

  private static boolean containsColumn(String columnName,
      List<ColumnAlias> columns) {
    for (ColumnAlias col : columns) {
      if (StringUtils2.equalsIgnoreCase(col.getColumnName(), columnName)) {
        return true;
      }
    }
    return false;
  }

  public static SourceType resolveColumnSource(String connectionString,
      Session session, String tableName) throws Exception {
    if (tableName != null && tableName.length() > 0
        && isDeletedTable(tableName)) {
      return SourceType.FROM_DATA;
    }

    String columnsRsdName = SYS_TABLECOLUMNS + "." + RSD_SUFFIX;
    String columnsRsd = StringUtils2.combinePath(connectionString, columnsRsdName);

    if (tableName != null && tableName.length() > 0) {
      String scriptInfoRsdName = tableName + "." + RSD_SUFFIX;
      String scriptInfoRsd = "";
      try {
        scriptInfoRsd = StringUtils2.combinePath(connectionString, scriptInfoRsdName);
      } catch (Exception e) {
        // ignored; the session lookup below still applies
      }

      if (scriptInfoRsd.length() > 0 && StringUtils2.fileExists(scriptInfoRsd)) {
        return SourceType.FROM_SCRIPTINFO;
      } else if (session.hasResource(scriptInfoRsdName)) {
        return SourceType.FROM_SCRIPTINFO;
      }
    }

    if (StringUtils2.isNullOrEmpty(connectionString)) {
      if (session.hasResource(columnsRsdName)) { return SourceType.FROM_COLUMNS; }
      if (hasDataSource(connectionString, session)) {
        return SourceType.FROM_DATA;
      }
    } else {
      if (StringUtils2.fileExists(columnsRsd) || session.hasResource(columnsRsdName)) {
        return SourceType.FROM_COLUMNS;
      }
      if (hasDataSource(connectionString, session)) {
        return SourceType.FROM_DATA;
      }
    }

    return SourceType.FROM_SCRIPTINFO;
  }

  public static boolean hasDataSource(String connectionString,
      Session session) throws Exception {
    String dataRsdName = SYS_DATA + "." + RSD_SUFFIX;
    String dataRsd = StringUtils2.combinePath(connectionString, dataRsdName);

    return !StringUtils2.isNullOrEmpty(connectionString)
        && StringUtils2.fileExists(dataRsd)
        || session.hasResource(dataRsdName);
  }

  public static boolean matchesPseudoColumn(
      List<PseudoColumn> starColumns, String columnName) throws QbException3 {
    for (PseudoColumn col : starColumns) {
      if ((StringUtils2.equalsIgnoreCase(col.name, columnName)
          && col.operation != PseudoColumnOperation.REMOVE)
          || col.operation == PseudoColumnOperation.STAR) {
        return true;
      }
    }
    return false;
  }

  public static boolean isSystemTable(String tableName) {
    return StringUtils2.equalsIgnoreCase(SYS_CATALOGS, tableName)
        || StringUtils2.equalsIgnoreCase(SYS_SCHEMAS, tableName)
        || StringUtils2.equalsIgnoreCase(SYS_TABLES, tableName)
        || StringUtils2.equalsIgnoreCase(SYS_VIEWS, tableName)
        || StringUtils2.equalsIgnoreCase(SYS_TABLESVIEWS, tableName)
        || StringUtils2.equalsIgnoreCase(SYS_TABLECOLUMNS, tableName)
        || StringUtils2.equalsIgnoreCase(SYS_VIEWCOLUMNS, tableName)
        || StringUtils2.equalsIgnoreCase(SYS_PROCEDURES, tableName)
        || StringUtils2.equalsIgnoreCase(SYS_PROCEDUREPARAMETERS, tableName)
        || StringUtils2.equalsIgnoreCase(SYS_KEYCOLUMNS, tableName)
        || StringUtils2.equalsIgnoreCase(SYS_CONNECTION_PROPS, tableName)
        || StringUtils2.equalsIgnoreCase(SYS_SQLINFO, tableName)
        || StringUtils2.equalsIgnoreCase(SYS_QUERYSTATS, tableName)
        || StringUtils2.equalsIgnoreCase(SYS_CALL, tableName)
        || StringUtils2.equalsIgnoreCase(SYS_SPS, tableName)
        || StringUtils2.equalsIgnoreCase(SYS_SPPARAMS, tableName)
        || StringUtils2.equalsIgnoreCase(SYS_DATA, tableName)
        || StringUtils2.equalsIgnoreCase(SYS_TRANSACTION, tableName)
        || StringUtils2.equalsIgnoreCase(SYS_CONNECT, tableName)
        || StringUtils2.equalsIgnoreCase(SYS_DISCONNECT, tableName);
  }

  static String javaTypeOf(int sqlType) {
    switch (sqlType) {
    case Types.INTEGER:
    case Types.SMALLINT:
    case Types.TINYINT: {
      return "java.lang.Integer";
    }
    case Types.BIGINT: {
      return "java.math.BigInteger";
    }
    case Types.BIT:
    case Types.BOOLEAN: {
      return "java.lang.Boolean";
    }
    case Types.REAL: {
      return "java.lang.Float";
    }
    case Types.FLOAT:
    case Types.DOUBLE: {
      return "java.lang.Double";
    }
    case Types.DECIMAL:
    case Types.NUMERIC: {
      return "java.math.BigDecimal";
    }
    case Types.CHAR:
    case Types.LONGVARCHAR:
    case Types.VARCHAR:
    case Types.BINARY:
    case Types.VARBINARY:
    case Types.LONGVARBINARY: {
      return "java.lang.String";
    }
    case Types.DATE: {
      return "java.sql.Date";
    }
    case Types.TIME: {
      return "java.sql.Time";
    }
    case Types.TIMESTAMP: {
      return "java.sql.Timestamp";
    }
    default: {
      return "java.lang.Object";
    }
    }
  }

  static String sqlTypeNameOf(int sqlType) throws QbException3 {
    switch (sqlType) {
    case Types.INTEGER: {
      return "INTEGER";
    }
    case Types.SMALLINT: {
      return "SMALLINT";
    }
    case Types.TINYINT: {
      return "TINYINT";
    }
    case Types.BIGINT: {
      return "BIGINT";
    }
    case Types.BIT:
    case Types.BOOLEAN: {
      return "BIT";
    }
    case Types.FLOAT:
    case Types.REAL: {
      return "FLOAT";
    }
    case Types.DOUBLE: {
      return "DOUBLE";
    }
    case Types.DECIMAL: {
      return "DECIMAL";
    }
    case Types.CHAR: {
      return "CHAR";
    }
    case Types.VARCHAR: {
      return "VARCHAR";
    }
    case Types.LONGVARBINARY: {
      return "VARCHAR";
    }
    case Types.DATE: {
      return "DATE";
    }
    case Types.TIME: {
      return "TIME";
    }
    case Types.TIMESTAMP: {
      return "TIMESTAMP";
    }
    case Types.NULL: {
      return "NULL";
    }
    default: {
      return "UNKNOWN";
    }
    }
  }

  static ColumnInfo[] cloneColumns(ColumnInfo[] columns) {
    ColumnInfo[] clones = new ColumnInfo[columns.length];
    for (int i = 0; i < columns.length; i++) {
      clones[i] = columns[i].clone();
    }
    return clones;
  }

  public static void validateQueryColumn(String columnName,
      ColumnInfoList columns, ColumnInfoList queryColumns,
      String tableName) throws Exception {
    if (columnName == null || columnName.length() <= 0) {
      return;
    }

    columnName = stripQualifier(columnName);

    if (columns.contains(columnName)) {
      return;
    }

    for (int i = 0; i < queryColumns.size(); i++) {
      String queryColumnName = queryColumns.getNameAt(i);
      if (queryColumnName != null) {
        if ("*".equals(queryColumnName)) {
          return;
        } else if (queryColumnName.endsWith("*")) {
          String prefix = queryColumnName.toLowerCase().substring(
              0, queryColumnName.length() - 1);
          if (columnName.toLowerCase().startsWith(prefix)) {
            return;
          }
        }
        if (StringUtils2.equalsIgnoreCase(columnName, queryColumnName)) {
          return;
        }
      }
    }

    throw ErrorFactory2.newException(
        "QueryException",
        "Unrecognized column [{0}] in query for table [{1}].",
        new Object[] { columnName, tableName });
  }

  private static String stripQualifier(String columnName) {
    int sepIndex = columnName.lastIndexOf('#');
    if (sepIndex > -1) {
      return columnName.substring(0, sepIndex);
    }
    sepIndex = columnName.lastIndexOf('.');
    if (sepIndex > -1) {
      return columnName.substring(sepIndex + 1);
    }
    return columnName;
  }

  // ---------------------------------------------------------------- other names

  /** The pseudo columns of the PseudoColumns value that apply to a table. */
  public static List<PseudoColumn> parsePseudoColumns(String optionValue, String tableName) throws QbException3 {
    return filterPseudoColumns(optionValue, tableName);
  }

  public static ColumnInfo[] copyColumns(ColumnInfo[] columns) {
    return cloneColumns(columns);
  }

  public static boolean containsPseudoColumn(List<PseudoColumn> columns, String columnName) throws QbException3 {
    return matchesPseudoColumn(columns, columnName);
  }

  /** Whether a name is quoted: [name], "name" or `name`. */
  public static boolean isQuotedName(String name) {
    if (name == null || name.length() < 2)
      return false;
    char first = name.charAt(0);
    char last = name.charAt(name.length() - 1);
    return (first == '[' && last == ']') || (first == '"' && last == '"') || (first == '`' && last == '`');
  }

  /** The name without its quotes (a doubled closing quote inside stands for one). */
  public static String unquoteName(String name) {
    if (!isQuotedName(name))
      return name;
    char last = name.charAt(name.length() - 1);
    String inner = name.substring(1, name.length() - 1);
    return inner.replace(String.valueOf(last) + last, String.valueOf(last));
  }
}
