/*
 * Binds each selected column of a parsed query to column metadata. Plain columns are looked up in
 * a map of column lists keyed by lowercased table name. Formula and constant columns come from a
 * ColumnFormulaMap, and operation columns are typed by their operator. visit(ResultSink3) must run
 * before visit(ColumnAlias), because the latter reads the stored context to find tables and column
 * positions. After a binding is made, applyColumnMetadata settles which source name, formula and
 * constant it uses. Static helpers build SELECT text from parameter keys or column lists and parse
 * it into a Query, turning parser failures into schema errors.
 */
package SelneNor;

import java.util.Hashtable;

class SchemaColumnResolver implements SqlVisitor {
   private BaseConnection settings;
   private ColumnFormulaMap columnFormulas;
   private String catalog;
   private String schemaName;
   private String tableName;
   /**
    * Lookups always lowercase the table name first, so only lowercase keys in this map can match.
    */
   private Hashtable<String, ColumnInfoList> tablesByName;
   /**
    * Set by visit(ResultSink3). Every column visit dereferences it, so a column visit before a
    * sink visit fails.
    */
   private ResultSink3 context;
   private Hashtable<String, String> internalNames = new Hashtable<>();

   /**
    * Keeps the given map as is. tableName is the fallback for columns that have no qualifier.
    */
   public SchemaColumnResolver(BaseConnection config, ColumnFormulaMap colFormulaMap, String cat, String schema, String name, Hashtable<String, ColumnInfoList> nameTableMap) {
      this.settings = config;
      this.columnFormulas = colFormulaMap;
      this.catalog = cat;
      this.schemaName = schema;
      this.tableName = name;
      this.tablesByName = nameTableMap;
   }

   /**
    * The single-table form starts from the name "dummy". It replaces that with the first column's
    * table name when one is non-empty; a RuntimeException from that read keeps "dummy". The list
    * is then the only map entry, under the lowercased name, so a first column of table "Customer"
    * gives the key "customer".
    */
   public SchemaColumnResolver(BaseConnection config, ColumnFormulaMap colFormulaMap, ColumnInfoList tableInfo) {
      this.settings = config;
      this.columnFormulas = colFormulaMap;
      this.catalog = null;
      this.schemaName = null;
      this.tableName = "dummy";

      // Take the table name from the first column when one is available
      if (tableInfo.getColumnCount() > 0) {
         try {
            String name = tableInfo.getTableName(0);
            if (!StringUtils2.isNullOrEmpty(name)) {
               this.tableName = name;
            }
         }
         catch (RuntimeException ignored) {
         }
      }

      this.tablesByName = new Hashtable<>();
      this.tablesByName.put(this.tableName.toLowerCase(), tableInfo);
   }

   public static Query buildSelectAll(ParamMap map, String tableName) throws QbException3 {
      if (map != null) {
         StringBuilder s = new StringBuilder();

         // Each key is bracketed and comma-separated. Keys Name and Id with table Customer give
         // "SELECT [Name], [Id] FROM [Customer]". A null map raises the schema error instead.
         for(String key : map.getKeys()) {
            if (s.length() > 0) {
               s.append(", ");
            }

            s.append("[").append(key).append("]");
         }

         return parse("SELECT " + s.toString() + " FROM [" + tableName + "]");
      } else {
         throw ErrorFactory2.create("MetadataSchemaMgr", "Unable to get schema.", new Object[0]);
      }
   }

   public static Query buildSelect(ColumnInfoList map, String tableName, boolean hasRequiredInfo) throws QbException3 {
      return buildSelectWithAliases(map, tableName, hasRequiredInfo, (ResultSink3)null);
   }

   public static Query buildSelectWithAliases(ColumnInfoList map, String tableName, boolean hasRequiredInfo, ResultSink3 context) throws QbException3 {
      if (!map.isEmpty()) {
         StringBuilder s = new StringBuilder();

         // Column i is selected when hasRequiredInfo is false, or when the column is marked
         // required.
         for(int i = 0; i < map.getColumnCount(); ++i) {
            if (!hasRequiredInfo || hasRequiredInfo && map.isRequired(i)) {
               if (s.length() > 0) {
                  s.append(", ");
               }

               // With a context, a column whose table the context knows is prefixed with that
               // table's alias. Column Name, aliased CustName, on table Customer aliased c becomes
               // "[c].[Name] AS [CustName]".
               if (context != null && !StringUtils2.isNullOrEmpty(map.getTableName(i))) {
                  TableReference table = context.findTable(map.getTableName(i));
                  if (table != null) {
                     s.append("[").append(table.getAlias()).append("].");
                  }
               }

               String colName = map.getColumnName(i);
               String aliasName = map.getColumnAlias(i);
               s.append("[").append(colName).append("]");
               // AS is written only when alias and name differ under case-sensitive equals, so an
               // alias identical to the name adds nothing.
               if (!colName.equals(aliasName)) {
                  s.append(" AS [").append(aliasName).append("]");
               }
            }
         }

         return parse("SELECT " + s.toString() + " FROM [" + tableName + "]");
      } else {
         throw ErrorFactory2.create("MetadataSchemaMgr", "Unable to get schema.", new Object[0]);
      }
   }

   // the query a schema is read with; a text the parser does not take is a schema error
   private static Query parse(String sql) throws QbException3 {
      try {
         return Query.parse(sql);
      } catch (QbException3 e) {
         // A QbException3 passes through unchanged, so only other exceptions are wrapped under
         // MetadataSchemaMgr.
         throw e;
      } catch (Exception e) {
         throw new QbException3("MetadataSchemaMgr", EncodingException.wrap(e));
      }
   }

   public static Query queryFromRow(ParamMap map, String tableName) throws QbException3 {
      return buildSelectAll(map, tableName);
   }

   public static Query queryFromColumns(ColumnInfoList map, String tableName, boolean hasRequiredInfo) throws QbException3 {
      return buildSelect(map, tableName, hasRequiredInfo);
   }

   public static Query queryFromColumnsForTable(ColumnInfoList map, String tableName, boolean hasRequiredInfo, ResultSink3 context) throws QbException3 {
      return buildSelectWithAliases(map, tableName, hasRequiredInfo, context);
   }

   /**
    * Selects every column, required or not, from the table name DUMMY.
    */
   public static Query buildDummySelect(ColumnInfoList map) throws QbException3 {
      return buildSelect(map, "DUMMY", false);
   }

   /**
    * Table and source nodes are ignored. Only sink and column visits do work.
    */
   @Override
   public void visit(TableReference table) throws QbException3 {
   }

   @Override
   public void visit(ResultSink3 context) throws QbException3 {
      this.context = context;
   }

   @Override
   public void visit(ColumnAlias item) throws QbException3 {
      // A column without a qualifier uses this resolver's table name.
      String tableAlias = item == null ? null : item.getQualifier();
      if (StringUtils2.isNullOrEmpty(tableAlias)) {
         tableAlias = this.tableName;
      }

      int index = this.context.getColumns().indexOf(item);
      ColumnInfoList list = null;
      // The qualifier is resolved through the context to a real table name, for example alias c to
      // Customer. It is then lowercased to look up the column list, so "c.Name" reads the
      // "customer" entry. A qualifier with no matching entry leaves list null.
      if (!StringUtils2.isNullOrEmpty(tableAlias)) {
         TableReference table = this.context.findTable(tableAlias);
         if (table != null) {
            tableAlias = table.getName();
         }

         String tableNameMatch = tableAlias.toLowerCase();
         if (this.tablesByName != null && this.tablesByName.containsKey(tableNameMatch)) {
            list = this.tablesByName.get(tableNameMatch);
         }
      }

      // A plain column reference cannot be bound without a column list, so a missing table is an
      // error here.
      if (item instanceof ColumnRef) {
         if (list == null) {
            throw ErrorFactory2.create("MetadataSchemaMgr", "Unable to retrieve columns for table [{0}].", new Object[]{tableAlias});
         }

         // A select with no joins binds against the single list found above. Joined selects, and
         // any other context, resolve each column through the whole map by its own qualifier.
         if (this.context instanceof SelectStatement && (((SelectStatement)this.context).getJoins() == null || ((SelectStatement)this.context).getJoins().size() < 1)) {
            this.applyTableColumn(index, item, list);
         } else {
            this.applyTableColumnFromMap(index, item, this.tablesByName);
         }
      } else if (item instanceof ChainedColumn) {
         this.applyFormulaColumn(index, item, list);
      } else if (item instanceof NamedReference) {
         this.applyConstantColumn(index, item);
      } else if (item instanceof ValueRefExpression) {
         this.applyOperationColumn(index, item);
      } else if (item instanceof ValueWrappedColumn) {
         // Resolve the nested query's columns before binding this one
         ValueWrapper function = (ValueWrapper)((ValueWrappedColumn)item).getSource();
         if (function != null) {
            try {
               // Any failure while visiting the nested query is wrapped in a QbException3.
               function.getQuery().accept(this);
            }
            catch (Exception e) {
               throw new QbException3("", EncodingException.wrap(e));
            }
         }

         // The wrapped column always gets a new binding, whatever the nested visit produced.
         item.setBinding(new FieldBinding(new ColumnInfo(item.getColumnName(), item.getAlias(), -1, 2000)));
      }

      // A binding is still null if no formula or constant matched the alias, or if a joined
      // column's table was missing from the map. The same holds for a column of none of the
      // handled kinds whose binding was never set. Any of these raises the unrecognized-column
      // error.
      if (item.getBinding() == null) {
         throw ErrorFactory2.create("MetadataSchemaMgr", "Unrecognized column [{0}] in query for table [{1}].", new Object[]{item.getColumnName(), tableAlias});
      } else {
         this.applyColumnMetadata(item, list);
      }
   }

   @Override
   public void visit(SourceNode part) throws QbException3 {
   }

   // Decides which source column name, formula and constant a bound column uses
   private void applyColumnMetadata(ColumnAlias item, ColumnInfoList sets) throws QbException3 {
      // Starts from the bound field's name, with a null or empty name turned into "".
      FieldBinding info = (FieldBinding) item.getBinding();
      info.name = info.getField().getName();
      String alias = item.getAlias();
      if (StringUtils2.isNullOrEmpty(info.name)) {
         info.name = "";
      }

      if (StringUtils2.isNullOrEmpty(alias)) {
         alias = "";
      }

      // Every alias lookup below uses the lowercased alias.
      alias = alias.toLowerCase();
      if (this.internalNames.size() > 0 && this.internalNames.containsKey(alias)) {
         info.name = this.internalNames.get(alias);
      }

      // A field with no table name falls back to the context's table name.
      String tableName = info.getField().getTableName();
      if (StringUtils2.isNullOrEmpty(tableName)) {
         tableName = this.context.getTableName();
      }

      // The source name becomes the column's internalcolumnname property only when all of these
      // hold: settings exist, UseInternalName is enabled, the table name does not start with
      // "sys_" in any case, the list has the column, and the property is non-empty.
      if (this.settings != null && !StringUtils2.isNullOrEmpty(tableName) && Config.current.isEnabled(ConnectionProperty.UseInternalName) && !tableName.toLowerCase().startsWith("sys_") && sets != null && sets.hasColumn(info.name)) {
         String iName = sets.getColumnProperty(info.name, "internalcolumnname");
         if (!StringUtils2.isNullOrEmpty(iName)) {
            info.name = iName;
         }
      }

      // A formula turns useFormula on, unless its function is an aggregate. A constant sets
      // hasConstant. Both flags are reset when nothing is found.
      if (this.columnFormulas != null) {
         info.formula = this.columnFormulas.getFormula(alias);
         if (info.formula != null) {
            info.useFormula = true;
            FunctionDefinition func = info.formula.getFunction();
            if (func != null && func.isAggregate()) {
               info.useFormula = false;
            }
         } else {
            info.useFormula = false;
         }

         info.constant = this.columnFormulas.getConstant(alias);
         if (info.constant != null) {
            info.hasConstant = true;
         } else {
            info.hasConstant = false;
         }

         // Any formula makes the source name the lowercased alias. Alias "Total" with a formula
         // binds as "total".
         if (info.formula != null) {
            info.name = alias;
         }
      }

      // This check runs last and so overrides the earlier choices. It needs SourceResolvesAliases
      // (default false), an aliased item and a non-system context table.
      if (Config.current.getBoolean(ConnectionProperty.SourceResolvesAliases, false) && this.context != null && !MetadataUtils.isSystemTable(this.context.getTableName()) && item.hasAlias()) {
         info.name = alias;
      }

   }

   private void applyTableColumn(int index, ColumnAlias item, ColumnInfoList sets) throws QbException3 {
      String colName = item.getColumnName();
      String tableAlias = null;
      TableReference table = item.getTable();
      if (table != null) {
         tableAlias = table.getAlias();
      }

      // A known column gets a copy of the list's info with this select index, table alias and item
      // alias. An unknown column is bound by alias and name only, so it still passes the
      // null-binding check in visit.
      if (sets != null && sets.hasColumn(colName)) {
         ColumnInfo info = sets.getColumn(colName);
         item.setBinding(new FieldBinding(new ColumnInfo(index, info.getTableName(), tableAlias, info.getName(), item.getAlias(), info)));
      } else {
         item.setBinding(new FieldBinding(new ColumnInfo(item.getAlias(), colName)));
      }

   }

   /**
    * Resolves the qualifier the same way visit does. If the lowercased table is not in the map, no
    * binding is set and visit reports the column as unrecognized.
    */
   private void applyTableColumnFromMap(int index, ColumnAlias item, Hashtable<String, ColumnInfoList> tablesByName) throws QbException3 {
      String tableName = item.getQualifier();
      if (StringUtils2.isNullOrEmpty(tableName)) {
         tableName = this.tableName;
      }
      TableReference table = this.context.findTable(tableName);
      if (table != null) {
         tableName = table.getName();
      }

      tableName = tableName.toLowerCase();
      String tableAlias = null;
      TableReference table2 = item.getTable();
      if (table2 != null) {
         tableAlias = table2.getAlias();
      }

      if (tablesByName.containsKey(tableName)) {
         ColumnInfoList sets = tablesByName.get(tableName);
         String colName = item.getColumnName();
         if (sets != null && sets.hasColumn(colName)) {
            ColumnInfo info = sets.getColumn(colName);
            ColumnInfo thisInfo;
            // In a nested context, every attribute of the source column is copied. The copy keeps
            // the source's own index rather than the select position, and passes true in the slot
            // after isReadOnly.
            if (this.context != null && this.context.isNested()) {
               thisInfo = new ColumnInfo(info.getIndex(), info.getSourceName(), info.getCatalog(), info.getSchema(), info.getTableName(), tableAlias, info.getName(), item.getAlias(), info.getDataType(), info.getSize(), info.getTypeName(), info.getPrecision(), info.getScale(), info.isNullable(), info.isKey(), info.isReadOnly(), true, info.isAutoIncrement(), info.getDescription(), info.getDefaultValue(), info.getLabel(), info.isHidden(), info.getProperties());
            } else {
               thisInfo = new ColumnInfo(index, info.getTableName(), tableAlias, info.getName(), item.getAlias(), info);
            }

            item.setBinding(new FieldBinding(thisInfo));
         } else {
            item.setBinding(new FieldBinding(new ColumnInfo(item.getAlias(), colName)));
         }
      }

   }

   /**
    * Builds metadata for a formula column only when the formula map has a formula for the alias;
    * otherwise no binding is set.
    */
   private void applyFormulaColumn(int index, ColumnAlias item, ColumnInfoList sets) throws QbException3 {
      ExpressionNode2 info = this.columnFormulas == null ? null : this.columnFormulas.getFormula(item.getAlias());
      if (info != null) {
         FunctionDefinition func = info.getFunction();
         String size = "" + this.defaultColumnSize();
         ColumnInfo columnInfo = null;
         Hashtable<String, String> params = new Hashtable<>();
         // Size defaults to the defaultcolumnsize setting. If the list already has a column under
         // this alias, that column's size is used instead, and its InternalTableName property is
         // carried along.
         if (sets != null && sets.containsColumn((String)null, item.getAlias())) {
            columnInfo = sets.findColumn((String)null, item.getAlias());
            size = "" + columnInfo.getSize();
            String internalTableName = columnInfo.getProperty("InternalTableName");
            if (!StringUtils2.isNullOrEmpty(internalTableName)) {
               params.put("InternalTableName", internalTableName);
            }
         }

         // Scale starts at "6" and nullability at false. Only a CAST can change either.
         String scale = "6";
         boolean flag = false;
         int dataType = func.getReturnType();
         // For CAST, members 1 to 3 are read as the target type text and two integers that default
         // to -1. The datatype is parsed from them. A start or length argument above -1 replaces
         // size or scale. Nullability comes from the list when the formula's first member is a
         // known column.
         if (func instanceof CastFunction) {
            CloneableList v = ((ChainedColumn)item).getMembers();
            Object[] vals = new Object[v.size()];

            try {
               if (v.size() >= 2) {
                  vals[1] = ((AbstractCopyableDigest)v.get(1)).createContext().asString((String)null);
               }

               if (v.size() >= 3) {
                  vals[2] = ((AbstractCopyableDigest)v.get(2)).createContext().asInt(-1);
               }

               if (v.size() >= 4) {
                  vals[3] = ((AbstractCopyableDigest)v.get(3)).createContext().asInt(-1);
               }

               dataType = CastFunction.parseDatatype(vals);
               int vs = CastFunction.getStartArg(vals);
               if (vs > -1) {
                  size = "" + vs;
               }

               vs = CastFunction.getLengthArg(vals);
               if (vs > -1) {
                  scale = "" + vs;
               }
            }
            catch (Exception e) {
               throw new QbException3("", EncodingException.wrap(e));
            }

            Object c = info.getExpression().getMembers().get(0);
            if (sets != null && c instanceof ColumnAlias && sets.hasColumn(((ColumnAlias)c).getColumnName())) {
               flag = sets.isNullable(((ColumnAlias)c).getColumnName());
            }
         } else if (func instanceof StringFunction) {
            // A string function whose first member is a binary operation gets type code 12 for
            // concatenation and 8 for any other operator.
            CloneableList v = ((ChainedColumn)item).getMembers();
            if (v != null && v.size() > 0 && v.get(0) instanceof BinaryOperation) {
               if (((BinaryOperation)v.get(0)).getOperator() == ArithmeticOperator.CONCAT) {
                  dataType = 12;
               } else {
                  dataType = 8;
               }
            }
         } else if (func instanceof ColumnTypeFunction) {
            // If type inference throws, the type falls back to code 12.
            try {
               dataType = ColumnTypeFunction.inferDataType((ChainedColumn)item, this.tablesByName, sets);
            }
            catch (Exception e) {
               dataType = 12;
            }
         } else if (dataType == -1 && (func instanceof ReferenceFunction || func instanceof SqlFunction)) {
            CloneableList v = ((ChainedColumn)item).getMembers();
            if (v.size() > 0) {
               AbstractCopyableDigest p = (AbstractCopyableDigest)v.get(0);
               if (p instanceof NamedValue) {
                  dataType = ColumnTypeFunction.typeOf(((NamedValue)p).createContext());
               } else if (p instanceof ColumnRef) {
                  ColumnRef c = (ColumnRef)p;
                  if (sets != null && sets.hasColumn(c.getColumnName())) {
                     dataType = sets.getDataType(c.getColumnName());
                  }
               }
            }
         }

         String type;
         // A type still at -1 uses the existing column's type if that is known, otherwise the text
         // DATA_TYPE_NOT_SPECIFIED.
         if (dataType == -1) {
            if (columnInfo != null && columnInfo.getDataType() != -1) {
               type = MetadataUtils.typeNameOf(columnInfo.getDataType());
            } else {
               type = "DATA_TYPE_NOT_SPECIFIED";
            }
         } else {
            type = MetadataUtils.typeNameOf(dataType);
         }

         ColumnInfo base = MetadataUtils.newColumnInfo(this.catalog, this.schemaName, this.tableName, item.getColumnName(), size, -1, type, flag, true, (String)null, "This column is automatically generated and maps to the formula " + func.getFormulaText(), (String)null, scale, false, (String)null, false);
         String alias = item.getAlias();
         // The generated column is re-indexed with the select position and item alias. It is then
         // combined with the collected properties before binding.
         ColumnInfo indexed = new ColumnInfo(index, null, null, base.getName(), alias, base);
         base = new ColumnInfo(indexed, params);
         item.setBinding(new FieldBinding(base));
      }

   }

   /**
    * A constant column is bound only when the formula map holds a constant for the alias.
    */
   private void applyConstantColumn(int index, ColumnAlias item) throws QbException3 {
      SqlValue info = this.columnFormulas == null ? null : this.columnFormulas.getConstant(item.getAlias());
      if (info != null) {
         String type = "string";
         // A number that toInt accepts is typed int, and one it rejects is typed double. A boolean
         // is typed bool, and anything else stays string.
         if (info.getType() == ValueType.NUMBER) {
            // Whole numbers become int, anything else double
            try {
               QuickBooksUtil.toInt(info.asString((String)null));
               type = "int";
            }
            catch (Exception e) {
               type = "double";
            }
         } else if (info.getType() == ValueType.BOOLEAN) {
            type = "bool";
         }

         ColumnInfo col = MetadataUtils.newColumnInfo(this.catalog, this.schemaName, this.tableName, item.getAlias(), -1, type, false, true, "This column ia automatically generated and maps to a constant.");
         item.setBinding(new FieldBinding(col));
      }

   }

   /**
    * An operation column is always bound. Its type code is 12 for concatenation and 8 for any
    * other operator.
    */
   private void applyOperationColumn(int index, ColumnAlias item) throws QbException3 {
      int dataType;
      if (((ValueRefExpression)item).getResult().getOperator() == ArithmeticOperator.CONCAT) {
         dataType = 12;
      } else {
         dataType = 8;
      }

      String typeStr = MetadataUtils.typeNameOf(dataType);
      ColumnInfo col = MetadataUtils.newColumnInfo(this.catalog, this.schemaName, this.tableName, item.getAlias(), -1, typeStr, false, false, "This column ia automatically generated and maps to a operation column.");
      item.setBinding(new FieldBinding(col));
   }

   /**
    * Reads defaultcolumnsize from the settings, using "2000" when it is null or empty.
    */
   private int defaultColumnSize() throws QbException3 {
      String cs = this.settings.getProperty("defaultcolumnsize");
      if (cs == null || cs.length() <= 0) {
         cs = "2000";
      }

      return QuickBooksUtil.toInt(cs);
   }
}
