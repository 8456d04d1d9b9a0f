/*
 * Resolves the columns of one SELECT statement against its FROM tables and records each in a
 * column index keyed by table.column. collectRequests runs the clauses in a fixed order, building
 * each into an expression tree with buildExpression. expandClause swaps select-list positions and
 * aliases for the items they name and collects the column keys, which resolveColumn binds to a
 * table and registers. writeSelf merges this index into a parent resolver's index, checks where *
 * may appear, and hands the by-table grouping to the query context.
 */
package SelneNor;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class SelectResolver extends SyncNode<ConnectionOwner> {

	/**
	 * Query provider handed to every sub-query node that buildExpression creates.
	 */
	private QueryProvider scope;
	/**
	 * Set by resolveGroupAndOrder when an ORDER BY key sits inside a function; while set, the
	 * GROUP BY node gets no ORDER BY list and the ORDER BY against GROUP BY check is skipped, and
	 * writeSelf passes it to mergeInto.
	 */
	boolean hasAggregate = false;
	/**
	 * Filled during collectRequests, emptied by clearChildren, and read by a nested resolver as
	 * its parent's index in writeSelf.
	 */
	private ColumnIndex columnIndex = new ColumnIndex();
	/**
	 * FROM tables of this statement, stored before any clause is built so outerValue and
	 * outerReferences can tell this statement's tables from a sub-query's; resolveJoinChain
	 * appends joined tables to this same list.
	 */
	private ArrayList<TableReference> sources;
	private List<TypedParameter> outerValues;

	SelectResolver(ConnectionOwner connOwner, QueryProvider qProvider, ResultSink3 stmt,
		SyncNode<ConnectionOwner> prev) {
		super(connOwner, stmt, prev);
		syncChildren();
		scope = qProvider;
	}

	/**
	 * One table's keys as grouped by groupByTable; the list itself is the column list, and the
	 * position stays -1 until a caller sets it.
	 */
	public class ColumnList extends ArrayList<Key> implements ColumnGroup {

		private int position = -1;

		@Override
		public int getPosition() {
			return position;
		}

		@Override
		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public List<Key> getColumns() {
			return this;
		}

		@Override
		public void addColumn(Key key) {
			add(key);
		}
	}

	/**
	 * Maps table.column, compared by NameComparator, to the keys registered under that name; the
	 * counter numbers keys that arrive without a position, and the by-table grouping is cached
	 * once built.
	 */
	public class ColumnIndex extends TreeMap<String, ColumnIndex.ColumnEntry> {
		private TreeMap<String, ColumnGroup> groupedTables;
		private int counter;

		public class ColumnEntry {
			private ArrayList<Key> columns = new ArrayList<Key>();

			/**
			 * Copies the key with the nesting level and this entry, and gives the copy the
			 * position; when the key has a parent node, the copy replaces it among the parent's
			 * children, so the expression tree and the index hold the same copy.
			 */
			public void add(int linkedTable, int refPos, Key column) throws Exception {
				Assert.check(column != null);
				Column linkedColumn = column.getParent();
				Key clonedColumn = column.copy(linkedTable, this);

				if (linkedColumn != null) {
					clonedColumn.setPosition(refPos);
					linkedColumn.replaceChild(column, clonedColumn);
				} else {
					clonedColumn.setPosition(refPos);
				}
				columns.add(clonedColumn);
			}

			/**
			 * True when more than one key of this name lies outside a condition: a name used twice
			 * in the select list is ambiguous, while one select-list use plus WHERE uses is not.
			 */
			public boolean isAmbiguous() {
				int tCount = 0;

				for (Key c : columns) {
					if (!c.isInCondition()) {
						tCount++;
					}
				}
				return tCount > 1;
			}

			public ArrayList<Key> getColumns() {
				return columns;
			}
		};

		public ColumnIndex() {
			super(new NameComparator());
			groupedTables = null;
			counter = -1;
		}

		// Columns outside the select list go last; columns without a position get increasing ones.
		private int nextPosition(int column, Toggleable parentNode) {
			// The Key itself is passed as parentNode, so a key in a condition, GROUP BY or ORDER
			// BY gets Integer.MAX_VALUE whatever position was asked for.
			if (parentNode != null && (parentNode.isInCondition() || parentNode.isInGroupBy() || parentNode.isInOrderBy())) {
				return Integer.MAX_VALUE;
			}
			if (column >= 0) {
				return column;
			}
			// counter starts at -1, so the automatic positions run 9999, 19999, 29999; the gaps
			// leave room for the columns a * turns into, which resolveStarColumns numbers upward
			// from the star's position.
			counter += 10000;
			return counter;
		}

		private String qualifiedKey(String dfName, String owner) {
			return owner + "." + dfName;
		}

		/**
		 * Finds or creates the entry for the key's table.column, then stores a copy of the key at
		 * the position nextPosition picks.
		 */
		public void addColumn(int linkedTableId, int column, Key reference) throws Exception {
			String qualifiedKey = qualifiedKey(reference.getColumnName(), reference.getTableName());
			ColumnEntry entry;
			if (containsKey(qualifiedKey)) {
				entry = get(qualifiedKey);
			} else {
				entry = new ColumnEntry();
				put(qualifiedKey, entry);
			}
			column = nextPosition(column, reference);
			entry.add(linkedTableId, column, reference);
		}

		/**
		 * The entry is found through the key, not the map, and Assert.verify fails if the key has
		 * none; the map entry is dropped once its last key is gone.
		 */
		public void removeColumn(Key reference) {
			ColumnIndex.ColumnEntry entry = reference.getEntry();
			String qualifiedKey = qualifiedKey(reference.getColumnName(), reference.getTableName());
			Assert.verify(entry != null, "Associated node is not assigned");
			entry.getColumns().remove(reference);
			if (entry.getColumns().size() == 0) {
				remove(qualifiedKey);
			}
		}

		/**
		 * Groups every registered key by its table's display name, in map order; the first result
		 * is cached and later calls return it without rebuilding.
		 */
		public TreeMap<String, ColumnGroup> groupByTable() throws Exception

		{
			if (groupedTables != null) {
				return groupedTables;
			}
			TreeMap<String, ColumnGroup> columnsByTable = new TreeMap<String, ColumnGroup>(new NameComparator());

			for (ColumnEntry entry : values()) {
				for (Key column : entry.getColumns()) {
					ColumnGroup sublist;
					ColumnGroup referencingColumns;
					TableReference owner;

					owner = column.getTable();
					referencingColumns = columnsByTable.get(owner.getDisplayName());
					if (referencingColumns != null) {
						sublist = referencingColumns;
					} else {
						sublist = new ColumnList();
						columnsByTable.put(owner.getDisplayName(), sublist);
					}
					sublist.addColumn(column);
				}
			}
			groupedTables = columnsByTable;
			return columnsByTable;
		}

		public List<Key> allColumns() {
			List<Key> columns = new ArrayList<Key>();

			for (ColumnEntry entry : values()) {
				for (Key column : entry.getColumns()) {
					columns.add(column);
				}
			}
			return columns;
		}
	};

	/**
	 * The key's table must already be set; it is registered at the current depth with no position,
	 * so nextPosition picks one.
	 */
	private void registerColumn(Key column) throws Exception {
		Assert.check(column.getTable() != null);
		columnIndex.addColumn(getDepth(), -1, column);
	}

	/**
	 * A qualified key must name one of linkedTables unless it is computed; an unqualified key
	 * takes the only table, and with several tables it is an error unless the key is marked
	 * unambiguous or is *.
	 */
	protected void resolveColumn(Key column, ArrayList<TableReference> linkedTables) throws Exception {
		Assert.check(column != null);
		Assert.check(column.isComputed() || !StringUtil2.isEmpty(column.getName()));
		if (column.getTable() != null && !column.isComputed() && !hasTable(linkedTables, column.getTable()))
			throwUnknownTable(column.getTableName(), null);
		if (column.getTable() == null) {
			String columnName = column.getName();
			ArrayList<TableReference> compatible = linkedTables;

			if (compatible.size() == 0) {
				throwUnknownColumn(column, null);
			}
			// With FROM a, b an unqualified * is registered twice, once for a and once for b,
			// while an unqualified name such as id is reported as specified multiple times.
			if (compatible.size() > 1 && !column.isUnambiguous()) {
				if (columnName.equalsIgnoreCase("*")) {
					for (TableReference table : compatible) {
						Key newColumn = column.copy(column.getLevel(), column.getEntry());
						newColumn.setTable(table);
						registerColumn(newColumn);
					}
					return;
				}
				throwDuplicateColumn(columnName, null);
			} else {
				// One table, or several with an unambiguous key: the key takes the first table in
				// the list.
				column.setTable(compatible.get(0));
			}
		}
		registerColumn(column);
	}

	/**
	 * Aggregates and DISTINCT get their own node types, a server-side function becomes a plain
	 * select item of its single table, a call without arguments is evaluated at once, and other
	 * functions become function nodes; a non-function item builds its source expression or becomes
	 * a column reference.
	 */
	private Toggleable buildFunction(ColumnAlias clause, Column parentNode, boolean filter)
		throws Exception {
		Toggleable entry = null;

		if (clause instanceof ChainedColumn) {
			ChainedColumn fClause = (ChainedColumn) clause;
			String fName;

			fName = fClause.getName();
			if (fName != null) {
				fName = fName.toUpperCase();
			}

			boolean isCompatible = false;
			if (StringUtil2.areEqual(fName, "AVG")
				|| StringUtil2.areEqual(fName, "COUNT") || StringUtil2.areEqual(fName, "MIN")
				|| StringUtil2.areEqual(fName, "MAX") || StringUtil2.areEqual(fName, "SUM")) {
				entry = new AggregateExpression(fClause, parentNode);
			} else if (StringUtil2.areEqual(fName, "DISTINCT")) {
				entry = new DistinctExpression(fClause, parentNode);
			} else {
				FunctionDefinition functionInfo;

				// Every name that is not an aggregate or DISTINCT must be known to the registry,
				// or Assert.check fails.
				functionInfo = getFunctionRegistry().lookupFunction(fName);
				Assert.check(functionInfo != null);
				if (functionInfo != null && functionInfo.isServerSide()) {
					HashMap<String, TableReference> sources = new HashMap<String, TableReference>();
					TableReference table = null;

					for (AbstractCopyableDigest digest : fClause.getMembers()) {
						Column column;

						column = buildExpression(digest, fClause.getAlias(), null, null, filter);
						collectAliases(column, sources);
					}
					// Source names are collected upper-cased, so f(t.a, T.b) counts as one table
					// and passes, while f(t.a, u.b) fails; with no qualified column the item gets
					// a null table.
					if (sources.size() > 1) {
						throw new Exception(
							"Statement clause with server-side function is not supported: "
								+ SqlBuilder.getInstance().format(fClause));
					}
					for (TableReference t : sources.values()) {
						table = t;
						break;
					}
					return new SimpleSelectItem(fClause, parentNode, table);
				}
				// a function without arguments has one value for the statement (as RAND() and SYSUTCDATETIME() in T-SQL)
				if (fClause.getMembers().isEmpty()) {
					// The call is made here, once, with an empty argument array, and its result
					// becomes a typed constant named by the alias.
					FunctionInvoker invoker = new FunctionInvoker(functionInfo);
					int type = invoker.resolveType(null);
					TypedCursor value = new TypedCursor(new NamedValue(null, new SqlValue(type, invoker.invoke(new Object[0]), null)), parentNode, fClause.getAlias());
					value.bind(-1, new ColumnInfo(fName, fClause.getAlias(), type, DbUtilities.typeName(type)));
					return value;
				}
				// a function of the select list is computed by the engine too
				if (parentNode == null
					|| (parentNode.isInFunction() || parentNode.isInCondition() || parentNode.isInGroupBy() || parentNode.isInOrderBy())) {
					entry
						= new FunctionExpression(fClause, fName, parentNode, functionInfo);
				} else {
					isCompatible = true;
					entry = new KeyValue(fName, parentNode);
				}
			}

			// Arguments of a plain select-list function are built without a parent.
			for (AbstractCopyableDigest digest : fClause.getMembers()) {
				entry.addChild(null,
					buildExpression(digest, fClause.getAlias(), (isCompatible) ? null : entry, null, filter));
			}

			return entry;
		}

		AbstractCopyableDigest digest = clause.getSource();
		if (digest != null) {
			return buildExpression(digest, clause.getAlias(), parentNode, null, filter);
		}
		if (clause instanceof ColumnRef) {
			// A column of an enclosing query's table becomes the constant value it has in the
			// current outer row; any other column reference stays a column node.
			NamedValue outer = outerValue(clause);
			if (outer != null)
				return new TypedCursor(outer, parentNode, clause.getAlias());
			return new ColumnReference(clause, parentNode, clause.getTable());
		}

		throw new Exception("Not supported clause: " + clause.getLabel());
	}

	/**
	 * Visits children before the node itself and records each key's table under its upper-cased
	 * source name, leaving out the default source; a repeated name keeps the last table.
	 */
	private void collectAliases(Column column, HashMap<String, TableReference> owners)
		throws Exception {
		if (column.getChildren() != null) {
			for (Toggleable subColumn : column.getChildren()) {
				collectAliases(subColumn, owners);
			}
		}
		if (column instanceof Key) {
			Key key = (Key) column;
			TableReference owner = key.getTable();
			if (owner != null) {
				String alias = owner.getSourceName();
				if (alias != null && !alias.equalsIgnoreCase(ReservedNames.DEFAULT_SOURCE)) {
					owners.put(alias.toUpperCase(), owner);
				}
			}
		}
	}

	/**
	 * AND/OR nodes and comparisons get both sides built beneath them, a negation gets its operand,
	 * and EXISTS is rewritten as a count comparison; any other clause kind is an error.
	 */
	private Toggleable buildCondition(SourceNode clause, Column parent, ColumnFilter filter, boolean isJoinCondition)
		throws Exception {
		if (clause instanceof LogicalExpression2) {
			LogicalExpression node = new LogicalExpression((LogicalExpression2) clause, parent,
				filter, isJoinCondition);
			node.setLeft(buildExpression(((LogicalExpression2) clause).getLeft(), null, node, null, isJoinCondition));
			node.setRight(buildExpression(((LogicalExpression2) clause).getRight(), null, node, null, isJoinCondition));

			return node;
		}
		if (clause instanceof BaseTask) {
			ComparisonCondition node = new ComparisonCondition((BaseTask) clause, parent, filter, isJoinCondition);
			AbstractCopyableDigest left, right;
			Toggleable lExpr, rExpr;

			left = ((BaseTask) clause).getLeft();
			right = ((BaseTask) clause).getRight();
			// A comparison missing one side gets the constant true there; with both missing, both
			// stay null and buildExpression turns each into NULL.
			if (left == null && right != null) {
				left = new NamedValue(ValueType.BOOLEAN, "true");
			}
			if (right == null && left != null) {
				right = new NamedValue(ValueType.BOOLEAN, "true");
			}
			lExpr = buildExpression(left, null, node, null, isJoinCondition);
			rExpr = buildExpression(right, null, node, null, isJoinCondition);
			node.setLeft(lExpr);
			node.setRight(rExpr);

			return node;
		}
		if (clause instanceof BooleanTest) {
			NotCondition node = new NotCondition((BooleanTest) clause, parent, filter, isJoinCondition);

			node.addChild(null, buildExpression(((BooleanTest) clause).getOperand(), null, node, filter, isJoinCondition));
			return node;
		}
		if (clause instanceof ConditionList) {
		}
		if (clause instanceof PredicateCriteria && ((PredicateCriteria) clause).getQuery() instanceof SelectStatement) {
			// EXISTS (SELECT ... ) is (SELECT COUNT(*) ...) > 0
			SelectStatement count = (SelectStatement) ((PredicateCriteria) clause).getQuery().clone();
			CloneableList<AbstractCopyableDigest> star = new CloneableList<AbstractCopyableDigest>();
			star.add(new ColumnRef("*"));
			CloneableList<ColumnAlias> items = new CloneableList<ColumnAlias>();
			items.add(new ChainedColumn("COUNT", star));
			count.setSelectItems(items);
			// For EXISTS (SELECT x FROM t WHERE p) the clone becomes SELECT COUNT(*) FROM t WHERE
			// p, and the condition built is that sub-query > 0.
			return buildCondition(new BaseTask(new ValueWrapper(count), CompareOperator.BIGGER, new NamedValue(ValueType.NUMBER, "0")),
				parent, filter, isJoinCondition);
		}
		throw new Exception("Expression is not supported by condition clause: " + clause.toString());
	}

	/**
	 * Dispatches on the clause kind; alias names the result, and parentCol is the node the result
	 * will sit under, null at the top of a clause.
	 */
	private Toggleable buildExpression(AbstractCopyableDigest clause, String alias, Column parentCol,
		ColumnFilter filter, boolean isJoinCondition) throws Exception {
		if (clause == null) {
			clause = new NamedValue(ValueType.NULL, "NULL");
		}
		// an item computed over aggregates (SUM(x) * 2, FLOOR(AVG(x))) is computed once its group is complete
		if (parentCol == null && overAggregates(clause)) {
			// The inner call gets the wrapper as its parent, which is not null, so it builds the
			// expression itself instead of wrapping it again.
			GroupedExpression item = new GroupedExpression(alias);
			item.addChild(null, buildExpression(clause, alias, item, filter, isJoinCondition));
			return item;
		}

		if (clause instanceof ColumnAlias) {
			return buildFunction((ColumnAlias) clause, parentCol, isJoinCondition);
		}
		if (clause instanceof SourceNode) {
			return buildCondition((SourceNode) clause, parentCol, filter, isJoinCondition);
		}
		if (clause instanceof NamedValue) {
			return new TypedCursor((NamedValue) clause, parentCol, alias);
		}
		if (clause instanceof BinaryOperation) {
			ArithmeticExpression node = new ArithmeticExpression((BinaryOperation) clause, alias, parentCol);
			node.setLeft(buildExpression(((BinaryOperation) clause).getLeft(), null, node, filter, isJoinCondition));
			node.setRight(buildExpression(((BinaryOperation) clause).getRight(), null, node, filter, isJoinCondition));
			return node;
		}
		if (clause instanceof ValueWrapper) {
			if (((ValueWrapper) clause).getValue() instanceof SelectStatement) {
				Toggleable node;

				// A sub-query on the right of an IN comparison gets the IN builder; any other
				// sub-query gets a plain expression node.
				if (parentCol != null && parentCol instanceof ComparisonCondition && ((ComparisonCondition) parentCol).isInOperator()) {
					node = new InClauseBuilder((ValueWrapper) clause, alias, parentCol, scope, getFunctionRegistry());
				} else {
					node = new ExpressionNode((ValueWrapper) clause, alias, parentCol, scope, getFunctionRegistry());
				}
				// Each column the sub-query takes from this statement's tables becomes a child of
				// the sub-query node, so it is resolved and registered here like any other column
				// of this query.
				for (ColumnRef outer : outerReferences((SelectStatement) ((ValueWrapper) clause).getValue()))
					node.addChild(null, buildExpression(outer, null, (Column) node, filter, isJoinCondition));
				return node;
			}
		}
		if (clause instanceof ArgumentList) {
			return buildInList((ArgumentList) clause, alias, parentCol, filter, isJoinCondition);
		}
		throw new Exception("Expression is not supported: " + clause.toString());
	}

	/**
	 * x IN (a, b, c) becomes a node named IN whose children are a, b and c, in order.
	 */
	private Toggleable buildInList(ArgumentList clause, String alias, Column parentCol, ColumnFilter filter,
		boolean isJoinCondition) throws Exception {
		AbstractCopyableDigest[] exprArray = clause.getArguments();
		Toggleable inClause = new KeyValue("IN", parentCol);

		for (AbstractCopyableDigest clauseItem : exprArray) {
			inClause.addChild(null, buildExpression(clauseItem, alias, inClause, filter, isJoinCondition));
		}
		return inClause;
	}

	/**
	 * Collects the column keys under a node, depth-first, replacing ORDER BY, GROUP BY and HAVING
	 * keys that name a select item, by position or alias, with that item's expression; a null
	 * aliasList turns replacement off.
	 */
	protected ArrayList<Key> expandClause(Column column, CloneableList<ColumnAlias> aliasList,
		ColumnFilter filter, boolean isJoinCondition) throws Exception {
		ArrayList<Key> columns = new ArrayList<Key>();

		if (column == null) {
			return columns;
		}
		List<Toggleable> subColumns = column.getChildren();
		if (subColumns != null) {
			// The children are copied first because expanding a child can call replaceChild on
			// this node and change its child list mid-loop.
			for (Toggleable subColumn : subColumns.toArray(new Toggleable[subColumns.size()])) {
				columns.addAll(expandClause(subColumn, aliasList, filter, isJoinCondition));
			}
		}
		if (column instanceof Key) {
			Key key = (Key) column;
			int pos = -1;

			if (key.isInOrderBy() || key.isInGroupBy()) {
				// ORDER BY 2 gives the name 2 and index 1, the second select item; a constant
				// under a GroupingNode is read through its expression text instead of its column
				// name.
				pos = parseColumnPosition(key.isConstant() && aliasList != null && key.getParent() instanceof GroupingNode ? String.valueOf(key.getExpression()) : key.getColumnName());
			}
			if (pos < 0 && (key.isInOrderBy() || key.isInGroupBy() || key.isInHaving())) {
				// A name that is not a position is looked up among the select-list aliases, so
				// ORDER BY total finds the item written AS total.
				pos = indexOfSelectItem(key, aliasList);
			}
			if (pos >= 0) {
				// The column refers to a select-list item: put that item's expression in its place.
				AbstractCopyableDigest queryExpr;
				ColumnAlias alias;
				Column parentNode;
				Toggleable replacement;

				alias = aliasList.get(pos);
				queryExpr = alias;
				parentNode = column.getParent();
				replacement = buildExpression(queryExpr, alias.getAlias(), parentNode, filter, isJoinCondition);
				if (parentNode != null) {
					parentNode.replaceChild(key, replacement);
				}
				// The replacement is expanded with no alias list, so names inside the substituted
				// expression are not looked up as aliases again.
				return expandClause(replacement, null, filter, isJoinCondition);
			}
			columns.add(key);
		}
		return columns;
	}

	protected TableReference applyLinkedJoin(ResultSink3 query, TableReference table) {
		return linkTables(query, table);
	}

	/**
	 * Resolves GROUP BY and ORDER BY, through resolveSourceColumns.
	 */
	private void resolveFromClause(ResultSink3 query, ArrayList<TableReference> availableSources)
		throws Exception {
		resolveSourceColumns(query, availableSources);
	}

	/**
	 * Resolves the HAVING condition, through resolveHavingClause.
	 */
	protected void resolveJoinClause(ResultSink3 query, ArrayList<TableReference> availableSources)
		throws Exception {
		resolveHavingClause(query, availableSources);
	}

	protected void applyClauseOptions(ResultSink3 query, QueryContext context) throws Exception {
		applyLimits(query, context);
	}

	private void resolveJoinsIfAny(ArrayList<TableReference> sources) throws Exception {
		if (sources.size() > 0) {
			resolveJoinChain(sources);
		}
	}

	private void resolveSubqueryColumns(ResultSink3 query, ArrayList<TableReference> availableSources)
		throws Exception {
		resolveSelectList(distinctItems(query), availableSources);
	}

	// SELECT DISTINCT a, b: the items, and the hidden key DISTINCT(a, b) that keeps a row once per value
	private static CloneableList<ColumnAlias> distinctItems(ResultSink3 query) {
		// The plain list is kept for non-SELECT queries, non-DISTINCT ones, DISTINCT with ORDER BY
		// (grouped by distinctGroups instead) and DISTINCT whose aggregate rows are distinct
		// already.
		if (!(query instanceof SelectStatement) || !((SelectStatement) query).isDistinct() || distinctGroups((SelectStatement) query) != null
			|| groupsAreDistinct((SelectStatement) query))
			return query.getSelectList();
		CloneableList<AbstractCopyableDigest> members = new CloneableList<AbstractCopyableDigest>();
		members.addAll(query.getSelectList());
		CloneableList<ColumnAlias> items = new CloneableList<ColumnAlias>();
		items.addAll(query.getSelectList());
		items.add(new ChainedColumn("DISTINCT", null, members));
		return items;
	}

	// SELECT DISTINCT a, b ... ORDER BY: the rows are grouped by the items (GROUP BY a, b), so that one key
	// keeps a row once per value and sorts the rows; null where DISTINCT needs no groups of its own
	private static CloneableList<AbstractCopyableDigest> distinctGroups(SelectStatement query) {
		// SELECT DISTINCT a, b ORDER BY a gives the groups a, b; SELECT DISTINCT a, COUNT(*) ORDER
		// BY a gives null because an item calls an aggregate, as does a query with its own GROUP
		// BY.
		if (!query.isDistinct() || query.getGroupBy() != null && query.getGroupBy().size() > 0
			|| query.getOrderBy() == null || query.getOrderBy().size() == 0)
			return null;
		CloneableList<AbstractCopyableDigest> items = new CloneableList<AbstractCopyableDigest>();
		for (ColumnAlias item : query.getSelectList()) {
			if (callsAggregate(item))
				return null;
			items.add(item);
		}
		return items;
	}

	// SELECT DISTINCT with aggregates: a row stands for a group, so the rows are distinct already when the
	// query has no GROUP BY or selects each of its keys (as written, or by its place)
	private static boolean groupsAreDistinct(SelectStatement query) {
		boolean aggregates = false;
		List<String> items = new ArrayList<String>();
		for (ColumnAlias item : query.getSelectList()) {
			aggregates |= callsAggregate(item);
			items.add(String.valueOf(item));
		}
		// Items and keys are compared as text: SELECT a, COUNT(*) with GROUP BY a gives true,
		// GROUP BY a, b gives false because b is not selected, and constant keys such as GROUP BY
		// 1 are skipped.
		if (query.getGroupBy() != null)
			for (AbstractCopyableDigest key : query.getGroupBy())
				if (!(key instanceof NamedValue) && !items.contains(String.valueOf(key)))
					return false;
		return aggregates;
	}

	// whether a select-list expression calls an aggregate (COUNT(*), SUM(x) * 2, FLOOR(AVG(x)))
	private static boolean callsAggregate(AbstractCopyableDigest node) {
		// Looks through aliases to their source, both operands of arithmetic and a function's
		// arguments, so COALESCE(SUM(x), 0) counts while x + 1 does not.
		if (node instanceof ColumnAlias && ((ColumnAlias) node).getSource() != null)
			return callsAggregate(((ColumnAlias) node).getSource());
		if (node instanceof BinaryOperation)
			return callsAggregate(((BinaryOperation) node).getLeft()) || callsAggregate(((BinaryOperation) node).getRight());
		if (node instanceof ChainedColumn) {
			if (QueryUtils.isAggregate(((ChainedColumn) node).getName()))
				return true;
			for (AbstractCopyableDigest member : ((ChainedColumn) node).getMembers())
				if (callsAggregate(member))
					return true;
		}
		return false;
	}

	// whether an expression computes over aggregates without being one (nor the DISTINCT key): SUM(x) * 2
	private static boolean overAggregates(AbstractCopyableDigest node) {
		if (node instanceof ColumnAlias && ((ColumnAlias) node).getSource() != null)
			return overAggregates(((ColumnAlias) node).getSource());
		String name = node instanceof ChainedColumn ? ((ChainedColumn) node).getName() : null;
		// SUM(x) * 2 and FLOOR(AVG(x)) give true; SUM(x) itself, DISTINCT(...) and a plain column
		// give false, since only arithmetic or a function that is neither an aggregate nor
		// DISTINCT qualifies.
		return (node instanceof BinaryOperation || name != null && !QueryUtils.isAggregate(name) && !"DISTINCT".equalsIgnoreCase(name))
			&& callsAggregate(node);
	}

	/**
	 * Returns the index of the first select item whose alias equals the key's column name, or -1
	 * with no list or no match.
	 */
	private int indexOfSelectItem(Key column, CloneableList<ColumnAlias> selectList) {
		if (selectList == null) {
			return -1;
		}
		String name = column.getColumnName();
		int counter = -1;

		for (ColumnAlias selectItem : selectList) {
			counter++;
			if (StringUtil2.areEqual(name, selectItem.getAlias())) {
				return counter;
			}
		}

		return -1;
	}

	/**
	 * Builds ORDER BY and GROUP BY into GroupingNodes and resolves their columns with select-list
	 * substitution; when both are present and no ORDER BY key is inside a function, each ORDER BY
	 * column must be a GROUP BY column, and the GROUP BY keys are reordered to follow ORDER BY.
	 */
	private void resolveGroupAndOrder(CloneableList<AbstractCopyableDigest> groupBy,
		CloneableList<ColumnBinding> orderBy, ArrayList<TableReference> availableSources,
		CloneableList<ColumnAlias> selectList) throws Exception {
		ArrayList<Key> orderExprs = null;
		if ((groupBy == null || groupBy.size() == 0)
			&& (orderBy == null || orderBy.size() == 0)) {
			return;

		}
		hasAggregate = false;
		if (orderBy != null && orderBy.size() > 0) {
			GroupingNode orderColumn = new GroupingNode(groupBy, orderBy);

			for (ColumnBinding order : orderBy) {
				orderColumn.addChild(null, buildExpression(order.getExpression(), null, orderColumn, null, false));
			}
			for (Key k : expandClause(orderColumn, selectList, null, false)) {
				resolveColumn(k, availableSources);
			}

			// The first expansion swaps select-list references into the tree and resolves the
			// keys; this second pass, with no alias list, reads back the keys now in the tree.
			orderExprs = expandClause(orderColumn, null, null, false);

			for (Key k : orderExprs) {
				if (isAggregateOrdered(k)) {
					hasAggregate = true;
					break;
				}
			}
		}
		ArrayList<Key> groupExprs = null;
		GroupingNode groupColumn = null;

		if (groupBy != null && groupBy.size() > 0) {
			groupColumn = new GroupingNode(groupBy, hasAggregate ? null : orderBy);
			for (AbstractCopyableDigest expr : groupBy) {
				groupColumn.addChild(null, buildExpression(expr, null, groupColumn, null, false));
			}
			for (Key k : expandClause(groupColumn, selectList, null, false)) {
				resolveColumn(k, availableSources);
			}

			groupExprs = expandClause(groupColumn, null, null, false);
		}

		// Computed ORDER BY keys are not checked; any other ORDER BY column with no matching GROUP
		// BY key is an error.
		if (!hasAggregate && orderExprs != null && groupExprs != null) {

			for (Key k : orderExprs) {

				if (k.isComputed()) {
					continue;
				}
				boolean isGrouped = false;

				for (Key coreColumn : groupExprs) {
					isGrouped = k.matches(coreColumn);
					if (isGrouped) {
						break;
					}
				}
				if (isGrouped == false) {
					throw new Exception("Column " + k.getTableName() + "." + k.getColumnName() + " "
						+ "is invalid in the ORDER BY clause because it is not contained in the GROUP BY clause");
				}
			}
			// Walking ORDER BY from last to first and moving each matching GROUP BY key to the
			// front puts those keys in ORDER BY order: GROUP BY a, b, c with ORDER BY c, a becomes
			// a, b, c and then c, a, b.
			for (int i = orderExprs.size() - 1; i >= 0; i--) {
				Key k = orderExprs.get(i);

				for (int f = 0; f < groupExprs.size(); f++) {
					Key eKey = groupExprs.get(f);

					if (k.matches(eKey)) {
						groupColumn.moveToFront(eKey);
						break;
					}
				}
				// The ORDER BY key is dropped from the index, so only the matching GROUP BY key
				// stays registered for that column.
				columnIndex.removeColumn(k);

			}
		}
	}

	/**
	 * Turns a 1-based position into a 0-based index: "3" gives 2, while "0" gives -1 like any
	 * non-number; a digit string too large for an int makes parseInt throw.
	 */
	private int parseColumnPosition(String k) throws Exception {
		if (k != null && k.matches("[0-9]+")) {
			return Integer.parseInt(k) - 1;
		}
		return -1;
	}

	private boolean isAggregateOrdered(Key key) {
		return key.isInFunction();
	}

	/**
	 * The condition is built with no parent, expanded with select-list substitution when a list is
	 * given, and every key is resolved; a null condition does nothing.
	 */
	private void resolveCondition(SourceNode condition, ArrayList<TableReference> availableSources,
		ColumnFilter filter, boolean isJoinCondition, CloneableList<ColumnAlias> selectList) throws Exception {
		if (condition == null) {
			return;
		}
		for (Key column : expandClause(buildExpression(condition, null, null, filter, isJoinCondition), selectList,
			filter, isJoinCondition)) {
			resolveColumn(column, availableSources);
		}
	}

	public static void throwDuplicateColumn(String columnName, TableReference table) throws Exception {
		throw new Exception("Column '" + columnName + "' was specified multiple times"
			+ (table != null && table.getDisplayName() != null ? " for '" + table.getDisplayName() + "'" : ""));
	}

	private static void throwUnknownTable(String tableName, Exception n) throws Exception {
		throw new Exception("Unknown table '" + tableName + "'", n);
	}

	private static void throwStarNotAllowed(Key column) throws Exception {
		Column node = column == null ? null : column.getParent();
		if (node != null) {
			while (node.getParent() != null) {
				node = node.getParent();
			}
		}
		throw new Exception("* cannot be put into clause " + node.getClauseName());
	}

	private static void throwUnknownColumn(Key k, Exception n) throws Exception {
		String name = k == null ? ".." : k.getName();
		Column node = k == null ? null : k.getParent();
		if (node != null) {
			while (node.getParent() != null) {
				node = node.getParent();
			}
			throw new Exception("Unknown column name '" + name + "'" + "in " + node.getClauseName(), n);
		} else {
			throw new Exception("Unknown column name '" + name + "'", n);
		}
	}

	private static void throwNotInGroupBy(String k, String owner, String funcName, Exception n)
		throws Exception {
		throw new Exception("Column '" + k + "' is invalid in the " + funcName + " list "
			+ "because it is not contained in either an aggregate function or the GROUP BY clause.");
	}

	/**
	 * Each * in the parent index becomes one column per name registered here, each other parent
	 * column is bound to the keys of the same name here, and keys used here only in conditions are
	 * copied up.
	 */
	private void resolveStarColumns(ColumnIndex namespace, ColumnIndex subspace, int linkedTableId)
		throws Exception

	{
		if (namespace == null) {
			return;
		}
		// The parent's keys are copied first because removing and adding columns below changes the
		// map while it is walked.
		ArrayList<Key> nsItems = new ArrayList<Key>();
		for (ColumnIndex.ColumnEntry entry : namespace.values()) {
			for (Key item : entry.getColumns()) {
				nsItems.add(item);
			}
		}
		for (Key nsItem : nsItems) {
			String columnName = nsItem.getName();
			String owner = nsItem.getTable().getQualifier();
			// A * at position p becomes the first non-condition key of each name here, at p, p+1
			// and so on in this index's key order; a name registered twice outside conditions is
			// an error, and when this index is empty the * stays.
			if (columnName.equals("*")) {
				int posIndex = nsItem.getPosition();
				for (ColumnIndex.ColumnEntry ssEntry : subspace.values()) {
					if (ssEntry.isAmbiguous()) {
						SelectResolver.throwDuplicateColumn(nsItem.getName(), nsItem.getTable());
					}

					namespace.removeColumn(nsItem);
					for (Key ssItem : ssEntry.getColumns()) {
						if (ssItem.isInCondition()) {
							continue;
						}
						namespace.addColumn(ssItem.getLevel(), posIndex++, ssItem);
						break;
					}
				}
				continue;
			}
			// Other parent columns are looked up here as qualifier.column and bound to each
			// non-condition key of that name.
			String nsKey = owner + "." + columnName;
			if (subspace.containsKey(nsKey)) {
				ColumnIndex.ColumnEntry ssEntry = subspace.get(nsKey);

				if (ssEntry.isAmbiguous()) {
					SelectResolver.throwDuplicateColumn(nsItem.getName(), nsItem.getTable());
				}
				for (Key ssItem : ssEntry.getColumns()) {
					if (ssItem.isInCondition()) {
						continue;
					}
					nsItem.bindTo(ssItem);
				}
			}
		}

		// Keys used here only in conditions go to the parent with no position, which nextPosition
		// turns into Integer.MAX_VALUE.
		for (ColumnIndex.ColumnEntry ssEntry : subspace.values()) {
			for (Key ssItem : ssEntry.getColumns()) {
				if (!ssItem.isInCondition()) {
					continue;
				}
				namespace.addColumn(ssItem.getLevel(), -1, ssItem);
			}
		}
	}

	/**
	 * Checks, table by table, where * may appear: never in a condition or GROUP BY, and inside a
	 * function only when the clause at the tree's root allows it.
	 */
	private void resolveGroupedColumns(TreeMap<String, ColumnGroup> columnsByTable) throws Exception {
		for (ColumnGroup group : columnsByTable.values()) {
			boolean hasFunction = false;
			List<Key> groupColumns = new ArrayList<Key>();
			List<Key> plainColumns = new ArrayList<Key>();

			for (Key column : group.getColumns()) {
				hasFunction = hasFunction || column.isInFunction();
				if (StringUtil2.areEqual(column.getName(), "*")) {
					if (column.isInCondition() || column.isInGroupBy()) {
						throwStarNotAllowed(column);
					}
					if (column.isInFunction()) {
						Column root;
						for (root = column; root.getParent() != null; root = root.getParent()) {
						}
						if (root.isInFunction() && !((RootClause) root).allowsStar()) {
							throwStarNotAllowed(column);
						}
					}
				}
				if (column.isInGroupBy()) {
					groupColumns.add(column);
					continue;
				}
				if (!column.isInFunction() && (!column.isInCondition() || column.isInHaving()) && !column.isComputed()) {
					plainColumns.add(column);
				}
			}
			if (!hasFunction && groupColumns.size() <= 0) {
				continue;
			}
			// Matches plain columns against the GROUP BY columns; the result is not used.
			for (Key column : plainColumns) {
				boolean grouped = false;
				for (Key groupColumn : groupColumns) {
					if (column.matches(groupColumn)) {
						grouped = true;
						break;
					}
				}
			}
		}
	}

	/**
	 * groupByTable caches its result, so both calls in writeSelf get the same map.
	 */
	private TreeMap<String, ColumnGroup> createRequest() throws Exception

	{
		return columnIndex.groupByTable();
	}

	@Override
	protected ArrayList<TableReference> collectRequests(QueryContext clauseContext, ResultSink3 query)
		throws Exception

	{
		// Join conditions see each table only once it has been appended, and GROUP BY, ORDER BY
		// and HAVING can be resolved by substituting select-list items.
		ArrayList<TableReference> availableSources = super.collectRequests(clauseContext, query);
		// Stored before anything is built, because outerValue and outerReferences compare against
		// it.
		sources = availableSources;
		resolveJoinsIfAny(availableSources);
		resolveSubqueryColumns(query, availableSources);
		resolveCondition(query.getWhere(), availableSources, null, false, null);
		resolveFromClause(query, availableSources);
		resolveJoinClause(query, availableSources);
		applyClauseOptions(query, clauseContext);
		return availableSources;
	}

	@Override
	protected void clearChildren(List<ChildNode<ConnectionOwner>> requests) {
		super.clearChildren(requests);
		// Emptying the index lets the next resolution start with no registered columns.
		columnIndex.clear();
	}

	@Override
	protected void writeSelf(int pos, QueryContext clauseContext) throws Exception {
		// A nested resolver merges its columns into its parent resolver's index before grouping
		// its own; a resolver without a parent skips the merge.
		ColumnIndex backlog = (getParentNode() == null ? null : ((SelectResolver) getParentNode()).columnIndex);
		resolveStarColumns(backlog, columnIndex, pos);
		resolveGroupedColumns(createRequest());
		clauseContext.mergeInto(createRequest(), hasAggregate);
	}

	@Override
	protected TableReference resolveContext(ResultSink3 query) {
		return applyLinkedJoin(query, super.resolveContext(query));
	}

	/** The values a correlated sub-query is run with: those of the enclosing query's columns it refers to. */
	void setOuterValues(List<TypedParameter> values) {
		outerValues = values;
	}

	// A column of a table of the enclosing query (this being a correlated sub-query): a constant, the
	// value of the column in the enclosing query's row; null for a column of this statement
	private NamedValue outerValue(ColumnAlias column) {
		// Returns null when the column has no table, no outer values are set, collectRequests has
		// not stored sources yet, or the table is this statement's own; otherwise it looks for a
		// parameter named alias.column, ignoring case.
		TableReference table = column.getTable();
		if (table == null || outerValues == null || sources == null || hasTable(sources, table))
			return null;
		for (TypedParameter p : outerValues) {
			if (StringUtil2.equalsIgnoreCase(p.getName(), table.getAliasName() + "." + column.getName())) {
				Object value = p.getValue();
				// The SQL type follows the Java value: null gives Types.NULL, a String gives
				// Types.VARCHAR, and anything else, such as 7, gives Types.OTHER.
				return new NamedValue(null, new SqlValue(value == null ? Types.NULL : value instanceof String ? Types.VARCHAR : Types.OTHER, value, null));
			}
		}
		return null;
	}

	// The columns of this statement's tables a sub-query refers to (a correlated sub-query)
	private List<ColumnRef> outerReferences(SelectStatement query) {
		// A sub-query's own tables are its FROM tables plus the tables it joins; columns are
		// sought in its select list, join conditions, WHERE, HAVING and GROUP BY, but not in ORDER
		// BY.
		List<TableReference> own = new ArrayList<TableReference>(query.getTables());
		List<AbstractCopyableDigest> parts = new ArrayList<AbstractCopyableDigest>(query.getSelectList());
		for (ColumnFilter join : query.getJoins()) {
			own.add(join.getJoinedTable());
			parts.add(join.getCondition());
		}
		// WHERE and HAVING may be null; collectOuter passes over null because it matches no
		// instanceof test.
		parts.add(query.getWhere());
		parts.add(query.getHaving());
		if (query.getGroupBy() != null)
			parts.addAll(query.getGroupBy());
		List<ColumnRef> found = new ArrayList<ColumnRef>();
		for (AbstractCopyableDigest part : parts)
			collectOuter(part, own, found);
		return found;
	}

	/**
	 * Keeps each ColumnRef whose table is not one of the sub-query's own but is one of this
	 * statement's sources.
	 */
	private void collectOuter(AbstractCopyableDigest node, List<TableReference> own, List<ColumnRef> found) {
		if (node instanceof ChainedColumn) {
			for (AbstractCopyableDigest member : ((ChainedColumn) node).getMembers())
				collectOuter(member, own, found);
		} else if (node instanceof ColumnAlias && ((ColumnAlias) node).getSource() != null) {
			collectOuter(((ColumnAlias) node).getSource(), own, found);
		} else if (node instanceof ColumnRef) {
			TableReference table = ((ColumnRef) node).getTable();
			if (table != null && !hasTable(own, table) && sources != null && hasTable(sources, table))
				found.add((ColumnRef) node);
		} else if (node instanceof BaseTask) {
			collectOuter(((BaseTask) node).getLeft(), own, found);
			collectOuter(((BaseTask) node).getRight(), own, found);
		} else if (node instanceof LogicalExpression2) {
			collectOuter(((LogicalExpression2) node).getLeft(), own, found);
			collectOuter(((LogicalExpression2) node).getRight(), own, found);
		} else if (node instanceof BooleanTest) {
			collectOuter(((BooleanTest) node).getOperand(), own, found);
		} else if (node instanceof BinaryOperation) {
			collectOuter(((BinaryOperation) node).getLeft(), own, found);
			collectOuter(((BinaryOperation) node).getRight(), own, found);
		} else if (node instanceof ArgumentList) {
			for (AbstractCopyableDigest item : ((ArgumentList) node).getArguments())
				collectOuter(item, own, found);
		}
	}

	// Whether a column's table (its qualifier) is one of the tables, by alias or name
	private static boolean hasTable(List<TableReference> tables, TableReference qualifier) {
		// FROM orders matches the qualifier ORDERS through the table name, while FROM orders o
		// matches o but not orders, since an alias, when present, is the only name compared.
		for (TableReference t : tables) {
			if (t != null && (StringUtil2.equalsIgnoreCase(qualifier.getAliasName(), t.getAliasName())
				|| t.getAliasName() == null && StringUtil2.equalsIgnoreCase(qualifier.getAliasName(), t.getTableName())))
				return true;
		}
		return false;
	}

	protected void resolveSelectList(CloneableList<ColumnAlias> selectList,
		ArrayList<TableReference> availableSources)

		throws Exception

	{
		for (ColumnAlias selectItem : selectList) {
			Column selectExpr;

			// Built with no parent, so an item computed over aggregates gets its group wrapper;
			// keys are resolved without alias substitution.
			selectExpr = buildExpression(selectItem, selectItem.getAlias(), null, null, false);
			for (Key column : expandClause(selectExpr, null, null, false)) {
				resolveColumn(column, availableSources);
			}
		}
	}

	protected void resolveSourceColumns(ResultSink3 query, ArrayList<TableReference> availableSources)
		throws Exception

	{
		SelectStatement clause;

		clause = (SelectStatement) query;
		// DISTINCT with ORDER BY is resolved as if grouped by the select items; otherwise the
		// statement's own GROUP BY is used.
		resolveGroupAndOrder(distinctGroups(clause) != null ? distinctGroups(clause) : clause.getGroupBy(), clause.getOrderBy(), availableSources, query.getSelectList());
	}

	protected void resolveHavingClause(ResultSink3 query, ArrayList<TableReference> availableSources)
		throws Exception

	{
		SelectStatement stmt;

		stmt = (SelectStatement) query;
		// HAVING is built with the join-condition flag set and with the select list, so it can
		// name select items by alias.
		resolveCondition(stmt.getHaving(), availableSources, null, true, query.getSelectList());
	}

	protected void applyLimits(ResultSink3 query, QueryContext clauseContext) throws Exception {
		SelectStatement clause;

		clause = (SelectStatement) query;
		// The end page index becomes the limit and the start page index the offset.
		clauseContext.setLimit(clause.getEndPageIndex());
		clauseContext.setOffset(clause.getStartPageIndex());
	}

	protected void resolveJoinChain(ArrayList<TableReference> sources) throws Exception {
		// Expects exactly one starting table; each joined table is appended before its ON
		// condition is resolved, so that condition can name it and any earlier table, but no later
		// one.
		Assert.check(sources.size() == 1);
		TableReference lastTable = sources.get(0);
		ColumnFilter lastJoin;

		lastJoin = lastTable.getJoin();
		while (lastJoin != null) {
			TableReference nextTable = lastJoin.getJoinedTable();

			sources.add(nextTable);
			resolveCondition(lastJoin.getCondition(), sources, lastJoin, false, null);
			lastJoin = nextTable.getJoin();
		}
	}

	// Turns a list of several FROM tables into a chain of inner joins.
	protected TableReference linkTables(ResultSink3 query, TableReference table) {
		CloneableList aliases = ((SelectStatement) query).getTables();

		// FROM a, b, c with WHERE w becomes an inner-join chain a, b, c; w goes on the b-to-c
		// join, the first one built, and filter is then nulled so no other join gets a condition.
		if (table.getJoin() == null && aliases.size() > 1) {
			TableReference prev = (TableReference) aliases.get(aliases.size() - 1);
			SourceNode filter = query.getWhere();
			for (int i = aliases.size() - 2; i >= 0; i--) {
				ColumnFilter join = new ColumnFilter(JoinKind.INNER, prev, filter);
				TableReference md = (TableReference) aliases.get(i);

				prev = new TableReference(md.getCatalog(), md.getSchema(), md.getQualifier(), md.getSourceName(), join, null,
					(md.getSubquery()), null);
				filter = null;
			}
			table = prev;
		}
		return table;
	}
}
