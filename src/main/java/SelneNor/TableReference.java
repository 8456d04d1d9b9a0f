package SelneNor;

public final class TableReference implements SqlNode, SqlSerializable {
  private final String catalogName;
  private final String schemaName;
  private final String tableName;
  private final String aliasName;
  private final ColumnFilter function;
  private final TableReference parent;
  private final PagedRequestBase subquery;
  private final ChainedColumn context;
  private TableMapping mapping;

  public TableReference(ChainedColumn context) {
    this(null, null, context.getSourceName(), context.getSourceName(), null, null, null, context);
  }

  public TableReference(String name) {
    this(null, null, name, name, null, null, null, null);
  }

  public TableReference(String name, String alias) {
    this(null, null, name, alias, null, null, null, null);
  }

  public TableReference(String catalog, String schema, String name) {
    this(catalog, schema, name, name, null, null, null, null);
  }

  public TableReference(String catalog, String schema, String name, String alias) {
    this(catalog, schema, name, alias, null, null, null, null);
  }

  public TableReference(PagedRequestBase node, String name, String alias) {
    this(null, null, name, alias, null, null, node, null);
  }

  public TableReference(PagedRequestBase node, String alias) {
    this(null, null, "NESTED_QUERY", alias, null, null, node, null);
  }

  public TableReference(String catalog, String schema, String name, String alias, ColumnFilter function) {
    this(catalog, schema, name, alias, function, null, null, null);
  }

  public TableReference(String name, TableReference parent) {
    this(null, null, "NESTED_JOIN", name, null, parent, null, null);
  }

  public TableReference(String catalog, String schema, String name, String alias, TableReference parent) {
    this(catalog, schema, name, alias, null, parent, null, null);
  }

  public TableReference(String catalog, String schema, String name, String alias, ColumnFilter function, TableReference parent, PagedRequestBase subquery, ChainedColumn context) {
    this.catalogName = catalog;
    this.schemaName = schema;
    this.tableName = name;
    this.aliasName = alias;
    this.function = function;
    this.parent = parent;
    this.subquery = subquery;
    this.context = context;
  }

  @Override
  public Object clone() {
    TableReference clone = new TableReference(catalogName, schemaName, tableName, aliasName, function, parent, subquery, context);
    clone.mapping = mapping;
    return clone;
  }

  /** The table's id: its name (a temporary table's, e.g. Orders#TEMP). */
  public String getId() {
    return getTableName();
  }

  public TableReference copy() {
    return (TableReference) clone();
  }

  /** The name of the procedure a call names. */
  public String getProcedureName() {
    return getTableName();
  }

  public String getCatalogName() {
    return catalogName;
  }

  public String getSchemaName() {
    return schemaName;
  }

  public String getTableName() {
    return tableName;
  }

  public String getAliasName() {
    return aliasName;
  }

  public ColumnFilter getFunction() {
    return function;
  }

  public TableReference getParent() {
    return parent;
  }

  public PagedRequestBase getSubquery() {
    return subquery;
  }

  public ChainedColumn getContext() {
    return context;
  }

  public String getQualifiedName() {
    return quoteQualifiedName('\u0000');
  }

  public String quoteQualifiedName(char c) {
    return buildQualifiedName(c, c);
  }

  public String buildQualifiedName(char cs, char oe) {
    StringBuffer sb = new StringBuffer();
    if (catalogName != null) {
      if (cs != '\u0000')
        sb.append(cs);
      sb.append(catalogName);
      if (oe != '\u0000')
        sb.append(oe);
    }
    if (schemaName != null) {
      if (sb.length() > 0) {
        sb.append(".");
      }
      if (cs != '\u0000')
        sb.append(cs);
      sb.append(schemaName);
      if (oe != '\u0000')
        sb.append(oe);
    }
    if (tableName != null) {
      if (sb.length() > 0) {
        sb.append(".");
      }
      if (cs != '\u0000')
        sb.append(cs);
      sb.append(tableName);
      if (oe != '\u0000')
        sb.append(oe);
    }
    return sb.toString();
  }

  public String getEffectiveName() {
    String name = getTableName();
    if (!ForeignKeyParser.isValidName(name)) {
      name = getAliasName();
    }
    return name;
  }

  public TableMapping getMapping() {
    return mapping;
  }

  public TableReference getRootTable() {
    if (parent != null) {
      return parent.getRootTable();
    }
    else if (subquery != null) {
      TableReference subref = subquery.getTable();
      if (subref != null) {
        return subref.getRootTable();
      }
    }
    return this;
  }

  public String getRootTableName() {
    if (parent != null) {
      return parent.getRootTableName();
    }
    else {
      return getTableName();
    }
  }

  public String getRootAliasName() {
    if (parent != null && StringUtils2.equalsIgnoreCase(getTableName(), getAliasName())) {
      return parent.getRootAliasName();
    }
    else {
      return getAliasName();
    }
  }

  @Override
  public void accept(SqlVisitor visitor) throws Exception {
    visitor.visit(this);
  }

  public boolean hasSubquery() {
    return (subquery != null);
  }

  public boolean hasParent() {
    return (parent != null);
  }

  public boolean hasContext() {
    return (context != null);
  }

  public boolean hasFunction() {
    return (getFunction() != null);
  }

  public boolean hasDistinctAlias() {
    boolean diff = (getTableName() == null && getAliasName() != null);
    return (diff || (
              getTableName() != null &&
              getAliasName() != null &&
            !(StringUtils2.equalsCaseSensitive(getTableName(), getAliasName()))));
  }

  public String getCatalog() {
    return getCatalogName();
  }

  public String getSchema() {
    return getSchemaName();
  }

  public String getTable() {
    return getTableName();
  }

  public String getName() {
    return getTableName();
  }

  public String getQualifier() {
    return getTableName();
  }

  public String getAlias() {
    return getAliasName();
  }

  public String getSourceName() {
    return getAliasName();
  }

  /** The name the table is known by in the statement: its alias, else its name. */
  public String getDisplayName() {
    return getAliasName() != null ? getAliasName() : getTableName();
  }

  /** The join that follows this table, or null. */
  public ColumnFilter getJoin() {
    return getFunction();
  }

  public PagedRequestBase getDerivedTable() {
    return getSubquery();
  }

  /**
   * The table as written in a FROM clause: a nested query or the (qualified) name, the alias when
   * it differs, then the joins that follow it.
   */
  @Override
  public String toString() {
    if (function == null)
      return toSourceString();
    return toSourceString() + (function.getKind() == JoinKind.COMMA ? "" : " ") + function;
  }

  /** The table as written in a FROM clause without the joins that follow it. */
  public String toSourceString() {
    StringBuilder sb = new StringBuilder();
    if (subquery != null) {
      sb.append('(').append(subquery).append(')');
    } else if (context != null) {
      sb.append(context);
    } else if (parent != null && !ForeignKeyParser.isValidName(tableName)) {
      sb.append('(').append(parent).append(')');
    } else {
      if (catalogName != null)
        sb.append(ForeignKeyParser.quoteName(catalogName)).append('.');
      if (schemaName != null)
        sb.append(ForeignKeyParser.quoteName(schemaName)).append('.');
      sb.append(ForeignKeyParser.quoteName(tableName));
    }
    if (aliasName != null && (hasDistinctAlias() || !ForeignKeyParser.isValidName(tableName)))
      sb.append(" AS ").append(ForeignKeyParser.quoteName(aliasName));
    return sb.toString();
  }
}
