package SelneNor;

import java.util.ArrayList;
import java.util.List;

/**
 * The connection of the JDBC driver to its data provider (QuickBooksDriver.connect creates one,
 * sets its properties and opens it). It makes the tasks that run the statements of the driver:
 * each statement is parsed, and its task chosen by what it reads: the JDBC metadata tables
 * (sys_catalogs ... sys_querystats), the DUAL table, a stored procedure (EXEC), or the tables of
 * the provider, which the engine runs through their scripts. Several statements separated by
 * semicolons run one after the other (StatementChain).
 */
public class ProviderConnection extends BaseConnection {

	private static final String[] METADATA_TABLES = {
		"sys_catalogs", "sys_schemas", "sys_tables", "sys_views", "sys_tablesviews", "sys_tablecolumns",
		"sys_viewcolumns", "sys_procedures", "sys_procedureparameters", "sys_keycolumns",
		"sys_connection_props", "sys_sqlinfo", "sys_querystats"
	};

	private final ResultFactory factory = new ResultFactory() {
		@Override
		public DataQuery create(final BaseConnection connection, final int flags, final String text) throws Exception {
			final List<String> statements = splitStatements(text);
			if (statements.size() == 0) {
				throw ErrorFactory2.create("ExecutionException", "Invalid query [{0}].", text == null ? "" : text);
			}
			if (statements.size() == 1) {
				return createTask(connection, flags, statements.get(0));
			}
			final DataQuery[] tasks = new DataQuery[statements.size()];
			for (int i = 0; i < tasks.length; i++) {
				tasks[i] = createTask(connection, flags, statements.get(i));
			}
			return new StatementChain(connection, tasks);
		}
	};

	/**
	 * Creates a connection of a provider edition (e.g. "JDBC Provider").
	 *
	 * @param edition The edition, written to the log when the connection opens.
	 */
	public ProviderConnection(final String edition) {
		super(edition);
	}

	@Override
	public ResultFactory createResultFactory() {
		return this.factory;
	}

	/**
	 * The task of one statement.
	 *
	 * @param connection The connection the task runs on.
	 * @param flags The mode of the statement (1: a statement on a table; a procedure call runs in mode 4).
	 * @param text The SQL text.
	 * @return The task, set up with its parsed statement.
	 * @throws Exception when the statement cannot be parsed.
	 */
	static DataQuery createTask(final BaseConnection connection, final int flags, final String text) throws Exception {
		final Query query = Query.parse(text);
		final DataQuery task;
		final String table = query.getTableName();
		if (query.getStatement() instanceof TransactionRequest && ((TransactionRequest) query.getStatement()).isReplicate()) {
			task = new TempStatement();
		} else if (query.getStatement() instanceof TransactionRequest || query.getStatement() instanceof CacheCheckRequest) {
			task = new CacheStatementTask();
		} else if (query.getProcedureCall() != null) {
			task = new StoredProcedureStatement();
		} else if (table != null && isMetadataTable(table) && !(connection.getEngine() instanceof DelegatingConnection)) {
			task = new JdbcMetadataProvider();
		} else if (table != null && table.equalsIgnoreCase("DUAL")) {
			task = new DualTableSource();
		} else if (table == null && query.getSelect() instanceof SelectStatement) {
			// a SELECT without FROM: its values over one row, as from DUAL
			((SelectStatement) query.getSelect()).setFromName("DUAL");
			task = new LastResultSource();
		} else if (connection.getBooleanProperty("offline", false) && !(table != null && isMetadataTable(table))) {
			task = new CacheCommand();
		} else if (query.getInsertStatement() != null || query.getUpdate() != null || query.getDelete() != null || query.getUpsertPart() != null) {
			// a change keeps its result (LastResultInfo)
			task = new CachedQueryCommand();
		} else {
			task = new RemoteRequestTask();
		}
		// a stored procedure runs in the mode of calls (4), whatever statement runs it
		task.init(connection, query, task instanceof StoredProcedureStatement ? 4 : flags);
		return task;
	}

	/**
	 * Whether a table is one of the JDBC metadata tables the driver answers itself.
	 *
	 * @param table The table name.
	 * @return true or false.
	 */
	static boolean isMetadataTable(final String table) {
		for (final String t : METADATA_TABLES) {
			if (t.equalsIgnoreCase(table)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Splits a SQL text at the semicolons that end its statements (not those in quotes, brackets
	 * or comments); empty statements are left out.
	 *
	 * @param text The SQL text.
	 * @return The statements.
	 */
	static List<String> splitStatements(final String text) {
		final List<String> statements = new ArrayList<String>();
		if (text == null) {
			return statements;
		}
		final StringBuilder current = new StringBuilder();
		char quote = 0;
		for (int i = 0; i < text.length(); i++) {
			final char c = text.charAt(i);
			if (quote != 0) {
				current.append(c);
				if (c == quote) {
					if (quote != ']' && i + 1 < text.length() && text.charAt(i + 1) == quote) {
						current.append(text.charAt(++i));
					} else {
						quote = 0;
					}
				}
			} else if (c == '\'' || c == '"' || c == '`') {
				quote = c;
				current.append(c);
			} else if (c == '[') {
				quote = ']';
				current.append(c);
			} else if (c == '-' && i + 1 < text.length() && text.charAt(i + 1) == '-') {
				while (i < text.length() && text.charAt(i) != '\n') {
					current.append(text.charAt(i++));
				}
				if (i < text.length()) {
					current.append('\n');
				}
			} else if (c == '/' && i + 1 < text.length() && text.charAt(i + 1) == '*') {
				final int end = text.indexOf("*/", i + 2);
				final int stop = end < 0 ? text.length() : end + 2;
				current.append(text, i, stop);
				i = stop - 1;
			} else if (c == ';') {
				addStatement(statements, current);
			} else {
				current.append(c);
			}
		}
		addStatement(statements, current);
		return statements;
	}

	private static void addStatement(final List<String> statements, final StringBuilder current) {
		final String s = current.toString().trim();
		if (s.length() > 0) {
			statements.add(s);
		}
		current.setLength(0);
	}
}
