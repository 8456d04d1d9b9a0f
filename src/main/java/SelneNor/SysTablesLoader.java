package SelneNor;

class SysTablesLoader extends DataQuery {
    SysTablesLoader() {
    }

    @Override
    protected ResultCursor doExecute() throws Exception {
        String text = "sys_tables.rsd";
        PreparedQuery resDef = new PreparedQuery(this.commandText, this.commandParams);
        return this.connection.getProvider().executeQuery(resDef, this.context, this.options);
    }
}
