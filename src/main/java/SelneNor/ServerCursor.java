/*
 * Serves server-side cursor requests on a remoting connection, answering each with records written
 * to a ResponseBuffer and sent back. The constructor takes the statement text and scroll,
 * concurrency and fetch options from request parameters; open parses the statement, runs it on the
 * connection for its table's catalog, and sends column format, table info, column descriptors and
 * output parameters. fetchRows runs a windowed copy of the SELECT and streams its rows, and each
 * row streamed or prefetched is stored in cursorStates as a FetchCursorState under a key that
 * currentKey tracks. applyCursorCommand relies on that map: an update locates its row's cached
 * state, fetching it through fetchRange if absent, to build the WHERE clause, while an insert
 * needs no cached state. Each response ends with status and done records before the final send.
 */
package SelneNor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class ServerCursor extends CursorBase {
	/**
	 * Static counter behind nextCursorId, shared by every cursor.
	 */
	private static int cursorIdCounter = 0;

	// cursor operation
	private static int CURSOR_OP_READ = 0x01;
	private static int CURSOR_OP_WRITE = 0x02;
	/**
	 * applyCursorCommand accepts opcode 4 for insert and 0x21, the READ and UPDATE bits combined,
	 * for update; any other value is rejected.
	 */
	private static int CURSOR_OP_INSERT = 0x04;
	private static int CURSOR_OP_DELETE = 0x08;
	private static int CURSOR_OP_SCROLL = 0x10;
	private static int CURSOR_OP_UPDATE = 0x20;
	private static int CURSOR_OP_FETCH = 0x40;

	// cursor state
	private static int STATE_OPEN = 0x01;
	/**
	 * Of these states only STATE_OPEN is read, by deallocate, which proceeds only when the
	 * operation value equals 1.
	 */
	private static int STATE_FETCHING = 0x02;
	private static int STATE_CLOSING = 0x03;
	private static int STATE_DONE = 0x04;
	private static int STATE_ERROR = 0x05;
	private static int STATE_CLOSED = 0x06;

	// Scroll
	private static int SCROLL_FORWARD = 0x1;
	private static int SCROLL_BACKWARD = 0x2;
	private static int SCROLL_ABSOLUTE = 0x4;
	private static int SCROLL_RELATIVE = 0x8;

	// Fetch
	private static int FETCH_NEXT = 0x1;
	private static int FETCH_PRIOR = 0x2;
	private static int FETCH_LAST = 0x4;

	private static final int MAX_CURSOR_ID = 0x7fffffff;

	public static final int OPTION_READ_ONLY = 0x1;

	public static final int OPTION_FORWARD_ONLY = 0x2;

	public static final int OPTION_KEYSET = 0x4;

	public static final int OPTION_DYNAMIC = 0x8;

	public static final int OPTION_SCROLL_LOCKS = 0x10;

	public static final int OPTION_OPTIMISTIC = 0x20;

	public static final int OPTION_BATCH = 0x80;

	public static final int OPTION_ASYNC = 0x100;

	public static final int OPTION_NOCOUNT = 0x200;

	public static final int OPTION_CLOSE_ON_END = 0x400;

	public static final int CONCUR_READ_ONLY = 0x1;

	public static final int CONCUR_SCROLL_LOCKS = 0x2;

	public static final int CONCUR_OPTIMISTIC = 0x4;

	public static final int CONCUR_OPTIMISTIC_VALUES = 0x8;

	public static final int CONCUR_ALLOW_DIRECT = 0x10;

	public static final int FLAG_4096 = 0x1000;

	public static final int FLAG_8192 = 0x2000;

	public static final int FLAG_16384 = 0x4000;

	public static final int FLAG_32768 = 0x8000;

	public static final int FLAG_65536 = 0x10000;

	public static final int FLAG_131072 = 0x20000;

	public static final int FLAG_262144 = 0x40000;

	public static final int FLAG_524288 = 0x80000;

	public static final int FLAG_1048576 = 0x100000;

	private Connection3 connection = null;

	/**
	 * Assigned from nextCursorId and returned by open as the first output parameter.
	 */
	private int cursorId;
	/**
	 * Holds the statement text from params[1]; open, fetchRows, deallocate and fetchRange each
	 * parse it again.
	 */
	private String cursorName;
	/**
	 * Bits 0x20000 and 0x10000 decide the scroll output parameter written by open.
	 */
	private int scrollOptions;
	private int concurrencyOptions;
	private int fetchType;

	private long sessionId = 0;

	/**
	 * Key under which setCursorState stores the next row state; -1 until rows are read. After
	 * executeRange it equals the requested row number, from which update row numbers count.
	 */
	private int currentKey = -1;

	/**
	 * Row states keyed by row key, filled by sendRows and fetchRange and read by the update
	 * command; a key seen again replaces its entry.
	 */
	private Hashtable<Integer, OperationDescriptor> cursorStates = new Hashtable<Integer, OperationDescriptor>();

	public ServerCursor(Connection3 connection, Parameter[] params)
			throws DatabaseException {
		this.connection = connection;
		// At most five parameters are accepted: [1] statement text and optional [2] scroll, [3]
		// concurrency and [4] fetch type, where a null value counts as 0.
		if (params.length > 5) {
			throw new DatabaseException(16, "Parameters are invalid.");
		}
		try {
			this.sessionId = this.connection.getSessionId();
			this.cursorId = nextCursorId();
			this.cursorName = (String) params[1].value;
			if (params.length > 2) {
				this.scrollOptions = (params[2].value == null) ? 0 : 
						((Integer) params[2].value).intValue();
			}
			if (params.length > 3) {
				this.concurrencyOptions = (params[3].value == null) ? 0 : 
						((Integer) params[3].value).intValue();
			}
			if (params.length > 4) {
				this.fetchType = (params[4].value == null) ? 0 : 
						((Integer) params[4].value).intValue();
			}
			this.currentKey = -1;
		} catch (Exception e) {
			throw new DatabaseException(16, 
					 StringUtils2.describe(e));
		}
	}

	public void open() throws DatabaseException {
		try {
			// 1. parse query.
			Query query = Query.parse(this.cursorName,
					RemotingSession.parseOptions);
			TableReference table = query.getTableSource().getTable();
			// The catalog of the statement's source table selects the client connection that runs
			// it; an unknown catalog aborts before anything is sent.
			BaseConnection clientConnection = this.connection
					.getConnection(table.getCatalog());
			if (clientConnection == null) {
				throw new DatabaseException(0,
						ErrorFactory2.format("The database '{0}' doesn't exist.",
								new Object[] { table.getCatalog() }));
			}
			// 2. Run the query on the client connection.
			RowFetcher rows = executeQuery(this.connection,
					query, 2, clientConnection,
					null);
			// One buffer carries all steps; sendDatabaseInfo and sendColumnDescriptors each call
			// send with false before the final send with true.
			ResponseBuffer response = new ResponseBuffer();

			// 3. Send column format with the row status column
			this.sendRowStatus(this.connection, rows, response);
			// 4. Send Database Info
			this.sendDatabaseInfo(this.connection, table, response);

			// 5. Send Column Descriptors
			this.sendColumnDescriptors(this.connection, rows, response);

			PacketWriter.writeCount(response, this.sessionId, (short) 17, (short) 193,
					0L);
			PacketWriter.writeStatus(response, 0);

			// 6. Send Out Parameters: cursor, scrollopt, ccopt, rowcount
			DataType dataType = DataType.forLength((short) 4);
			PacketWriter.writeParameter(response, this.sessionId, (short) 0, null,
					(byte) 1, 0, (short) 0, dataType,
					Integer.valueOf(this.cursorId));
			// The scroll parameter is 2 when bit 0x20000 is set, else 1 when bit 0x10000 is set,
			// and omitted when neither is; e.g. scrollOptions 0x30000 writes 2.
			if ((this.scrollOptions & 0x20000) > 0) {
				PacketWriter.writeParameter(response, this.sessionId, (short) 2,
						null, (byte) 1, 0, (short) 0, dataType,
						Integer.valueOf(2));
			} else if ((this.scrollOptions & 0x10000) > 0) {
				PacketWriter.writeParameter(response, this.sessionId, (short) 2,
						null, (byte) 1, 0, (short) 0, dataType,
						Integer.valueOf(1));
			}
			// Concurrency is reported as 4 and the row count as Integer.MAX_VALUE whatever options
			// were stored.
			PacketWriter.writeParameter(response, this.sessionId, (short) 3, null,
					(byte) 1, 0, (short) 0, dataType,
					Integer.valueOf(4));
			PacketWriter.writeParameter(response, this.sessionId, (short) 4,
					null, (byte) 1, 0, (short) 0, dataType,
					Integer.valueOf(Integer.MAX_VALUE));

			PacketWriter.writeDone(response, this.sessionId, (short) 0,
					(short) 224, 0L);

			// send buffer
			this.send(this.connection, (short) 4,
					response, true);
		} catch (Exception e) {
			// Every failure, including a DatabaseException raised above, is rewrapped as code 0.
			throw new DatabaseException(0, StringUtils2.describe(
					e));
		}
	}

	public void close() throws DatabaseException {
		try {
			ResponseBuffer response = new ResponseBuffer();

			// Close only writes a zero status and a done record; cursorStates and currentKey are
			// left as they are.
			PacketWriter.writeStatus(response, 0);
			PacketWriter.writeDone(response, this.sessionId,
					(short) 0, (short) 224, 0L);
			// send buffer
			this.send(this.connection, (short) 4,
					response, true);
		} catch (Exception e) {
			throw new DatabaseException(0, StringUtils2.describe(
					e));
		}
	}

	public void deallocate(Parameter[] params) throws DatabaseException {
		// Defaults to STATE_OPEN, so a missing or non-Integer params[1] is treated as an
		// open-state request.
		int oper = ServerCursor.STATE_OPEN;
		try {
			oper = ((Integer) params[1].value).intValue();
		} catch (Exception ex) {
		}
		if (ServerCursor.STATE_OPEN == oper) {
			ResponseBuffer response = new ResponseBuffer();
			PacketWriter.writeStatus(response, 0);
			PacketWriter.writeDone(response, this.sessionId,
					(short) 129,
					(short) 224, 0L);
			try {
				// The statement is parsed only to check that it is a SELECT; the prepared records
				// are sent only in that case.
				Query query = Query.fromSql(this.cursorName);

				if (query.getStatement() instanceof SelectStatement) {
					this.send(this.connection, (short) 4,
							response, true);
				} else {
					throw new DatabaseException(0,
							"Not support TDS Exception");
				}
			} catch (Exception e) {
				throw new DatabaseException(0,
						StringUtils2.describe(e));
			}
		} else {
			throw new DatabaseException(16, 
					"Parameters are invalid.");
		}
	}

	public void fetchRows(Parameter[] params, boolean useCursorOptionWhenFetch)
			throws DatabaseException {
		try {
			// Null values for fetch mode, row position and row count all count as 0.
			int fetchMode = (params[1].value == null) ? 0 : 
				((Integer) params[1].value).intValue();
			int rowpos = (params[2].value == null) ? 0 : 
				((Integer) params[2].value).intValue();
			int nRows = (params[3].value == null) ? 0 : 
				((Integer) params[3].value).intValue();
			Query query = Query.parse(this.cursorName,
					RemotingSession.parseOptions);

			// (fetchMode & 0x10) is either 0 or 16, so this branch runs whenever bit 0x10 is set;
			// e.g. mode 0x12 gives 16 and fetches a range.
			if ((fetchMode & 0x10) > 1) {
				if (query.getStatement() instanceof SelectStatement) {
					executeRange(query, rowpos, nRows, useCursorOptionWhenFetch);
				} else {
					throw new DatabaseException(0,
							"Not support TDS Exception");
				}
			} else if ((fetchMode & 0x100) > 0) {
				// With bit 0x100 set and 0x10 clear, the row position and count are echoed back as
				// output parameters 0 and 1 and no rows are read.
				DataType dataType = DataType.forLength((short) 4);
				ResponseBuffer response = new ResponseBuffer();
				PacketWriter.writeCount(response, this.sessionId, (short) 17,
						(short) 193, 0L);
				PacketWriter.writeStatus(response, 0);
				PacketWriter.writeParameter(response, this.sessionId, (short) 0, null,
						(byte) 1, 0, (short) 0, dataType,
						Integer.valueOf(rowpos));
				PacketWriter.writeParameter(response, this.sessionId, (short) 1,
						null, (byte) 1, 0, (short) 0, dataType,
						Integer.valueOf(nRows));
				PacketWriter.writeDone(response, this.sessionId,
						(short) 0, (short) 224, 0L);
				this.send(this.connection, (short) 4,
						response, true);
			} else {
				throw new DatabaseException(0,
						"Not support TDS Exception");
			}
		} catch (Exception e) {
			throw new DatabaseException(0, StringUtils2.describe(
					e));
		}
	}

	public void applyCursorCommand(Parameter[] params)
			throws DatabaseException {
		try {
			ResponseBuffer response = new ResponseBuffer();
			// params:
			// [1] opcode, [2] rownum, [3] table, [4..] column values
			int opcode = ((Integer) params[1].value).intValue();
			int rownum = ((Integer) params[2].value).intValue();
			// parse table name and look up its connection
			String tableName = (String) params[3].value;
			// The table name is parsed to find its catalog, which selects the client connection
			// for the write.
			TableReference table = QualifiedNameUtils.parseName(tableName);
			BaseConnection clientConnection = this.connection
					.getConnection(table.getCatalog());

			if (clientConnection == null) {
				throw new DatabaseException(0,
						ErrorFactory2.format("The database '{0}' doesn't exist.",
								new Object[] { table.getCatalog() }));
			}

			// Insert needs at least one column value from params[4] onward; each parameter name
			// loses its first character to become a column bound to @cursor_value_i, with i the
			// parameter index.
			if (opcode == CURSOR_OP_INSERT) {
				if (params.length < 5) {
					throw new DatabaseException(0,
							"Invalid parameters of cursor operation insert.");
				}
				List<TypedParameter> paramList = new ArrayList<TypedParameter>();

				// build insert query from params
				StringBuffer sb = new StringBuffer();
				InsertQuery insertedQuery = new InsertQuery(null);
				CloneableList<ColumnAlias> listColumnRefContainer = new CloneableList<ColumnAlias>();
				for (int i = 4; i < params.length; i++) {
					String name = params[i].name.substring(1);
					Object value = params[i].value;
					paramList.add(new TypedParameter("cursor_value_" + i, value));

					NamedValue val = new NamedValue("@cursor_value_" + i);
					ColumnRef rf = new ColumnRef(name, val);
					listColumnRefContainer.add(rf);
				}

				insertedQuery.setColumns(listColumnRefContainer);
				insertedQuery.setTable(table);
				// The INSERT text is produced by the default SqlBuilder and parsed again into a
				// Query before it runs.
				Query q = Query.fromSql(SqlBuilder.getDefault().build(insertedQuery));

				int[] status = new int[1];
				// status[0] receives the update count, which the count record then reports.
				executeInsert(q, clientConnection, paramList, status);

				// send back number of rows inserted
				PacketWriter.writeCount(response, this.sessionId, (short) 17,
						(short) 195, status[0]);

			} else if (opcode == (CURSOR_OP_READ | CURSOR_OP_UPDATE)) {
				if (params.length < 5) {
					throw new DatabaseException(0,
							"Invalid parameters of cursor operation update.");
				}

				// fetch the row if it is not cached
				int fetchK = this.getCurrentKey() + rownum - 1;
				OperationDescriptor currentState = this.cursorStates.get(Integer.valueOf(fetchK));
				if (currentState == null) {
					// Queries a one-row window at offset fetchK - 1 and caches it under key
					// fetchK; as a side effect currentKey becomes fetchK.
					this.fetchRange(this.connection, fetchK, 1);
					currentState = this.cursorStates.get(Integer.valueOf(fetchK));
				}

				// build update query from params
				if (currentState != null) {

					List<TypedParameter> paramList = new ArrayList<TypedParameter>();

					StringBuffer sb = new StringBuffer();
					// Builds UPDATE table SET col=@cursor_value_i pairs separated by commas; the
					// WHERE clause is the cached state's description, and that state's parameters
					// are added after the column values.
					sb.append("UPDATE ").append(ForeignKeyParser.quoteName(table.getTableName())).append(" SET ");
					for (int i = 4; i < params.length; i++) {
						String name = params[i].name.substring(1);
						Object value = params[i].value;
						paramList.add(new TypedParameter("cursor_value_" + i, value));

						sb.append(ForeignKeyParser.quoteName(name));
						sb.append("=@cursor_value_").append(i);
						if (i < params.length - 1) {
							sb.append(",");
						}
					}

					sb.append(" WHERE ");
					sb.append(currentState.getDescription());
					paramList.addAll(currentState.getParameters());

					Query q = Query.fromSql(sb.toString());
					int[] status = new int[1];
					// executeInsert serves the update as well, since it runs any statement and
					// reports its update count.
					executeInsert(q, clientConnection, paramList, status);

					// send back number of rows updated
					PacketWriter.writeCount(response, this.sessionId,
							(short) 17, (short) 195, status[0]);

				} else {
					// Reached when no state exists for the key even after fetchRange, for example
					// when the key lies past the last row.
					throw new DatabaseException(0, "Invalid cursor state.");
				}
			} else {
				throw new DatabaseException(0, "Unsupported cursor command.");
			}
			// Both command kinds end with the same status and done records and a final send.
			PacketWriter.writeStatus(response, 0);
			PacketWriter.writeDone(response, this.sessionId,
					(short) 0, (short) 224, 0L);

			// send buffer
			this.send(this.connection, (short) 4,
					response, true);
		} catch (Exception e) {
			throw new DatabaseException(0, StringUtils2.describe(
					e));
		}
	}

	@Override
	public void prepareCursor(Connection3 connection, Query query, Object[] args)
			throws DatabaseException {

	}

	public int getCursorId() {
		return this.cursorId;
	}

	private void executeRange(Query query, int rowNum, int nRows, boolean firstCall) throws Exception {
		// Converts a 1-based row number to a 0-based offset, so rowNum 5 starts at offset 4; 0 or
		// a negative value is used unchanged.
		int startKey = (rowNum > 0) ? rowNum - 1 : rowNum;

		Query rangeQuery = Query.fromSql(this.buildRangeQuery((SelectStatement) query.getStatement(), nRows, startKey));

		// Send rows to client connection.
		TableReference table = query.getTableSource().getTable();
		BaseConnection clientConnection = this.connection
				.getConnection(table.getCatalog());
		if (clientConnection == null) {
			throw new DatabaseException(16,
					ErrorFactory2.format("The database '{0}' doesn't exist.",
							new Object[] {table.getCatalog()}));
		}
		RowFetcher rows = executeQuery(this.connection,
				rangeQuery, 0, clientConnection,
				null);
		ResponseBuffer response = new ResponseBuffer();

		// Row keys start at rowNum; e.g. rowNum 5 with three rows stores keys 5, 6 and 7.
		int rowCount = this.sendRows(this.connection, rows, response, rowNum, firstCall);
		setCurrentKey(rowNum); // the block's first row, which the row numbers of an update count from

		// send row count
		PacketWriter.writeCount(response, this.sessionId, (short) 17,
				(short) 193, rowCount);
		PacketWriter.writeStatus(response, 0);
		PacketWriter.writeDone(response, this.sessionId,
				(short) 0, (short) 224, 0L);
		// send buffer
		this.send(this.connection, (short) 4,
				response, true);
	}

	private void sendRowStatus(Connection3 connection, RowSet rs, ResponseBuffer rb) throws IOException, 
		DatabaseException {
		// current columns plus the row status column
		ColumnDescriptor[] columns = Arrays.copyOf(rs.getColumns(), 
			rs.getColumns().length + 1);
		// The copied array has an empty last slot, filled here by a ROWSTAT column whose type,
		// length, precision and scale come from DataType.ROW_STATUS_TYPE.
		ColumnDescriptor rowStatusColumn = new ColumnDescriptor();
		rowStatusColumn.name = "ROWSTAT";
		rowStatusColumn.type = DataType.ROW_STATUS_TYPE.typeCode;
		rowStatusColumn.length = DataType.ROW_STATUS_TYPE.length;
		rowStatusColumn.isKey = false;
		rowStatusColumn.precision = DataType.ROW_STATUS_TYPE.precision;
		rowStatusColumn.scale = DataType.ROW_STATUS_TYPE.scale;
		columns[columns.length - 1] = rowStatusColumn;

		sendColumnFormat(connection, rs.getTable(), columns,
				rb);
	}

	private int sendRows(Connection3 connection, RowSet rs, ResponseBuffer rb, int startKey, boolean firstCall) throws 
		IOException, DatabaseException {

		long sessionId = connection.getSessionId();
		ByteStream s = connection.getStream();

		int rowCount = 0;

		ColumnDescriptor[] columnsName = rs.getColumns();

		int maxCount = columnsName.length;

		// Only the first-call path is handled; otherwise the method fails before writing anything.
		if (!firstCall) {
			throw new DatabaseException(0, "Unsupported fetch command");
		}
		rb.writeByte(-127);
		rb.writeShort(65535);

		try {
			// For each row the key is set before the state is stored, so cursorStates maps
			// startKey + rowCount to that row's state.
			while (rs.next()) {
				rb.writeByte(-47);
				Object[] objs = new Object[maxCount];

				setCurrentKey(startKey + rowCount);
				setCursorState(this.createFetchState(rs, columnsName));

				for (int n = 0; n < maxCount; n++) {
					// get data from rowset
					Object val = rs.getValue(n);

					objs[n] = val;

					// these column types are written as a bare 65535 marker
					boolean bFlag = false;
					// Types 99, 35 and 34 get a bare 65535 int in place of their value; every
					// other column goes through writeValue with its own type, length, precision
					// and scale.
					if (columnTypes[n] == 99) {
						bFlag = true;
					}
					else if (columnTypes[n] == 35) {
						bFlag = true;
					}
					else if (columnTypes[n] == 34) {
						bFlag = true;
					}

					if (bFlag) {
						rb.writeInt(65535);
					} else {
						PacketWriter.writeValue(rb, sessionId, columnTypes[n], s, columnLengths[n], (short) columnPrecisions[n], (short) columnScales[n], val);
					}
				}
				// Each row ends with a ROWSTAT value of 1, matching the extra column appended in
				// sendRowStatus.
				PacketWriter.writeValue(rb, sessionId, DataType.ROW_STATUS_TYPE.typeCode,
						s, DataType.ROW_STATUS_TYPE.length, DataType.ROW_STATUS_TYPE.precision, DataType.ROW_STATUS_TYPE.scale, Integer.valueOf(1));
				rowCount++;
				// The buffer is handed to sendPart after every row rather than once at the end.
				sendPart(connection, (short) 4,
						rb, 0);
			}
			return rowCount;
		} catch (Exception e) {
			throw new DatabaseException(16, EncodingException.describe(e));
		}
	}

	private void sendDatabaseInfo(Connection3 connection,
			TableReference table, ResponseBuffer response) throws DatabaseException {
		// Catalog, schema and table name are written in that order.
		String[] dbInfo = new String[] { table.getCatalog(), table.getSchema(),
				table.getTableName() };

		PacketWriter.writeTableInfo(response, this.connection.getSessionId(), dbInfo);
		send(connection, (short) 4, response, false);
	}

	private void sendColumnDescriptors(Connection3 connection, RowSet rs, ResponseBuffer response) throws DatabaseException {

		try {
			// send column descriptions
			ColumnDescriptor[] columnsName = rs.getColumns();

			int maxCount = columnsName.length;

			byte fType;
			response.writeByte(-91);

			ResponseBuffer columnResponse = new ResponseBuffer();

			for (int n = 0; n < maxCount; n++) {

				// Columns flagged isKey get bit 0x08; column numbers start at 1.
				fType = (columnsName[n].isKey) ? (byte) 0x08: 0;

				PacketWriter.writeColumnInfo(columnResponse, (byte)(n + 1), (byte)1, fType);
			}

			// One more entry is written for position maxCount + 1, the slot of the ROWSTAT column
			// appended by sendRowStatus.
			PacketWriter.writeColumnInfo(columnResponse, (byte)(maxCount + 1), (byte)0, (byte)0x14);

			// Descriptors are built in a separate buffer so their total byte length can be written
			// as a short ahead of them.
			byte[] bytes = columnResponse.toByteArray();
			response.writeShort(bytes.length);
			response.write(bytes);

			send(connection, (short) 4, response, false);

		} catch (Exception e) {
			throw new DatabaseException(0, StringUtils2.describe(
					e));
		}
	}

	private String buildRangeQuery(SelectStatement selectQuery, int nRows, int startKey) throws DatabaseException {
		try {
			CloneableList fieldsList = selectQuery.getFields();
			CloneableList frm = selectQuery.getTables();
			SourceNode where = selectQuery.getWhere();
			CloneableList groupByObj = selectQuery.getGroupBy();
			SourceNode having = selectQuery.getHaving();
			CloneableList orderByObj = selectQuery.getOrderBy();
			CloneableList outs = selectQuery.getOutputs();
			boolean distinct = selectQuery.isDistinct();

			// The window is a row count and a start offset set on a copy of the SELECT that keeps
			// its fields, tables, filters, grouping, ordering, outputs, distinct flag and options;
			// the copy is rendered in the dialect from the current configuration.
			NamedValue top = new NamedValue(new SqlValue(ValueType.NUMBER, nRows + ""));
			NamedValue start = new NamedValue(new SqlValue(ValueType.NUMBER, startKey + ""));

			SelectStatement newSelectQuery = new SelectStatement(fieldsList, having, where, orderByObj, groupByObj,
					false, frm, outs, distinct, top, start, false, selectQuery.getOptions());

			return SqlBuilder.forDialect(Config.current.get(ConnectionProperty.Dialect)).build(
					newSelectQuery);
		} catch (Exception e) {
			throw new DatabaseException(0, StringUtils2.describe(
					e));
		}
	}

	private void fetchRange(Connection3 connection, int rowNum, int nRows) throws DatabaseException {
		Query query; try { query = Query.parse(this.cursorName,
				RemotingSession.parseOptions); } catch (Exception e) { throw new DatabaseException(0, StringUtils2.describe(e)); }
		// Only SELECT statements can be fetched by range.
		if (query.getStatement() instanceof SelectStatement) {
			try {
				Query rangeQuery = Query.parse(this.buildRangeQuery((SelectStatement) query.getStatement(), nRows, rowNum - 1),
						RemotingSession.parseOptions);

				// cache the fetched rows by key
				TableReference table = query.getTableSource().getTable();
				BaseConnection clientConnection = connection
						.getConnection(table.getCatalog());
				if (clientConnection == null) {
					throw new DatabaseException(
							0,
							ErrorFactory2.format(
									"The database '{0}' doesn't exist.",
									new Object[] { table.getCatalog() }));
				}
				RowFetcher rows = executeQuery(this.connection,
						rangeQuery, 0, clientConnection,
						null);

				// Each fetched row gets key rowNum + k, replacing any state already stored under
				// that key.
				int k = 0;
				ColumnDescriptor[] columnsName = rows.getColumns();
				while ( rows.next() ) {
					setCurrentKey(rowNum + k);
					setCursorState(this.createFetchState(rows, columnsName));
					k++;
				}
			} catch (Exception e) {
				throw new DatabaseException(0, StringUtils2.describe(e));
			}
		} else {
			throw new DatabaseException(0, "Not support TDS Exception");
		}
	}

	private static int nextCursorId() {
		cursorIdCounter++;
		// Ids run 1 through 0xFFFFFE, then 0 is returned once when the counter reaches 0xFFFFFF,
		// and the sequence starts again at 1.
		if (cursorIdCounter == 0xFFFFFF) {
			cursorIdCounter = 0;
		}
		return cursorIdCounter;
	}

	private void executeInsert(Query query, BaseConnection clientConnection,
			List<TypedParameter> parameters, int[] status)
			throws DatabaseException {
		try {
			DataQuery st = prepareStatement(clientConnection,
					1, query.getSql());
			// The timeout is set to 0 before running; the update count is copied only when a
			// non-empty status array is given.
			st.setQueryTimeout(0);
			ResultCursor cursor = st.execute(parameters);
			if (status != null && status.length > 0) {
				status[0] = cursor.getUpdateCount();
			}
		} catch (Exception e) {
			// Failures are rewrapped as code 15.
			throw new DatabaseException(15, EncodingException.describe(e));
		}
	}

	private void setCursorState(OperationDescriptor state) {
		// Stores the state under currentKey, so callers must set the key first; an existing entry
		// for that key is replaced.
		if (this.cursorStates.containsKey(currentKey)) {
			this.cursorStates.remove(Integer.valueOf(currentKey));
		}
		this.cursorStates.put(currentKey, state);
	}

	private OperationDescriptor getCurrentState() {
		// Returns null when no state is stored under currentKey.
		if (this.cursorStates.containsKey(currentKey)) {
			return this.cursorStates.get(currentKey);
		}
		return null;
	}

	private int getCurrentKey() {
		return this.currentKey;
	}

	private void setCurrentKey(int key) {
		this.currentKey = key;
	}

	private OperationDescriptor createFetchState(RowSet rs, ColumnDescriptor[] columns) throws DatabaseException {
		return new FetchCursorState(rs, columns);
	}
}
