package SelneNor;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A schema built from the metadata of SQL query results (ResultSetMetaData).
 */
class ResultSetSchema extends BaseSchema {
	private static final int FLAG_NONE = 0;
	private static final int FLAG_FIRST = 1;
	private static final int FLAG_SECOND = 2;
	private ResultSet resultSet;
	private CacheSession dbSchema;
	private String tableName;

	/**
	 * @param con connection
	 * @param dbSchema database meta-data used to find key columns
	 * @param rs query result
	 * @param alias table alias or query
	 * @throws QbException3 if the result metadata cannot be read
	 */
	public ResultSetSchema(BaseConnection con, CacheSession dbSchema, ResultSet rs, String alias)
			throws QbException3 {
		// The alias also serves as the table name.
		super(con, alias, null);
		this.resultSet = rs;
		this.dbSchema = dbSchema;
		this.tableName = alias;

  		List columns;
		try {
			columns = buildColumns(rs.getMetaData());
		} catch (Exception e) {
			// Any failure while reading the metadata, SQLException included, surfaces as
			// QbException3.
			throw new QbException3("CacheSchemaMgr", EncodingException.getMessage(e));
		}
  		schema = new ColumnInfoList(
				(ColumnInfo[]) columns.toArray(new ColumnInfo[columns.size()]));
	}

	@Override
	public void initialize(ResultSink3 manager) throws QbException3 {
		// There is no additional data to initialize
	}
	
	private List<ColumnInfo> buildColumns(ResultSetMetaData metaData) throws QbException3, SQLException {
		List<ColumnInfo> result = new ArrayList<ColumnInfo>();
		// ColumnInfo indexes from 0 while the metadata starts at 1; the first column is i=0, read
		// at index 1.
		for (int i = 0; i < metaData.getColumnCount(); i++) {
			// ResultSetMetaData columns are numbered from 1
			int index = i + 1;
			boolean isKey = false;
			// Key status is looked up only when the driver reports a non-empty table name;
			// otherwise the column is never a key.
			if (metaData.getTableName(index) != null && metaData.getTableName(index).length() > 0) {
				isKey = this.dbSchema.getKeyColumns(
						metaData.getTableName(index)).contains(
						metaData.getColumnName(index));
			}
			// Only columnNoNulls (0) counts as not nullable, so columnNullableUnknown (2) is
			// treated as nullable.
			boolean isNullable = metaData.isNullable(index) != 0;
			// The unique name is "[table][column]", for example "[Orders][Id]". A null table name
			// gives "[][Id]".
			result.add(new ColumnInfo(
					i,
					StringUtils2.format("[{0}]"
							+ "[{1}]", new String[] {
							metaData.getTableName(index) == null ? "" : metaData.getTableName(index),
							metaData.getColumnName(index) }),
					metaData.getCatalogName(index),
					metaData.getSchemaName(index),
					metaData.getTableName(index) == null ? "" : metaData.getTableName(index), 
					metaData.getTableName(index) == null ? "" : metaData.getTableName(index),
					metaData.getColumnName(index),
					metaData.getColumnName(index),
					metaData.getColumnType(index),
					metaData.getColumnDisplaySize(index),
					metaData.getPrecision(index),
					metaData.getScale(index),
					metaData.getColumnTypeName(index),
					false,
					false,
					false,
					isNullable,
					metaData.isReadOnly(index),
					isKey,
					metaData.isAutoIncrement(index),
					null,
					null,
					null
					));
		}
		return result;
	}
	
	@Override
	public ColumnInfoList getSchema() {
		return schema;
	}

}
