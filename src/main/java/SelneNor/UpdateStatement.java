package SelneNor;

/**
 * Represents an UPDATE SQL statement. In the case of an UPDATE FROM SELECT
 * statement, the fromSelect field holds the select that provides the input
 * columns for the update statement. In the case of a normal UPDATE statement,
 * the columns field hold both the input and output columns and the where field
 * specifies which rows to update.
 */
public class UpdateStatement extends ResultSink3 {
	private PagedRequestBase fromSelect;
	private CloneableList<ColumnAlias> columns;
	private SourceNode whereClause;

	public UpdateStatement(SinkOptions context) {
		super(context);
	}

	public UpdateStatement(ForeignKeyString commandText, SinkOptions context) throws Exception {
		super(context);

		// The first token is consumed as UPDATE without checking its text.
		commandText.nextToken(); // Consume UPDATE
		parseTable(commandText);

		// SET is optional, so "UPDATE t SET (a) = SELECT ..." and "UPDATE t (a) SELECT ..." parse
		// alike.
		Token next = commandText.peekToken();
		if (next.equals("SET")) {
			commandText.nextToken();
			next = commandText.peekToken();
		}

		// A parenthesised column list selects the UPDATE-SELECT form. Any other token starts name
		// = expression assignments.
		if (next.equals("(")) {
			commandText.nextToken(); // Consume open paren
			this.columns = ForeignKeyParser.parseColumnList(commandText, this);
			commandText.expect(Token.CLOSE_PAREN.text);

			// Optionally consume equals sign
			if (commandText.peekToken().equals("="))
				commandText.nextToken();

			// Columns pair with select columns by position, e.g. (a, b) needs a two-column select.
			// '*' is rejected on either side because it can't be paired by position.
			if (ForeignKeyParser.isSelect(commandText)) {
				this.fromSelect = ForeignKeyParser.parseSelect(commandText, context);

				// This is an update from select query. Validate column counts.
				if (this.fromSelect.getColumns().size() != this.columns.size())
					throw commandText.error(ErrorFactory2.localize("SQL column count does not match."));

				for (int index = 0; index < this.columns.size(); index++) {
					if (this.columns.get(index).getName().equals("*")
							|| this.fromSelect.getColumns().get(index).getName().equals("*"))
						throw ErrorFactory2.createException("QueryException",
									"Column name '*' cannot be used for UPDATE-SELECT query.",
									new Object[] {});
				}
			}
		} else {
			this.parseAssignments(commandText);
			this.whereClause = ForeignKeyParser.parseWhere(commandText, this);

			// Parse the end of the statement
			ForeignKeyParser.parseEnd(this, commandText);
		}
	}

	@Override
	public void accept(SqlVisitor visitor) throws Exception {
	}

	@Override
	public CloneableList<ColumnAlias> getColumns() {
		// Falls back to the base columns while none were parsed or set, e.g. on a clone of an
		// empty statement.
		if (this.columns != null)
			return this.columns;
		return super.getColumns();
	}

	@Override
	public void setColumns(CloneableList<ColumnAlias> list) {
		this.columns = list;
	}

	@Override
	public SourceNode getWhere() {
		return this.whereClause;
	}

	@Override
	public void setWhere(SourceNode newWhere) {
		this.whereClause = newWhere;
	}

	@Override
	public void addWhere(SourceNode anotherWhere) {
		if (this.whereClause == null)
			this.whereClause = anotherWhere;
		else
			this.whereClause = new LogicalExpression2(this.whereClause, ConditionOperator.And, anotherWhere);
	}

	public PagedRequestBase getSelect() {
		return this.fromSelect;
	}

	@Override
	public Object clone() {
		// Starts from a null context; copyFrom deep-clones select, columns and where clause.
		UpdateStatement stmt = new UpdateStatement(null);
		stmt.copyFrom(this);
		return stmt;
	}

	@Override
	protected void copyFrom(ResultSink3 read) {
		super.copyFrom(read);

		UpdateStatement update = (UpdateStatement) read;
		this.fromSelect = (update.fromSelect == null) ? null : (PagedRequestBase) update.fromSelect.clone();
		this.columns = (update.columns == null) ? null : (CloneableList<ColumnAlias>) update.columns.clone();
		this.whereClause = (update.whereClause == null) ? null : (SourceNode) update.whereClause.clone();
	}

	/**
	 * Parses the optionally qualified table name.
	 */
	private void parseTable(ForeignKeyString commandText) throws Exception {
		String[] tableParts = ForeignKeyParser.parseTableName(commandText);

		if (StringUtils2.isNullOrEmpty(tableParts[2]))
			throw commandText.error(ErrorFactory2.localize("Expected table name but statement ended prematurely."));

		this.tableName = tableParts[2];
		this.table = new TableReference(tableParts[0], tableParts[1], this.tableName, this.tableName);
	}

	/**
	 * Reads name = expression pairs until the next token is not a comma. "a = 1, b = 2 WHERE x"
	 * gives two ColumnRefs and leaves WHERE for parseWhere.
	 */
	private void parseAssignments(ForeignKeyString commandText) throws Exception {
		this.columns = new CloneableList<ColumnAlias>();

		while (true) {
			// assignment -> identifier = expression
			String colname = commandText.nextToken().text;
			commandText.expect("=");

			AbstractCopyableDigest expr = ForeignKeyParser.parseExpression(commandText, this);
			ColumnRef column = new ColumnRef(colname, expr);
			this.columns.add(column);

			// Handle additional assignments
			if (commandText.peekToken().equals(","))
				commandText.nextToken();
			else
				break;
		}
	}

	/** The statement as SQL. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("UPDATE ").append(this.table);
		// The UPDATE-SELECT form writes the column list and the select, with no WHERE.
		if (this.fromSelect != null) {
			sb.append(" (");
			for (int i = 0; i < this.columns.size(); i++)
				sb.append(i > 0 ? ", " : "").append(this.columns.get(i));
			return sb.append(") = ").append(this.fromSelect).toString();
		}
		sb.append(" SET ");
		for (int i = 0; i < this.columns.size(); i++) {
			ColumnAlias column = this.columns.get(i);
			// Names are written through quoteName; sources are written as they stand.
			sb.append(i > 0 ? ", " : "").append(ForeignKeyParser.quoteName(column.getName())).append(" = ").append(column.getSource());
		}
		if (this.whereClause != null)
			sb.append(" WHERE ").append(this.whereClause);
		return sb.toString();
	}
}
