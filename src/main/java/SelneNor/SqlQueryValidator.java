/*
 * Visitor that collects table references from a query's FROM lists and checks that each qualified
 * column reference names one of them. visit(ResultSink3) gathers the tables of a select, or of
 * both sides of a union in left-then-right order, into the shared aliases list. visit(SourceNode)
 * walks comparison, logical and boolean-test nodes down to column references. ensureAliasExists
 * then checks those references case-insensitively against alias and table names. Sources must be
 * visited before conditions, since the list only grows.
 */
package SelneNor;

class SqlQueryValidator implements SqlVisitor {
	private static final String CHECKER_NAME = "SqlQueryChecker";

	/**
	 * Grows through visit(ResultSink3) and is never cleared, so one validator accumulates tables
	 * across every select it visits.
	 */
	private CloneableList<TableReference> aliases;
	
	protected SqlQueryValidator() {
		aliases = new CloneableList<TableReference>();
	}

	@Override
	public void visit(TableReference joinAliases) throws QbException3 {
		TableReference temp = joinAliases;
		// Walks the join chain, visiting each joined table in turn.
		while (temp != null && temp.hasFunction()) {
			ColumnFilter join = temp.getFunction();
			visit(join.getTable());
			temp = join.getNext();
		}
	}

	@Override
	public void visit(ResultSink3 source) throws QbException3 {
		if (source instanceof SelectStatement) {
			CloneableList<TableReference> from = ((SelectStatement)source).getFromTables();
			for (TableReference ta : from) {
				try {
					TableListUtil.addTable(aliases, ta);
				} catch (Exception ex) {
					throw new QbException3(CHECKER_NAME, StringUtils2.errorMessage(ex));
				}
			}
		} 
		else if (source instanceof UnionStatement) {
			try {
				((UnionStatement)source).getLeft().accept(this);
				((UnionStatement)source).getRight().accept(this);
			} catch (Exception ex) {
				throw new QbException3(CHECKER_NAME, StringUtils2.errorMessage(ex));
			}
		}
	}

	@Override
	public void visit(ColumnAlias alias) throws QbException3 {
		ensureAliasExists(alias, aliases);
	}

	@Override
	public void visit(SourceNode source) throws QbException3 {
		if (source instanceof BaseTask) {
			BaseTask basic = (BaseTask)source;
			if (basic.getLeft() instanceof ColumnAlias) {
				ColumnAlias alias = (ColumnAlias)basic.getLeft();
				visit(alias);
			}
			if (basic.getRight() instanceof ColumnAlias) {
				ColumnAlias alias = (ColumnAlias)((BaseTask)source).getRight();
				visit(alias);
			}
		} else if (source instanceof LogicalExpression2) {
			LogicalExpression2 condition = (LogicalExpression2)source;
			if (condition.getLeft() instanceof SourceNode) {
				SourceNode left = condition.getLeft();
				visit(left);
			}
			if (condition.getRight() instanceof SourceNode) {
				SourceNode right = condition.getRight();
				visit(right);
			}
		} else if (source instanceof BooleanTest) {
			BooleanTest test = (BooleanTest)source;
			SourceNode left = (SourceNode)test.getOperand();
			visit(left);
		} else if (source instanceof CastExpression) {
			CastExpression cast = (CastExpression)source;
		} else if (source instanceof ConfiguredTask) {
			ConfiguredTask formula = (ConfiguredTask)source;
		}
	}
	
	private static void ensureAliasExists(ColumnAlias alias, CloneableList<TableReference> headers) throws QbException3 {
		boolean valid = true;
		String name = null;
		// A column without a qualifier is accepted; only a qualifier has to match something.
		if (alias.getQualifier() != null) {
			valid = false;
			name = alias.getQualifier();
			for (TableReference qt : headers) {
				if (StringUtils2.equalsIgnoreCase(name, qt.getAliasName())
						|| StringUtils2.equalsIgnoreCase(name, qt.getTableName())) {
					valid = true;
					break;
				}
			}
		}
		// With at most one table, any qualifier passes. For example, FROM orders with x.id is
		// accepted, while FROM orders o, lines l with x.id fails.
		if (headers.size() <= 1) {
			valid = true;
		}
		if (!valid) {
			throw ErrorFactory2.create(CHECKER_NAME, "No table found with the alias '{0}'.", new Object[]{name});
		}
	}

}
