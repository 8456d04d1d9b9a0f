/*
 * Parses a DELETE FROM statement and holds its target table plus either a WHERE EXISTS subquery or
 * a plain where expression. toString writes the statement back as SQL, and clone makes a deep
 * copy.
 */
package SelneNor;

public class DeleteStatement extends ResultSink3 {
	private PagedRequestBase selectQuery;
	private SourceNode whereClause;

	@Override
	public void accept(SqlVisitor visitor) throws Exception {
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
		// Each extra condition is ANDed onto the existing one, so adding a then b gives And(a, b).
		if (this.whereClause == null)
			this.whereClause = anotherWhere;
		else
			this.whereClause = new LogicalExpression2(this.whereClause, ConditionOperator.And, anotherWhere);
	}

	public DeleteStatement(SinkOptions context) {
		super(context);
	}

	public DeleteStatement(ForeignKeyString commandText, SinkOptions context) throws Exception {
		super(context);

		commandText.consume("DELETE");
		parseFrom(commandText);

		// The position is saved so the lookahead below can be undone.
		int nPosition = commandText.getPosition();

		// Both tokens must match for the EXISTS branch; otherwise the stream is rewound to the
		// saved position and parseWhere sees the tokens again, as in "DELETE FROM t WHERE x = 1".
		// Only that branch parses the statement end.
		if (commandText.nextToken().equals("WHERE") && commandText.nextToken().equals("EXISTS"))
			this.selectQuery = ForeignKeyParser.parseSelect(commandText, context);
		else {
			commandText.setPosition(nPosition);
			this.whereClause = ForeignKeyParser.parseWhere(commandText, this);

			// Parse the end of the statement
			ForeignKeyParser.parseEnd(this, commandText);
		}
	}

	@Override
	public Object clone() {
		// A null context is passed because copyFrom then fills every field from the source.
		DeleteStatement stmt = new DeleteStatement(null);
		stmt.copyFrom(this);
		return stmt;
	}

	@Override
	protected void copyFrom(ResultSink3 read) {
		super.copyFrom(read);

		DeleteStatement delete = (DeleteStatement) read;
		// The subquery and where tree are cloned, so edits to a copy never reach the original.
		this.selectQuery = (delete.selectQuery == null) ? null : (PagedRequestBase) delete.selectQuery.clone();
		this.whereClause = (delete.whereClause == null) ? null : (SourceNode) delete.whereClause.clone();
	}

	private void parseFrom(ForeignKeyString commandText) throws Exception {
		commandText.expect("FROM");

		String[] tableParts = ForeignKeyParser.parseTableName(commandText);

		// Element 2 of the parsed parts holds the table name, and elements 0 and 1 become the
		// qualifiers of the TableReference.
		if (StringUtils2.isNullOrEmpty(tableParts[2]))
			throw commandText.error(ErrorFactory2.localize("Expected table name but statement ended prematurely."));

		this.tableName = tableParts[2];
		this.table = new TableReference(tableParts[0], tableParts[1], this.tableName, this.tableName);
	}

	public PagedRequestBase getSelect() {
		return this.selectQuery;
	}

	/** The statement as SQL. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("DELETE FROM ").append(this.table);
		if (this.selectQuery != null)
			sb.append(" WHERE EXISTS (").append(this.selectQuery).append(')');
		else if (this.whereClause != null)
			sb.append(" WHERE ").append(this.whereClause);
		return sb.toString();
	}
}
