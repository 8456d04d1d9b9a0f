/*
 * Query step that prepares the current query with its options and runs it through the connection's
 * driver with the parameters and row limit.
 */
package SelneNor;

class SysTablesLoader extends DataQuery {
    SysTablesLoader() {
    }

    @Override
    protected ResultCursor doExecute() throws Exception {
        String text = "sys_tables.rsd";
        PreparedQuery resDef = new PreparedQuery(this.query, this.options);
        return this.connection.getDriver().execute(resDef, this.params, this.maxRows);
    }
}
