package SelneNor;

/**
 * Tasker that is used when we have a query against the system table at querying time.
 *
 */
class SysTablesQueryTask extends DataQuery
{

	@Override
	protected ResultCursor doExecute() throws Exception
	{

		// The file that contains the system table definitions
		String tableFile = "sys_tables.rsd";

		// Wraps the query text and options, then runs them with the bound params and row limit on
		// the connection's driver.
		PreparedQuery q = new PreparedQuery(query, options);
		// Run the query against the Driver interface of the table source.
		ResultCursor iThis = connection.getDriver().execute(q, params, maxRows);

		// The cursor goes back unread, and the caller consumes it.
		return iThis;
	}
}
