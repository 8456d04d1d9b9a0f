/*
 * Query source that runs statements against the local SQLite metadata store. prepareStatement must
 * run before doExecute. It strips the table suffix, creates LastResultInfo on demand, rebuilds the
 * statement through a Sqlite SqlBuilder, lets SelectRewriter rewrite criteria, and converts dates.
 * getParameterValues maps the lower-cased table name to that table's columns.
 */
package SelneNor;

import java.util.Hashtable;

class SqliteTableSource extends DataQuery {

   @Override
   protected Hashtable<String, ColumnInfoList> getParameterValues() throws Exception {
      Hashtable params = new Hashtable();
      // Yields an empty table until prepareStatement has set sqlExpression.
      if(this.sqlExpression != null) {
         MetadataStore md = this.connection.getMetadataCache().getMetadataStore();
         params.put(this.sqlExpression.getTableName().toLowerCase(), new ColumnInfoList(md.getColumns(null, null, this.sqlExpression.getTableName())));
      }

      return params;
   }

   @Override
   protected void prepareStatement() throws Exception {
      String table = this.query.getStatement().getTableName();
      // Statements without a table name are executed as they came in.
      if(table != null) {
         table = MetadataUtils.stripTableSuffix(table);
         // Make sure the result info table exists before it is queried
         if(StringUtils2.equalsText("LastResultInfo", table)) {
            MetadataStore db = this.connection.getLocalDatabase();
            if(!db.hasTable("LastResultInfo")) {
               db.initialize();
            }
         }

         this.sqlExpression = new TableReference(table);
         SqlBuilder qb = SqlBuilder.forDialect("Sqlite");
         qb.setStatement(this.query.getStatement());
         qb.setTable(this.sqlExpression);
         this.query = Query.parse(qb.build());
         // Rewriting is tried only when the reparsed query has criteria and a non-empty table
         // name.
         if(this.query.getCriteria() != null && this.sqlExpression != null && !StringUtils2.isNullOrEmpty(this.sqlExpression.getTableName())) {
            Query q = SelectRewriter.rewriteQuery(this.query, this);
            if(!q.equals(this.query)) {
               this.query = q;
            }
         }

         this.convertDates();
      }

   }

   @Override
   protected ResultCursor doExecute() throws Exception {
      return this.connection.getMetadataCache().getMetadataStore().execute(new PreparedQuery(this.query, this.options), this.params, this.maxRows);
   }
}
