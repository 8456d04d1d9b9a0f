package SelneNor;

public class ColumnInfo {
    public String name = "";
    public String description = "";
    public String javaType = "string";
    public String sqlType = "string";
    public int length = 0;

    /*
     * The engine's description of a column of a table, view or result. The five fields above are
     * the script-side description (name, description, the xs type and its length); a column read
     * from metadata also carries the members below.
     */

    /** Flags packed by getFlags: one bit per boolean property. */
    public static final int FLAG_AUTO_INCREMENT = 1;
    public static final int FLAG_READ_ONLY = 2;
    public static final int FLAG_HIDDEN = 4;
    public static final int FLAG_NULLABLE = 8;
    public static final int FLAG_UNIQUE = 16;
    public static final int FLAG_PRIMARY_KEY = 32;
    public static final int FLAG_FOREIGN_KEY = 64;

    /**
     * -1 until a constructor gives the column a position.
     */
    private int ordinal = -1;
    private int dataType = java.sql.Types.VARCHAR;
    private String uniqueName;
    private String catalogName;
    private String schemaName;
    private String tableName;
    private String baseColumnName;
    private String tableAlias;
    private String label;
    private String typeName;
    private int columnSize;
    private int precision;
    private int scale;
    private boolean autoIncrement;
    private boolean readOnly;
    private boolean hidden;
    /**
     * Columns are nullable and searchable unless a constructor or setFlags says otherwise.
     */
    private boolean nullable = true;
    private boolean unique;
    private boolean primaryKey;
    private boolean foreignKey;
    private boolean searchable = true;
    private boolean unsigned;
    private String defaultValue;
    private String reference;
    private String value;
    private java.util.Hashtable attributes = new java.util.Hashtable();
    /** The expression a computed column is defined by (its values are computed, not read), or null. */
    public ExpressionNode2 expression;

    public ColumnInfo() {
    }

    /** A column known by its label (alias) and name only. */
    public ColumnInfo(String label, String name) {
        this.label = label;
        // A null name is stored as "", so getColumnName, getLabel and toString never yield a null
        // name.
        this.name = name == null ? "" : name;
    }

    /** A column of a fixed result (e.g. a metadata result): its name, size and type (java.sql.Types). */
    public ColumnInfo(String name, int size, int dataType) {
        this.name = name == null ? "" : name;
        this.columnSize = size;
        // length mirrors columnSize in every constructor that takes a size.
        this.length = size;
        this.dataType = dataType;
    }

    /** A computed column: its name, label, type (java.sql.Types) and type name. */
    public ColumnInfo(String name, String label, int dataType, String typeName) {
        this.name = name == null ? "" : name;
        this.label = label;
        this.dataType = dataType;
        this.typeName = typeName;
    }

    /** A copy of a column at another position. */
    public ColumnInfo(int ordinal, ColumnInfo other) {
        copyFrom(other);
        this.ordinal = ordinal;
    }

    /** A copy of a column with another position, type, size, name and flags (getFlags). */
    public ColumnInfo(int ordinal, int dataType, int size, String name, int flags, ColumnInfo other) {
        // With no column to copy, the fields not set below keep their defaults.
        if (other != null)
            copyFrom(other);
        this.ordinal = ordinal;
        this.dataType = dataType;
        this.columnSize = size;
        this.length = size;
        this.name = name == null ? "" : name;
        // setFlags overwrites every packed boolean. A flags value without FLAG_NULLABLE makes the
        // column non-nullable. searchable and unsigned come from the copied column.
        setFlags(flags);
    }

    /** A column of a table as the metadata queries give it. */
    public ColumnInfo(int ordinal, int dataType, String catalog, String schema, String table, String column,
            String typeName, int columnSize, int precision, int scale, String description,
            boolean autoIncrement, boolean readOnly, boolean hidden, boolean nullable, boolean unique,
            boolean primaryKey, boolean foreignKey, String defaultValue, String reference, java.util.Hashtable attributes) {
        // The column name also serves as the base name, and there is no table alias.
        this(ordinal, dataType, catalog, schema, table, column, column, null, typeName, columnSize, precision, scale,
                description, autoIncrement, readOnly, hidden, nullable, unique, primaryKey, foreignKey, defaultValue,
                reference, attributes);
    }

    /** A column with its base (source) name and the alias of its table. */
    public ColumnInfo(int ordinal, int dataType, String catalog, String schema, String table, String baseColumnName,
            String column, String tableAlias, String typeName, int columnSize, int precision, int scale, String description,
            boolean autoIncrement, boolean readOnly, boolean hidden, boolean nullable, boolean unique,
            boolean primaryKey, boolean foreignKey, String defaultValue, String reference, java.util.Hashtable attributes) {
        this.ordinal = ordinal;
        this.dataType = dataType;
        this.catalogName = catalog;
        this.schemaName = schema;
        this.tableName = table;
        this.baseColumnName = baseColumnName;
        this.name = column == null ? "" : column;
        this.tableAlias = tableAlias;
        this.typeName = typeName;
        this.columnSize = columnSize;
        this.length = columnSize;
        this.precision = precision;
        this.scale = scale;
        this.description = description == null ? "" : description;
        this.autoIncrement = autoIncrement;
        this.readOnly = readOnly;
        this.hidden = hidden;
        this.nullable = nullable;
        this.unique = unique;
        this.primaryKey = primaryKey;
        this.foreignKey = foreignKey;
        this.defaultValue = defaultValue;
        this.reference = reference;
        setAttributes(attributes);
        // A known type name replaces the script-side type, so javaType and getTypeName agree.
        if (typeName != null)
            this.javaType = typeName;
    }

    /** A column built from a script's column description (MetadataUtils.newColumnInfo). */
    public ColumnInfo(int ordinal, String uniqueName, String catalog, String schema, String table, String column,
            int dataType, int columnSize, int precision, int scale, String typeName, boolean unique, boolean searchable,
            boolean unsigned, boolean autoIncrement, boolean readOnly, boolean primaryKey, boolean hidden,
            String description, String extraInfo, java.util.Hashtable attributes) {
        this(ordinal, dataType, catalog, schema, table, column, column, null, typeName, columnSize, precision, scale,
                description, autoIncrement, readOnly, hidden, !primaryKey, unique, primaryKey, false, null, null, attributes);
        this.uniqueName = uniqueName;
        this.searchable = searchable;
        this.unsigned = unsigned;
    }

    /**
     * A column as a cache metadata table keeps it (ColumnInfoTable): unique name, catalog, schema,
     * table and its alias, column and its alias (label), type, size, precision, scale, type name,
     * the generated / owned-by-database / hidden / nullable / read-only / key / auto-increment
     * flags, description, reference and extra attributes.
     */
    public ColumnInfo(int ordinal, String uniqueName, String catalog, String schema, String table, String tableAlias,
            String column, String columnAlias, int dataType, int columnSize, int precision, int scale, String typeName,
            boolean dbGenerated, boolean ownedByDb, boolean hidden, boolean nullable, boolean readOnly,
            boolean primaryKey, boolean autoIncrement, String description, String reference,
            java.util.Hashtable attributes) {
        // Generated and owned flags are folded into the kept ones so that isDbGenerated and
        // isOwnedByDb read them back. A generated non-key becomes auto-increment, and a generated
        // key becomes read-only. For example, dbGenerated with primaryKey gives readOnly true, so
        // isDbGenerated is true. Unique is always false here.
        this(ordinal, dataType, catalog, schema, table, column, column, tableAlias, typeName, columnSize, precision,
                scale, description, autoIncrement || (dbGenerated && !primaryKey), readOnly || ownedByDb
                || (dbGenerated && primaryKey), hidden, nullable, false, primaryKey, false, null, reference, attributes);
        this.uniqueName = uniqueName;
        // The label is kept only when the alias differs from the column name; otherwise getLabel
        // falls back to the name.
        if (columnAlias != null && !columnAlias.equals(column))
            this.label = columnAlias;
    }

    /** A column known by its name and label only, at a position and of a size. */
    public ColumnInfo(String name, String label, int ordinal, int size) {
        this(label, name);
        this.ordinal = ordinal;
        this.columnSize = size;
        this.length = size;
    }

    /** A copy of a column at a position, as the column of a table (with the table's alias) under a name and label. */
    public ColumnInfo(int ordinal, String table, String tableAlias, String name, String label, ColumnInfo other) {
        copyFrom(other);
        this.ordinal = ordinal;
        this.tableName = table;
        this.tableAlias = tableAlias;
        this.name = name == null ? "" : name;
        this.label = label;
    }

    /**
     * A column of a nested query: its position, base (source) name, catalog, schema, table and its
     * alias, name and label (alias), type, size, type name, precision, scale, the nullable / key /
     * read-only / generated / auto-increment flags, description, default value, the label the
     * source gives it, the hidden flag and extra attributes.
     */
    public ColumnInfo(int ordinal, String baseColumnName, String catalog, String schema, String table, String tableAlias,
            String name, String label, int dataType, int columnSize, String typeName, int precision, int scale,
            boolean nullable, boolean primaryKey, boolean readOnly, boolean dbGenerated, boolean autoIncrement,
            String description, String defaultValue, String sourceLabel, boolean hidden, java.util.Hashtable attributes) {
        // && binds tighter than ||: the column is read-only when readOnly is set or when it is a
        // generated primary key.
        this(ordinal, dataType, catalog, schema, table, baseColumnName, name, tableAlias, typeName, columnSize, precision,
                scale, description, autoIncrement, readOnly || dbGenerated && primaryKey, hidden, nullable, false, primaryKey,
                false, defaultValue, null, attributes);
        // An explicit label wins over the one the source gives.
        this.label = label != null ? label : sourceLabel;
    }

    /**
     * A column of a result as a column definition gives it: its SQL type and precision, the type
     * its values are read as (the column's data type), scale, and the nullable, auto-increment,
     * case-sensitive, currency, searchable, signed, read-only and writable flags (those a column
     * keeps: nullable, auto-increment, searchable, signed, read-only).
     */
    public ColumnInfo(int ordinal, String uniqueName, String catalog, String schema, String table, String column,
            int sqlType, int precision, int javaType, int scale, boolean nullable, boolean autoIncrement,
            boolean caseSensitive, boolean currency, boolean searchable, boolean signed, boolean readOnly,
            boolean writable, String description, String reference, java.util.Hashtable attributes) {
        // The javaType argument becomes the column's data type, and sqlType is not kept. precision
        // serves as both column size and precision. The type name is null, so getTypeName returns
        // the default "string". The column is read-only only when readOnly is set and writable is
        // not.
        this(ordinal, javaType, catalog, schema, table, column, column, null, null, precision, precision, scale,
                description, autoIncrement, readOnly && !writable, false, nullable, false, false, false, null, reference,
                attributes);
        this.uniqueName = uniqueName;
        this.searchable = searchable;
        // Only unsigned is stored, as the inverse of signed.
        this.unsigned = !signed;
    }

    /** A copy of a column with other attributes (null: the same ones). */
    public ColumnInfo(ColumnInfo other, java.util.Hashtable attributes) {
        copyFrom(other);
        // A null table keeps the copied attributes.
        if (attributes != null)
            setAttributes(attributes);
    }

    /** A copy of a column at another position, under another unique name and name, of the table with that alias. */
    public ColumnInfo(int ordinal, String uniqueName, String name, String tableAlias, ColumnInfo other) {
        copyFrom(other);
        this.ordinal = ordinal;
        this.uniqueName = uniqueName;
        this.name = name == null ? "" : name;
        this.tableAlias = tableAlias;
    }

    private void copyFrom(ColumnInfo o) {
        name = o.name;
        description = o.description;
        javaType = o.javaType;
        sqlType = o.sqlType;
        length = o.length;
        ordinal = o.ordinal;
        dataType = o.dataType;
        uniqueName = o.uniqueName;
        catalogName = o.catalogName;
        schemaName = o.schemaName;
        tableName = o.tableName;
        baseColumnName = o.baseColumnName;
        tableAlias = o.tableAlias;
        label = o.label;
        typeName = o.typeName;
        columnSize = o.columnSize;
        precision = o.precision;
        scale = o.scale;
        autoIncrement = o.autoIncrement;
        readOnly = o.readOnly;
        hidden = o.hidden;
        nullable = o.nullable;
        unique = o.unique;
        primaryKey = o.primaryKey;
        foreignKey = o.foreignKey;
        searchable = o.searchable;
        unsigned = o.unsigned;
        defaultValue = o.defaultValue;
        reference = o.reference;
        value = o.value;
        // The expression object is shared with the source, not copied.
        expression = o.expression;
        // The attributes go into a new table, so the copy and the source never share one map. The
        // values themselves are shared.
        setAttributes(o.attributes);
    }

    /**
     * Keys are stored lowercased, which makes lookups case-insensitive. Entries with a null key or
     * value are dropped. Keys that differ only in case collapse to one entry.
     */
    private void setAttributes(java.util.Hashtable source) {
        attributes = new java.util.Hashtable();
        if (source != null)
            for (Object key : source.keySet())
                if (key != null && source.get(key) != null)
                    attributes.put(key.toString().toLowerCase(), source.get(key));
    }

    public int getOrdinal() { return ordinal; }
    public int getDataType() { return dataType; }
    /**
     * Without a unique name one is built from table and column. For example, table orders and
     * column id give "[orders][id]". A null table gives "[null][id]".
     */
    public String getUniqueName() { return uniqueName != null ? uniqueName : "[" + tableName + "][" + name + "]"; }
    public String getCatalogName() { return catalogName; }
    public String getSchemaName() { return schemaName; }
    public String getTableName() { return tableName; }
    /** The table's name qualified with its catalog and schema, when they are known. */
    public String getFullTableName() {
        StringBuilder sb = new StringBuilder();
        if (!StringUtils2.isNullOrEmpty(catalogName)) sb.append(catalogName).append('.');
        if (!StringUtils2.isNullOrEmpty(schemaName)) sb.append(schemaName).append('.');
        return sb.append(tableName).toString();
    }
    public String getColumnName() { return name; }
    /**
     * When no base name is known, this falls back to the column name.
     */
    public String getBaseColumnName() { return baseColumnName != null ? baseColumnName : name; }
    public String getTableAlias() { return tableAlias; }
    /**
     * When no type name is known, this falls back to javaType, whose default is "string".
     */
    public String getTypeName() { return typeName != null ? typeName : javaType; }
    public int getColumnSize() { return columnSize; }
    public int getPrecision() { return precision; }
    public int getScale() { return scale; }
    public String getDescription() { return description; }
    public boolean isAutoIncrement() { return autoIncrement; }
    public boolean isReadOnly() { return readOnly; }
    public boolean isHidden() { return hidden; }
    public boolean isNullable() { return nullable; }
    public boolean isUnique() { return unique; }
    public boolean isPrimaryKey() { return primaryKey; }
    /**
     * A non-empty reference also marks the column as a foreign key, even when the flag is false.
     */
    public boolean isForeignKey() { return foreignKey || !StringUtils2.isNullOrEmpty(reference); }
    public boolean isSearchable() { return searchable; }
    public boolean isUnsigned() { return unsigned; }
    public String getDefaultValue() { return defaultValue; }
    /** The column this one refers to, as table.column; null when none. */
    public String getReference() { return reference; }
    /** The extra attributes as the cache metadata tables keep them (ColumnInfoTable). */
    public java.util.Hashtable getExtraInfo() { return getAttributes(); }
    /**
     * Returns a copy, so changes to it do not reach this column.
     */
    public java.util.Hashtable getAttributes() { return (java.util.Hashtable) attributes.clone(); }

    /** The value of an attribute (case does not matter), null when it is not set. */
    public String getAttribute(String attributeName) {
        // A null name has no attribute.
        if (attributeName == null)
            return null;
        Object v = attributes.get(attributeName.toLowerCase());
        return v == null ? null : v.toString();
    }

    public void setAttribute(String attributeName, String attributeValue) {
        if (attributeName == null)
            return;
        // A null value removes the attribute, since a Hashtable cannot hold nulls.
        if (attributeValue == null)
            attributes.remove(attributeName.toLowerCase());
        else
            attributes.put(attributeName.toLowerCase(), attributeValue);
    }

    /** The column's attributes, read by name (case does not matter). */
    public MetadataEntry getEntry() {
        // The entry reads the live attributes, so later setAttribute calls show through it.
        return new MetadataEntry() {
            @Override
            public String getValue(String attributeName) {
                return getAttribute(attributeName);
            }
        };
    }

    /** The label the column is shown under: its alias, else its name. */
    public String getLabel() { return StringUtils2.isNullOrEmpty(label) ? name : label; }
    public void setLabel(String label) { this.label = label; }

    /** The value the column holds in a row of values (ValueRow), null when none. */
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    /**
     * An empty string counts as no value.
     */
    public boolean hasValue() { return !StringUtils2.isNullOrEmpty(value); }

    /** Whether the source makes the value (auto-increment or read-only key). */
    public boolean isDbGenerated() { return autoIncrement || (primaryKey && readOnly); }

    /** Whether the source owns the value, so that it is never written (read back as read-only). */
    public boolean isOwnedByDb() { return readOnly; }

    /** The boolean properties packed as bits (FLAG_*). */
    public int getFlags() {
        // Only the fields with a FLAG_ bit are packed. searchable and unsigned are not, and a
        // foreign key known only by its reference is not either. For example, a nullable primary
        // key gives 8 | 32 = 40.
        return (autoIncrement ? FLAG_AUTO_INCREMENT : 0) | (readOnly ? FLAG_READ_ONLY : 0) | (hidden ? FLAG_HIDDEN : 0)
                | (nullable ? FLAG_NULLABLE : 0) | (unique ? FLAG_UNIQUE : 0) | (primaryKey ? FLAG_PRIMARY_KEY : 0)
                | (foreignKey ? FLAG_FOREIGN_KEY : 0);
    }

    private void setFlags(int flags) {
        autoIncrement = (flags & FLAG_AUTO_INCREMENT) != 0;
        readOnly = (flags & FLAG_READ_ONLY) != 0;
        hidden = (flags & FLAG_HIDDEN) != 0;
        nullable = (flags & FLAG_NULLABLE) != 0;
        unique = (flags & FLAG_UNIQUE) != 0;
        primaryKey = (flags & FLAG_PRIMARY_KEY) != 0;
        foreignKey = (flags & FLAG_FOREIGN_KEY) != 0;
    }

    @Override
    public ColumnInfo clone() {
        // Built through copyFrom, so the clone gets its own attributes table.
        ColumnInfo c = new ColumnInfo();
        c.copyFrom(this);
        return c;
    }

    @Override
    public String toString() {
        // With no table name, this is the bare column name.
        return tableName == null ? name : tableName + "." + name;
    }

    // ---------------------------------------------------------------- other names

    public String getName() { return getColumnName(); }
    public String getSourceName() { return getBaseColumnName(); }
    public String getCatalog() { return getCatalogName(); }
    public String getSchema() { return getSchemaName(); }
    public int getSqlType() { return getDataType(); }
    public String getOriginalName() { return getBaseColumnName(); }
    public String getAlias() { return getLabel(); }
    public String getFieldName() { return getColumnName(); }
    public String getColumnAlias() { return getLabel(); }
    public int getIndex() { return getOrdinal(); }
    public int getId() { return getOrdinal(); }
    public int getType() { return getDataType(); }
    public int getSize() { return getColumnSize(); }
    /**
     * Returns columnSize, not the public length field.
     */
    public int getLength() { return getColumnSize(); }
    public String getDataTypeName() { return getTypeName(); }
    public String getRemarks() { return getDescription(); }
    public boolean isKey() { return isPrimaryKey(); }
    public boolean isReadonly() { return isReadOnly(); }
    /**
     * Writable is exactly the inverse of read-only.
     */
    public boolean isWritable() { return !isReadOnly(); }
    public boolean isGenerated() { return isDbGenerated(); }
    public String getForeignKey() { return getReference(); }
    public String getProperty(String attributeName) { return getAttribute(attributeName); }
    public java.util.Hashtable getProperties() { return getAttributes(); }
}
