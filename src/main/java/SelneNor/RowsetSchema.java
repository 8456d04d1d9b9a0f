package SelneNor;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The columns of the OLE DB schema rowsets the SQL Server catalog procedures return (TABLES,
 * COLUMNS, FOREIGN_KEYS, PROVIDER_TYPES, ...). Each column is described by a row with its
 * COLUMN_NAME, TDS_TYPE, COLUMN_SIZE (characters for text, bytes for numbers), NUMERICPRECISION,
 * NUMERICSCALE and NULLABLE, as ResultSetAdapter reads them.
 */
public class RowsetSchema {
  public static final String TABLES = "TABLES";
  public static final String TABLES_INFO = "TABLES_INFO";
  public static final String COLUMNS = "COLUMNS";
  public static final String FOREIGN_KEYS = "FOREIGN_KEYS";
  public static final String CATALOGS = "CATALOGS";
  public static final String SCHEMAS = "SCHEMAS";
  public static final String DATA_SOURCE_TYPES = "DATA_SOURCE_TYPES";
  public static final String INDEXES = "INDEXES";
  public static final String PROVIDER_TYPES = "PROVIDER_TYPES";
  public static final String TABLE_STATISTICS = "TABLE_STATISTICS";

  private static final String NAME = "nvarchar:128";
  private static final String TEXT = "nvarchar:4000";
  private static final String GUID = "guid";
  private static final String INT = "int";
  private static final String SMALLINT = "smallint";
  private static final String BIGINT = "bigint";
  private static final String BIT = "bit";
  private static final String DATE = "datetime";
  private static final String REAL = "real";

  private static final Hashtable<String, String[]> ROWSETS = new Hashtable<String, String[]>();
  static {
    ROWSETS.put(TABLES, new String[] { "TABLE_CATALOG", NAME, "TABLE_SCHEMA", NAME, "TABLE_NAME", NAME, "TABLE_TYPE", NAME,
        "TABLE_GUID", GUID, "DESCRIPTION", TEXT, "TABLE_PROPID", INT, "DATE_CREATED", DATE, "DATE_MODIFIED", DATE });
    ROWSETS.put(TABLES_INFO, new String[] { "TABLE_CATALOG", NAME, "TABLE_SCHEMA", NAME, "TABLE_NAME", NAME, "TABLE_TYPE",
        NAME, "TABLE_GUID", GUID, "BOOKMARKS", BIT, "BOOKMARK_TYPE", INT, "BOOKMARK_DATATYPE", SMALLINT,
        "BOOKMARK_MAXIMUM_LENGTH", INT, "BOOKMARK_INFORMATION", INT, "TABLE_VERSION", BIGINT, "CARDINALITY", BIGINT,
        "DESCRIPTION", TEXT, "TABLE_PROPID", INT, "TABLE_FLAGS", INT });
    ROWSETS.put(COLUMNS, new String[] { "TABLE_CATALOG", NAME, "TABLE_SCHEMA", NAME, "TABLE_NAME", NAME, "COLUMN_NAME", NAME,
        "COLUMN_GUID", GUID, "COLUMN_PROPID", INT, "ORDINAL_POSITION", INT, "COLUMN_HASDEFAULT", BIT, "COLUMN_DEFAULT", TEXT,
        "COLUMN_FLAGS", INT, "IS_NULLABLE", BIT, "DATA_TYPE", SMALLINT, "TYPE_GUID", GUID, "CHARACTER_MAXIMUM_LENGTH", INT,
        "CHARACTER_OCTET_LENGTH", INT, "NUMERIC_PRECISION", SMALLINT, "NUMERIC_SCALE", SMALLINT, "DATETIME_PRECISION", INT,
        "CHARACTER_SET_CATALOG", NAME, "CHARACTER_SET_SCHEMA", NAME, "CHARACTER_SET_NAME", NAME, "COLLATION_CATALOG", NAME,
        "COLLATION_SCHEMA", NAME, "COLLATION_NAME", NAME, "DOMAIN_CATALOG", NAME, "DOMAIN_SCHEMA", NAME, "DOMAIN_NAME", NAME,
        "DESCRIPTION", TEXT, "COLUMN_LCID", INT, "COLUMN_COMPFLAGS", INT, "COLUMN_SORTID", INT, "COLUMN_TDSCOLLATION", BIGINT,
        "IS_COMPUTED", BIT, "SS_XML_SCHEMACOLLECTION_CATALOGNAME", NAME, "SS_XML_SCHEMACOLLECTION_SCHEMANAME", NAME,
        "SS_XML_SCHEMACOLLECTIONNAME", NAME, "SS_UDT_CATALOGNAME", NAME, "SS_UDT_SCHEMANAME", NAME, "SS_UDT_NAME", NAME,
        "SS_UDT_ASSEMBLY_TYPENAME", TEXT, "SS_IS_SPARSE", BIT, "SS_IS_COLUMN_SET", BIT });
    ROWSETS.put(FOREIGN_KEYS, new String[] { "PK_TABLE_CATALOG", NAME, "PK_TABLE_SCHEMA", NAME, "PK_TABLE_NAME", NAME,
        "PK_COLUMN_NAME", NAME, "PK_COLUMN_GUID", GUID, "PK_COLUMN_PROPID", INT, "FK_TABLE_CATALOG", NAME, "FK_TABLE_SCHEMA",
        NAME, "FK_TABLE_NAME", NAME, "FK_COLUMN_NAME", NAME, "FK_COLUMN_GUID", GUID, "FK_COLUMN_PROPID", INT, "ORDINAL", INT,
        "UPDATE_RULE", NAME, "DELETE_RULE", NAME, "PK_NAME", NAME, "FK_NAME", NAME, "DEFERRABILITY", SMALLINT });
    ROWSETS.put(CATALOGS, new String[] { "CATALOG_NAME", NAME, "DESCRIPTION", TEXT });
    ROWSETS.put(DATA_SOURCE_TYPES, new String[] { "CATALOG_NAME", NAME, "DESCRIPTION", TEXT });
    ROWSETS.put(SCHEMAS, new String[] { "IS_DEFAULT", "nvarchar:1", "SCHEMA_NAME", NAME });
    ROWSETS.put(INDEXES, new String[] { "TABLE_CATALOG", NAME, "TABLE_SCHEMA", NAME, "TABLE_NAME", NAME, "INDEX_CATALOG", NAME,
        "INDEX_SCHEMA", NAME, "INDEX_NAME", NAME, "PRIMARY_KEY", BIT, "UNIQUE", BIT, "CLUSTERED", BIT, "TYPE", SMALLINT,
        "FILL_FACTOR", INT, "INITIAL_SIZE", INT, "NULLS", INT, "SORT_BOOKMARKS", BIT, "AUTO_UPDATE", BIT, "NULL_COLLATION", INT,
        "ORDINAL_POSITION", INT, "COLUMN_NAME", NAME, "COLUMN_GUID", GUID, "COLUMN_PROPID", INT, "COLLATION", SMALLINT,
        "CARDINALITY", BIGINT, "PAGES", INT, "FILTER_CONDITION", TEXT, "INTEGRATED", BIT });
    ROWSETS.put(PROVIDER_TYPES, new String[] { "TYPE_NAME", NAME, "DATA_TYPE", SMALLINT, "COLUMN_SIZE", BIGINT,
        "LITERAL_PREFIX", NAME, "LITERAL_SUFFIX", NAME, "CREATE_PARAMS", NAME, "IS_NULLABLE", BIT, "CASE_SENSITIVE", BIT,
        "SEARCHABLE", INT, "UNSIGNED_ATTRIBUTE", BIT, "FIXED_PREC_SCALE", BIT, "AUTO_UNIQUE_VALUE", BIT, "LOCAL_TYPE_NAME", NAME,
        "MINIMUM_SCALE", SMALLINT, "MAXIMUM_SCALE", SMALLINT, "GUID", GUID, "TYPELIB", NAME, "VERSION", NAME, "IS_LONG", BIT,
        "BEST_MATCH", BIT, "IS_FIXEDLENGTH", BIT });
    ROWSETS.put(TABLE_STATISTICS, new String[] { "TABLE_CATALOG", NAME, "TABLE_SCHEMA", NAME, "TABLE_NAME", NAME,
        "STATISTICS_CATALOG", NAME, "STATISTICS_SCHEMA", NAME, "STATISTICS_NAME", NAME, "STATISTICS_TYPE", SMALLINT,
        "COLUMN_NAME", NAME, "COLUMN_GUID", GUID, "COLUMN_PROPID", INT, "ORDINAL_POSITION", INT, "SAMPLE_PCT", SMALLINT,
        "LAST_UPDATE_TIME", DATE, "NO_OF_RANGES", INT, "COLUMN_CARDINALITY", BIGINT, "TUPLE_CARDINALITY", BIGINT,
        "TABLE_CARDINALITY", BIGINT, "AVG_COLUMN_LENGTH", REAL });
  }

  /** The column descriptions of a rowset; with names given, only those columns, in that order. */
  public static Vector getColumns(String rowset, String[] names) throws DatabaseException {
    String[] spec = ROWSETS.get(rowset);
    if (spec == null)
      throw new DatabaseException(20, ErrorMessages.tableNotFound(rowset));
    Vector columns = new Vector();
    try {
      if (names == null) {
        for (int i = 0; i < spec.length; i += 2)
          columns.add(describe(spec[i], spec[i + 1]));
      } else {
        for (int n = 0; n < names.length; n++) {
          int i = 0;
          while (i < spec.length && !spec[i].equalsIgnoreCase(names[n]))
            i += 2;
          if (i >= spec.length)
            throw new DatabaseException(20, ErrorMessages.columnNotInTable(rowset, names[n]));
          columns.add(describe(spec[i], spec[i + 1]));
        }
      }
    } catch (QbException3 e) {
      throw new DatabaseException(20, EncodingException.messageOf(e));
    }
    return columns;
  }

  private static ParamMap describe(String name, String type) throws QbException3 {
    MemoryDataItem column = new MemoryDataItem();
    int colon = type.indexOf(':');
    String base = colon < 0 ? type : type.substring(0, colon);
    int code;
    int size;
    int precision = 0;
    if (base.equals("nvarchar")) {
      code = PacketWriter.TYPE_NVARCHAR;
      size = Integer.parseInt(type.substring(colon + 1));
    } else if (base.equals(GUID)) {
      code = PacketWriter.TYPE_GUID;
      size = 16;
    } else if (base.equals(BIT)) {
      code = PacketWriter.TYPE_BITN;
      size = 1;
    } else if (base.equals(SMALLINT)) {
      code = PacketWriter.TYPE_INTN;
      size = 2;
      precision = 5;
    } else if (base.equals(INT)) {
      code = PacketWriter.TYPE_INTN;
      size = 4;
      precision = 10;
    } else if (base.equals(BIGINT)) {
      code = PacketWriter.TYPE_INTN;
      size = 8;
      precision = 19;
    } else if (base.equals(REAL)) {
      code = PacketWriter.TYPE_FLTN;
      size = 4;
      precision = 7;
    } else {
      code = PacketWriter.TYPE_DATETIMN;
      size = 8;
      precision = 23;
    }
    column.setValue("COLUMN_NAME", name);
    column.setValue("TDS_TYPE", "" + (byte) code);
    column.setValue("COLUMN_SIZE", "" + size);
    column.setValue("NUMERICPRECISION", "" + precision);
    column.setValue("NUMERICSCALE", "0");
    column.setValue("NULLABLE", "true");
    return column;
  }
}
