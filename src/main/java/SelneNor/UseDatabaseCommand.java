/*
 * Handles a statement that selects a database. It resolves the database name from the query and
 * requires a matching session on the connection, then builds and runs the statement against that
 * session. Every failure is rethrown as DatabaseException code 20.
 */
package SelneNor;

class UseDatabaseCommand extends CursorBase
{
	public UseDatabaseCommand()
	{
	}

	/** {@inheritDoc} */
	@Override
	public void execute(Connection3 connection, Query q, Object[] params) throws DatabaseException
	{
		try
		{
			Object tmp = null;
			String databaseName = connection.getDatabaseName(q, false);
			BaseConnection session;
			if ((session = connection.findSession(databaseName)) == null)
			{
				throw new DatabaseException(20, MessageFormatter.format("The database '{0}' doesn't exist.", new Object[]
				{ databaseName }));
			}

			executeCursor(connection, buildStatement(connection, q, 0, session, null), (short) 0, true);
		}
		catch (Exception e)
		{
			throw new DatabaseException(20, EncodingException.messageOf(e));
		}
	}
}
