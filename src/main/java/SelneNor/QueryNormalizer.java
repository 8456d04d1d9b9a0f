/*
 * Rewrites a parsed SELECT statement through a chain of normalization rules picked from the
 * options, and each rule's output becomes the next rule's input. normalizeWithErrors does the
 * shared work: selectJoinRules builds the ordered rule list, a PagedRequestBase with columns and a
 * table is required, and applyJoinRule sends each rule to its own rewrite method. A failing rule
 * is recorded, and the run goes on from the last statement that succeeded; normalize keeps the
 * failures for getError, while normalizeStrict throws them. Most rewrites copy every clause of a
 * SelectStatement into a new one and carry the hints over, but several edit the statement's own
 * lists in place. The helpers qualify columns with their tables, flatten and reorder join chains,
 * push negations down, and merge derived-table subqueries into the outer query.
 */
package SelneNor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Normalizes SQL statements by applying the normalization rules selected by the options.
 */
public final class QueryNormalizer {

    /**
     * Feature names passed to throwNotSupported, so the exception it raises names the rewrite that
     * refused the statement.
     */
    private static final String CRITERIA_SUB_QUERY_RULE = "normalizeCriteriaSubQuery";
	private static final String TABLE_EXPR_WITH_QUERY_RULE = "normalizeTableExprWithQuery";
	private static final String NESTED_QUERY_TABLE_NAME_RULE = "normalizeNestedQueryTableName";
	private static final String IMPLICIT_JOIN_RULE = "normalizeImplicitJoin";
	private static final String NESTED_JOIN_RULE = "normalizeNestedJoin";
    /**
     * Holds the failure that normalize collected. It is assigned only when a run had errors, so a
     * later run with no errors leaves an earlier value in place.
     */
    private NormalizationException error;

    /**
     * Feature name for the exception that wraps every error of one run, used by both entry points.
     */
    private static final String NORMALIZE_RULE = "normalize";

    /**
     * Lenient entry point. It always returns the statement as far as the rules got, even if some
     * of them failed, and the failures are kept on this instance instead of being thrown.
     */
    public ResultSink3 normalize(NormalizationOptions options, ResultSink3 statement) {
        ArrayList<Exception> errors = new ArrayList<Exception>();
        ResultSink3 r = normalizeWithErrors(options, statement, errors);
        // An empty list means every selected rule either ran or was skipped cleanly, and then the
        // field is left untouched.
        if (errors.size() > 0) {
            this.error = new NormalizationException(NORMALIZE_RULE, errors);
        }
        return r;
    }

    /**
     * Returns null until a normalize call on this instance has collected at least one rule
     * failure.
     */
    public Exception getError() {
        return this.error;
    }

    /**
     * Strict entry point. It runs the same rule chain, but if any rule failed the partly
     * normalized result is discarded and one exception listing all failures is thrown.
     */
    public static ResultSink3 normalizeStrict(NormalizationOptions options, ResultSink3 statement) throws Exception {
        ArrayList<Exception> errors = new ArrayList<Exception>();
        ResultSink3 r = normalizeWithErrors(options, statement, errors);
        if (errors.size() > 0) {
            throw new NormalizationException(NORMALIZE_RULE, errors);
        }
        return r;
    }

    /**
     * Runs the selected rules in list order. Each rule receives the statement produced by the
     * previous one, and every exception is appended to errors so that one failing rule does not
     * stop the rest.
     */
    private static ResultSink3 normalizeWithErrors(NormalizationOptions options, ResultSink3 statement, List<Exception> errors) {
        ResultSink3 result = statement;
        ArrayList<NormalizationRule> rules = selectJoinRules(options);
        // Gate for the whole run: the rule methods cast to PagedRequestBase and read columns and
        // tables, so any other input is returned unchanged and no errors are recorded.
        boolean normalized = statement instanceof PagedRequestBase && hasColumnsAndTable(statement);

        if (normalized) {
            for (int i = 0; i < rules.size(); i++) {
                try {
                    // Checked again before every rule because an earlier rule may have returned a
                    // statement without columns or a table; later rules are then skipped instead
                    // of run against it.
                    if (hasColumnsAndTable(result)) {
                        // Assigned only when the rule returns normally; if it throws, result keeps
                        // the statement from before that rule and the next rule starts from there.
                        result = applyJoinRule(rules.get(i), result);
                    }
                } catch (Exception e) {
                    // The error is recorded and the loop moves on to the next rule.
                    errors.add(e);
                }
            }
        }

        return result;
    }

    /**
     * Maps a rule constant to its rewrite method by identity comparison and casts the statement to
     * PagedRequestBase for it. A rule matched by no branch leaves the statement unchanged, and
     * each rewrite may return the same object or a new one.
     */
    private static ResultSink3 applyJoinRule(NormalizationRule rule, ResultSink3 result) throws Exception {
        // The four implicit-join rules share applyJoinType and differ only in the JoinKind used to
        // chain the FROM tables; selectJoinRules puts at most one of them in the list.
        if (NormalizationRule.ImplicitCrossJoin == rule) {
            result = applyJoinType((PagedRequestBase)result, JoinKind.CROSS);
        }
        else if (NormalizationRule.ImplicitNaturalJoin == rule) {
            result = applyJoinType((PagedRequestBase)result, JoinKind.NATURAL);
        }
        else if (NormalizationRule.ImplicitCommaJoin == rule) {
            result = applyJoinType((PagedRequestBase)result, JoinKind.COMMA);
        }
        else if (NormalizationRule.ImplicitInnerJoin == rule) {
            result = applyJoinType((PagedRequestBase)result, JoinKind.INNER);
        }
        else if (NormalizationRule.TableExprWithQuery == rule) {
            // Merging is attempted only when the main table, one of its parents or a table on its
            // join chain has a subquery; otherwise the rule does nothing.
            if (hasQueryTable(result.getTable())) {
                result = normalizeQueryTableExpr((PagedRequestBase)result);
            }
        }
        else if (NormalizationRule.CriteriaInJoin == rule) {
            // moveCriteriaIntoJoin pulls the filters that are not column equalities out of the ON
            // conditions and moves them into WHERE.
            result = moveCriteriaIntoJoin((PagedRequestBase)result);
        }
        else if (NormalizationRule.ResolveTableAlias == rule) {
            // Re-resolves the table of columns that are already qualified, in every clause and in
            // every ON condition.
            result = resolveTableAliases((PagedRequestBase)result);
        }
        else if (NormalizationRule.CriteriaWithSubQuery == rule) {
            result = normalizeSubQueryCriteria((PagedRequestBase)result);
        }
        else if (NormalizationRule.CriteriaWithNot == rule) {
            result = normalizeNotCriteria((PagedRequestBase)result);
        }
        else if (NormalizationRule.Criteria == rule) {
            // Puts the column first when a comparison has a constant on the left, so later code
            // sees one shape.
            result = normalizeCriteria((PagedRequestBase)result);
        }
        else if (NormalizationRule.FixUniqueAlias == rule) {
            result = fixUniqueAliasInStatement((PagedRequestBase)result);
        }
        else if (NormalizationRule.OperationExpression == rule) {
            result = rewriteOperationExpressions((PagedRequestBase)result);
        }
        else if (NormalizationRule.AppendNestedQueryTableName == rule) {
            result = appendNestedQueryTableName((PagedRequestBase)result);
        }
        else if (NormalizationRule.RightJoin == rule) {
            result = convertRightJoins((PagedRequestBase)result);
        }
        else if (NormalizationRule.MinimizeCriteria == rule) {
            // Drops constant parts of WHERE and HAVING and returns a new statement only when
            // something changed.
            result = minimizeCriteria((PagedRequestBase)result);
        }
        else if (NormalizationRule.ConstantColumn == rule) {
            // When QueryUtils.needsNoTable holds, the statement is replaced by one that keeps only
            // its columns.
            result = replaceConstantTable((PagedRequestBase)result);
        }
        else if (NormalizationRule.FormulaAlias == rule) {
            result = aliasFormulaColumns((PagedRequestBase)result);
        }
        else if (NormalizationRule.NestedJoin == rule) {
            result = normalizeNestedJoins((PagedRequestBase)result);
        }
        return result;
    }

    /**
     * Gives each NamedReference, ValueRefExpression or ValueWrappedColumn without an alias a
     * generated name, editing the list in place. The counter moves only when a name is handed out,
     * so for [unaliased NamedReference, ColumnRef, unaliased ValueWrappedColumn] the names are
     * Column0 and Column1 and the ColumnRef is left alone.
     */
    public static void assignColumnNames(CloneableList<ColumnAlias> columns) throws Exception {
        int i = 0;
        for (int k = 0; k < columns.size(); ++k) {
            ColumnAlias oc = columns.get(k);
            // Each branch rebuilds the item around its own source, cast to the type that
            // constructor takes, with the generated name; the continue stops a matched item from
            // reaching the later type tests.
            if (oc instanceof NamedReference) {
                if (null == oc.getAlias()) {
                    String name = "Column" + i++;
                    NamedReference ob = (NamedReference)oc;
                    columns.set(k, new NamedReference(name, (NamedValue)ob.getSource()));
                }
                continue;
            }
            if (oc instanceof ValueRefExpression) {
                if (null == oc.getAlias()) {
                    String name = "Column" + i++;
                    ValueRefExpression ob2 = (ValueRefExpression)oc;
                    columns.set(k, new ValueRefExpression(name, (BinaryOperation)ob2.getSource()));
                }
                continue;
            }
            if (oc instanceof ValueWrappedColumn && null == oc.getAlias()) {
                String name = "Column" + i++;
                ValueWrappedColumn ob3 = (ValueWrappedColumn)oc;
                columns.set(k, new ValueWrappedColumn(name, (ValueWrapper)ob3.getSource()));
            }
        }
    }

    /**
     * Passes the statement to a new SqlQueryValidator through its accept method; anything the
     * visitor throws goes to the caller unchanged.
     */
    public static void acceptVisitor(PagedRequestBase statement) throws Exception {
        statement.accept(new SqlQueryValidator());
    }

    /**
     * Makes the names of plain and function columns unique within the SELECT column list.
     * A column whose name is shared by other columns of the same table gets the number
     * of those other columns appended to its name.
     */
    private static void renameDuplicateColumns(CloneableList<ColumnAlias> columns, TableReference fromTable) throws Exception {
        // A null list is allowed and leaves nothing to do.
        if (columns == null) {
            return;
        }
        // Walks from the end, so a column renamed in this pass no longer matches by its old alias.
        // For three columns aliased ID on the same table: the last gets ID2 (two others match),
        // the middle gets ID1 (only the first still reads ID), and the first stays ID (no others
        // match any more).
        for (int i = columns.size() - 1; i >= 0; --i) {
            ColumnAlias column = columns.get(i);
            // Only non-star ColumnRef items and ChainedColumn items are considered; every other
            // kind of select item keeps its alias.
            if (!(column instanceof ColumnRef) || column instanceof TableStarColumn) {
                if (!(column instanceof ChainedColumn)) {
                    continue;
                }
            }
            // The alias is the compared name, and a column without an alias is never renamed
            // because its count stays at zero.
            String colName = column.getAlias();
            int duplicateCount = 0;
            if (colName != null) {
                for (int j = 0; j < columns.size(); ++j) {
                    ColumnAlias other = columns.get(j);
                    boolean isDuplicate = false;
                    if (j == i) {
                        continue;
                    }
                    // A column without an alias is never counted as a duplicate, however its name
                    // reads.
                    if (other.getAlias() != null) {
                        // Aliases are compared case-sensitively, while the table aliases below are
                        // compared ignoring case.
                        if (colName.equals(other.getAlias())) {
                            // If both columns are qualified, their table aliases must match. If
                            // only one is qualified, its alias must match the main table, because
                            // the unqualified one is taken to belong to the main table. If neither
                            // is qualified, the same alias is enough.
                            if (other.getTable() != null && column.getTable() != null) {
                                if (other.getTable().getAliasName().equalsIgnoreCase(column.getTable().getAliasName())) {
                                    isDuplicate = true;
                                }
                            } else if (other.getTable() != null) {
                                if (other.getTable().getAliasName().equalsIgnoreCase(fromTable.getAliasName())) {
                                    isDuplicate = true;
                                }
                            } else if (column.getTable() != null) {
                                if (column.getTable().getAliasName().equalsIgnoreCase(fromTable.getAliasName())) {
                                    isDuplicate = true;
                                }
                            } else {
                                // Neither has a known table qualifier - still duplicate
                                isDuplicate = true;
                            }
                        }
                        if (isDuplicate) {
                            ++duplicateCount;
                        }
                    }
                }
            }
            if (duplicateCount > 0) {
                // The count of matching other columns is appended to the old alias, so NAME with
                // one matching other column becomes NAME1.
                String newAlias = colName + duplicateCount;
                if (column instanceof ColumnRef) {
                    // The rebuilt ColumnRef keeps table, name and source, and the rebuilt
                    // ChainedColumn keeps name and the operand list from f_(); only the alias
                    // changes.
                    columns.set(i, new ColumnRef(column.getTable(), column.getName(), newAlias, column.getSource()));
                    column = columns.get(i);
                } else if (column instanceof ChainedColumn) {
                    columns.set(i, new ChainedColumn(column.getName(), newAlias, ((ChainedColumn)column).f_()));
                    column = columns.get(i);
                }
            }
        }
    }

    /*
     * Collects the columns referenced by the expression, resolved against the given columns.
     */
    public static CloneableList<ColumnAlias> expandSelectItems(AbstractCopyableDigest result,
                                                                        CloneableList<ColumnAlias> columns) throws Exception {

        // Fresh result list, so the input expression and columns are not changed here; input types
        // that match no branch, such as literals, give an empty list.
        CloneableList<ColumnAlias> newColumns = new CloneableList<ColumnAlias>();

        // For a function, each operand read from f_() adds its own columns: a ColumnRef is
        // resolved directly, a NamedReference is added as it stands, and any nested expression is
        // expanded recursively with each result resolved again against columns.
        if (result instanceof ChainedColumn) {
            ChainedColumn function = (ChainedColumn) result;
            CloneableList<AbstractCopyableDigest> operands = function.f_();
            for (AbstractCopyableDigest operand : operands) {
                if (operand instanceof ColumnRef) {
                    ColumnRef c = (ColumnRef) operand;
                    newColumns.add(resolveExpression(c, columns));
                } else if (operand instanceof NamedReference) {
                    NamedReference c = (NamedReference) operand;
                    newColumns.add(c);
                } else if (operand instanceof ValueRefExpression) {
                    List<ColumnAlias> r = expandSelectItems((ValueRefExpression) operand, columns);
                    for (ColumnAlias c : r) {
                        newColumns.add(resolveExpression(c, columns));
                    }
                } else if (operand instanceof ChainedColumn) {
                    List<ColumnAlias> r = expandSelectItems((ChainedColumn) operand, columns);
                    for (ColumnAlias c : r) {
                        newColumns.add(resolveExpression(c, columns));
                    }
                } else if (operand instanceof BinaryOperation) {
                    // A bare BinaryOperation is wrapped in an unnamed ValueRefExpression so that
                    // the ValueRefExpression branch can walk its two sides.
                    List<ColumnAlias> r = expandSelectItems(new ValueRefExpression(null, (BinaryOperation) operand), columns);
                    for (ColumnAlias c : r) {
                        newColumns.add(resolveExpression(c, columns));
                    }
                } else {
                    // Operands of other kinds, such as comparisons, are expanded recursively as
                    // they are.
                    List<ColumnAlias> r = expandSelectItems(operand, columns);
                    for (ColumnAlias c : r) {
                        newColumns.add(resolveExpression(c, columns));
                    }
                }
            }
        } else if (result instanceof ValueRefExpression) {
            // The source is cast to BinaryOperation without a check, so a ValueRefExpression must
            // always wrap one; only operands that are themselves ColumnAlias items are expanded.
            ValueRefExpression alias = (ValueRefExpression) result;
            BinaryOperation operation = (BinaryOperation) alias.getSource();
            if (operation.getLeft() instanceof ColumnAlias) {
                List<ColumnAlias> left = expandSelectItems((ColumnAlias) operation.getLeft(), columns);
                for (ColumnAlias l : left) {
                    newColumns.add(l);
                }
            }
            if(operation.getRight() instanceof ColumnAlias) {
                List<ColumnAlias> right = expandSelectItems((ColumnAlias) operation.getRight(), columns);
                for (ColumnAlias r : right) {
                    newColumns.add(resolveExpression(r, columns));
                }
            }
        } else if (result instanceof ColumnRef) {
            ColumnRef c = (ColumnRef) result;
            newColumns.add(resolveExpression(c, columns));
        } else if(result instanceof BaseTask) {
            List<ColumnAlias> left = expandSelectItems(((BaseTask) result).getLeft(), columns);
            for (ColumnAlias l : left) {
                newColumns.add(resolveExpression(l, columns));
            }
            List<ColumnAlias> right = expandSelectItems(((BaseTask) result).getRight(), columns);
            for (ColumnAlias r : right) {
                newColumns.add(resolveExpression(r, columns));
            }
        } else if(result instanceof LogicalExpression2) {
            List<ColumnAlias> left = expandSelectItems(((LogicalExpression2) result).getLeftOperand(), columns);
            for (ColumnAlias l : left) {
                newColumns.add(resolveExpression(l, columns));
            }
            List<ColumnAlias> right = expandSelectItems(((LogicalExpression2) result).getRightOperand(), columns);
            for (ColumnAlias r : right) {
                newColumns.add(resolveExpression(r, columns));
            }
        }  else if(result instanceof BooleanTest) {
            List<ColumnAlias> left = expandSelectItems(((BooleanTest) result).getOperand(), columns);
            for (ColumnAlias l : left) {
                newColumns.add(resolveExpression(l, columns));
            }
        }
        return newColumns;
    }

    /**
     * Keeps only the ColumnRef entries, in their original order, in a new list; the input list is
     * not changed.
     */
    public static CloneableList<ColumnAlias> filterPlainColumns(CloneableList<ColumnAlias> columns) {
        CloneableList<ColumnAlias> newColumns = new CloneableList<ColumnAlias>();
        for (ColumnAlias c : columns) {
            if (c instanceof ColumnRef) {
                newColumns.add(c);
            }
        }
        return newColumns;
    }

    /**
     * Maps a column as written against a derived table back to the item it names in columns. A
     * function is rebuilt only when one of its operands changed identity, so an unchanged function
     * comes back as the same object. A ValueRefExpression is always rebuilt, while star,
     * NamedReference and ValueWrappedColumn items return as given.
     */
    public static ColumnAlias resolveExpression(ColumnAlias result,
                                                               CloneableList<ColumnAlias> columns) throws Exception {
        ColumnAlias expanded = result;

        if(result instanceof ChainedColumn) {
            ChainedColumn function = (ChainedColumn)result;
            CloneableList<AbstractCopyableDigest> operands = new CloneableList<AbstractCopyableDigest>();
            boolean processed = false;
            for(AbstractCopyableDigest operation : function.f_()) {
                if(operation instanceof ColumnAlias) {
                    ColumnAlias operandExpanded = (ColumnAlias)operation;
                    operandExpanded = resolveExpression((ColumnAlias)operation, columns);
                    operands.add(operandExpanded);
                    // Reference inequality marks a change; it decides between returning the
                    // original function and building a new one.
                    processed |= operandExpanded != operation;
                } else {
                    operands.add(operation);
                }
            }
            if(!processed) {
                return function;
            }
            expanded = new ChainedColumn(function.getName(), function.getAlias(), operands);
        } else if(result instanceof ValueRefExpression) {
            ValueRefExpression alias = (ValueRefExpression)result;
            BinaryOperation operation = (BinaryOperation)alias.getSource();
            AbstractCopyableDigest leftOperand = operation.getLeft();
            AbstractCopyableDigest rightOperand = operation.getRight();
            if(leftOperand instanceof ColumnAlias) {
                leftOperand = resolveExpression((ColumnAlias)leftOperand, columns);
            }
            if(rightOperand instanceof ColumnAlias) {
                rightOperand = resolveExpression((ColumnAlias)rightOperand, columns);
            }
            expanded = new ValueRefExpression(alias.getAlias(), new BinaryOperation(operation.getOperator(), leftOperand, rightOperand));
        } else if(result instanceof TableStarColumn) {
            expanded = result;
        } else if(result instanceof ColumnRef) {
            ColumnRef column = (ColumnRef)result;
            // An aliased reference just loses its alias, e.g. t.price AS p becomes t.price.
            if(column.hasAlias()) {
                expanded = new ColumnRef(column.getTable(), column.getName());
            } else if(column.getTable() == null) {
                // An unqualified reference takes what it names: with o.amount AS total in columns,
                // total becomes o.amount.
                expanded = findReferencedColumn(column, columns);
            } else {
                // A qualified reference keeps its own table but takes the referenced column's
                // name, e.g. q.total becomes q.amount; if no item matches, findReferencedColumn
                // returns the column itself and the name stays as it was.
                ColumnAlias refColumn = findReferencedColumn(column, columns);
                expanded = new ColumnRef(column.getTable(), refColumn.getName());
            }
        } else if(result instanceof NamedReference) {
        } else if(result instanceof ValueWrappedColumn) {

        }

        return expanded;
    }

    /**
     * True as soon as one select item is a function named IF, compared ignoring case; the loop
     * stops at the first match.
     */
    private static boolean containsIfFunction(CloneableList<ColumnAlias> selectItems) {
        boolean hasIf = false;
        for(ColumnAlias item : selectItems) {
            if(item instanceof ChainedColumn && StringUtils2.equalsIgnoreCase("IF", item.getName())) {
                hasIf = true;
                break;
            }
        }
        return hasIf;
    }

    /**
     * True as soon as one select item passes isSubQueryOperand, i.e. is a ValueRefExpression or
     * BinaryOperation.
     */
    private static boolean containsSubQueryOperand(CloneableList<ColumnAlias> selectItems) {
        boolean hasSubQueryOperand = false;
        for(ColumnAlias item : selectItems) {
            if(isSubQueryOperand(item)) {
                hasSubQueryOperand = true;
                break;
            }
        }
        return hasSubQueryOperand;
    }

    /**
     * For a comparison, checks its two operands directly. For an AND/OR node, searches the left
     * side first and the right side only if the left found nothing. Null and every other node
     * type, BooleanTest included, return false.
     */
    private static boolean containsSubQueryCriteria(SourceNode criteria) {
        boolean hasSubQueryOperand = false;
        if(criteria instanceof BaseTask) {
            BaseTask compare = (BaseTask)criteria;
            AbstractCopyableDigest left = compare.getLeft();
            AbstractCopyableDigest right = compare.getRight();
            hasSubQueryOperand = isSubQueryOperand(left) || isSubQueryOperand(right);
        } else if(criteria instanceof LogicalExpression2) {
            LogicalExpression2 logical = (LogicalExpression2)criteria;
            hasSubQueryOperand = containsSubQueryCriteria((SourceNode)logical.getLeftOperand());
            if (!hasSubQueryOperand) {
                hasSubQueryOperand = containsSubQueryCriteria((SourceNode)logical.getRightOperand());
            }
        }
        return hasSubQueryOperand;
    }

    /**
     * True only for a ValueRefExpression or a BinaryOperation; any other type, null included,
     * gives false.
     */
    private static boolean isSubQueryOperand(AbstractCopyableDigest ab) {
        boolean result = false;
        if(ab instanceof ValueRefExpression) {
            result = true;
        } else if(ab instanceof BinaryOperation) {
            result = true;
        }
        return result;
    }

    /**
     * Wraps the expression as a function named EXPR whose single operand is the BinaryOperation; a
     * ValueRefExpression gives its alias to the function. Other inputs return null, and both
     * callers call it only after isSubQueryOperand has returned true.
     */
    private static ChainedColumn wrapAsExpression(AbstractCopyableDigest ab) throws Exception {
        ChainedColumn function = null;
        CloneableList<AbstractCopyableDigest> operands = new CloneableList<AbstractCopyableDigest>();
        if(ab instanceof BinaryOperation) {
            BinaryOperation operation = (BinaryOperation)ab;
            operands.add(operation);
            function = new ChainedColumn("EXPR", null, operands);
        } else if(ab instanceof ValueRefExpression) {
            ValueRefExpression alias = (ValueRefExpression)ab;
            BinaryOperation operation = (BinaryOperation)alias.getSource();
            operands.add(operation);
            function = new ChainedColumn("EXPR", alias.getAlias(), operands);
        }
        return function;
    }

	/**
	 * Rebuilds a comparison with both operator fields and with expression operands wrapped by
	 * wrapAsExpression. AND/OR nodes are rebuilt after recursing only into sides that contain such
	 * operands, and other nodes come back as they are.
	 */
	private static SourceNode wrapSubQueryOperands(SourceNode source) throws Exception {
		SourceNode pending = source;
		if(source instanceof BaseTask) {
			BaseTask compare = (BaseTask)source;
			AbstractCopyableDigest left = compare.getLeft();
			if(isSubQueryOperand(left)) {
				left = wrapAsExpression(left);
			}
			AbstractCopyableDigest right = compare.getRight();
			if(isSubQueryOperand(right)) {
				right = wrapAsExpression(right);
			}
			// A new comparison is built even when neither side needed wrapping, so callers cannot
			// use identity to tell whether anything changed.
			pending = new BaseTask(left, compare.getOperator(), compare.getCustomOperator(), right);
		} else if(source instanceof LogicalExpression2) {
			LogicalExpression2 logical = (LogicalExpression2)source;
			AbstractCopyableDigest left = logical.getLeftOperand();
			if(left instanceof SourceNode && containsSubQueryCriteria((SourceNode)left)) {
				left = wrapSubQueryOperands((SourceNode)left);
			}
			AbstractCopyableDigest right = logical.getRightOperand();
			if(right instanceof SourceNode && containsSubQueryCriteria((SourceNode)right)) {
				right = wrapSubQueryOperands((SourceNode)right);
			}
			pending = new LogicalExpression2(left, logical.getOperator(), right);
		}
		return pending;
	}

	/**
	 * Applies renameDuplicateColumns to the select list, then repackages every clause in a new
	 * SelectStatement; non-SELECT statements pass through.
	 */
	private static PagedRequestBase fixUniqueAliasInStatement(PagedRequestBase statement) throws Exception {
	    if (statement instanceof SelectStatement) {
            SelectStatement select = (SelectStatement)statement;
            CloneableList<ColumnAlias> selectItems = select.getColumns();
            SourceNode having = select.getHaving();
            SourceNode where = select.getWhere();
            CloneableList<ColumnBinding> sortItems = select.getOrderBy();
            CloneableList<AbstractCopyableDigest> groupBy = select.getGroupBy();
            CloneableList<TableReference> fromTable = select.getTables();
            CloneableList<NamedValue> top = select.getOutputs();
            boolean distinct = select.isDistinct();
            AbstractCopyableDigest offsetRows = select.getLimit();
            AbstractCopyableDigest offsetPercent = select.getOffset();
            
            TableReference leftTable = select.getTable();
            // Duplicate detection uses the first FROM entry's alias for columns that have no table
            // of their own.
            renameDuplicateColumns(selectItems, leftTable);
	        
            // Argument order shared by every SelectStatement built here: columns, having, where,
            // order by, group by, completed flag, FROM, outputs, distinct, limit, offset, ready
            // flag, options. HAVING comes before WHERE.
            PagedRequestBase pending = new SelectStatement(selectItems, having, where, sortItems, groupBy, select.isCompleted(), fromTable, top, distinct, offsetRows, offsetPercent, select.isReady(), statement.getOptions());
            // Hints are not constructor arguments, so each rebuild copies them separately or they
            // would be lost.
            pending.setHints(statement.getHints());
            return pending;
        }
	    return statement;
	}

	/**
	 * Gives a non-derived function column an alias equal to its own name when no other function in
	 * the select list has that name, ignoring case. For SUM(a), SUM(b), MAX(c) only MAX(c) gets
	 * the alias MAX. The list is edited in place and the same statement is returned.
	 */
	private static PagedRequestBase aliasFormulaColumns(PagedRequestBase statement) throws Exception {
	    CloneableList<ColumnAlias> selectItems = statement.getColumns();
	    // Collected first so the count below sees every function in the list, derived ones
	    // included.
	    ArrayList<ChainedColumn> formulaColumns = new ArrayList<ChainedColumn>();
	    for (int i = 0; i < selectItems.size(); ++i) {
	        AbstractCopyableDigest item = selectItems.get(i);
	        if (item instanceof ChainedColumn) {
	            formulaColumns.add((ChainedColumn)item);
	        }
	    }
	    for (int i = 0; i < selectItems.size(); ++i) {
            AbstractCopyableDigest item = selectItems.get(i);
            if (item instanceof ChainedColumn) {
                ChainedColumn formulaColumn = (ChainedColumn)item;
                if (!formulaColumn.isDerived()) {
                    int c = 0;
                    for (int j = 0; j < formulaColumns.size(); ++j) {
                        if (StringUtils2.equalsIgnoreCase(formulaColumns.get(j).getName(), formulaColumn.getName())) {
                            c++;
                        }
                    }
                    // The count includes the column itself, so 1 means the name is unique among
                    // function columns.
                    if (1 == c) {
                        // The new function keeps the operand list from f_(), and its name is used
                        // as the alias.
                        selectItems.set(i, new ChainedColumn(formulaColumn.getName(), formulaColumn.getName(), formulaColumn.f_()));
                    }
                }
            }
        }
	    return statement;
	}
	
    /**
     * Replaces expression select items with EXPR functions and IF functions with CASE, and wraps
     * expression operands inside WHERE and HAVING comparisons. The statement is returned unchanged
     * when none of the three clauses needs it.
     */
    private static PagedRequestBase rewriteOperationExpressions(PagedRequestBase statement) throws Exception {
   
        if (statement instanceof SelectStatement) {
            SelectStatement select = (SelectStatement)statement;
            CloneableList<ColumnAlias> selectItems = select.getColumns();
            SourceNode having = select.getHaving();
            SourceNode where = select.getWhere();
            CloneableList<ColumnBinding> sortItems = select.getOrderBy();
            CloneableList<AbstractCopyableDigest> groupBy = select.getGroupBy();
            CloneableList<TableReference> fromTable = select.getTables();
            CloneableList<NamedValue> top = select.getOutputs();
            boolean distinct = select.isDistinct();
            AbstractCopyableDigest offsetRows = select.getLimit();
            AbstractCopyableDigest offsetPercent = select.getOffset();
    
            // IF functions count as a reason to rebuild the select list even when no expression
            // items are present.
            boolean needsRewrite = containsSubQueryOperand(selectItems)
                                    || containsIfFunction(selectItems);
            boolean rewriteWhere = containsSubQueryCriteria(where);
            boolean rewriteHaving = containsSubQueryCriteria(having);
            CloneableList<ColumnAlias> rewritedSelectItems = new CloneableList<ColumnAlias>();
            if (!needsRewrite && !rewriteWhere && !rewriteHaving) {
                return statement;
            }
            if (needsRewrite) {
                for(int i = 0; i < selectItems.size(); ++i) {
                    ColumnAlias item = selectItems.get(i);
                    if(isSubQueryOperand(item)) {
                        rewritedSelectItems.add((ColumnAlias)wrapAsExpression(item));
                    } else if(item instanceof ChainedColumn) {
                        ChainedColumn function = (ChainedColumn)item;
                        if(StringUtils2.equalsIgnoreCase("IF", item.getName())) {
                            CloneableList<AbstractCopyableDigest> operands = new CloneableList<AbstractCopyableDigest>();
                            // The CASE operand list is a leading null slot followed by the IF
                            // operands, so IF(c, x, y) becomes CASE(null, c, x, y), keeping the
                            // alias.
                            operands.add(null);
                            for(AbstractCopyableDigest operand : function.f_()) {
                                operands.add(operand);
                            }
                            rewritedSelectItems.add(new ChainedColumn("CASE", function.getAlias(), operands));
                        } else {
                            rewritedSelectItems.add(item);
                        }
                    } else {
                        rewritedSelectItems.add(item);
                    }
                }
            }
            if (rewriteWhere) {
            	where =  wrapSubQueryOperands(where);
            }
            if (rewriteHaving) {
            	having =  wrapSubQueryOperands(having);
            }
            // The rebuilt select list replaces the original one, and every other clause is carried
            // over as it was.
            PagedRequestBase pending = new SelectStatement(rewritedSelectItems, having, where, sortItems, groupBy, select.isCompleted(), fromTable, top, distinct, offsetRows, offsetPercent, select.isReady(), statement.getOptions());
            pending.setHints(statement.getHints());
            return pending;
        }
        return statement;
    }

	
	/**
	 * Appends rightTable at the end of the join chain that starts at leftTable. The recursion
	 * follows each join's table to the last one, and every table on the path is rebuilt with a new
	 * join rather than edited. With A joined to B, appendJoin(A, C, LEFT, cond) gives A joined to
	 * B, and B LEFT joined to C on cond.
	 */
	private static TableReference appendJoin(TableReference leftTable, TableReference rightTable, JoinKind type, SourceNode criteria) throws Exception {
        if (leftTable.getJoin() != null) {
            // append join to the last table
        	ColumnFilter join = leftTable.getJoin();
        	TableReference newRight = appendJoin(join.getTable(), rightTable, type, criteria);
        	join = new ColumnFilter(join.getKind(), newRight, join.getCondition());
        	// The copy keeps catalog, schema, name, alias, parent, subquery and context; only the
        	// join changes. The existing join keeps its kind and condition, but its hint and USING
        	// are not passed on.
        	leftTable =  new TableReference(leftTable.getCatalogName(), leftTable.getSchemaName(), leftTable.getTableName(), leftTable.getAliasName(), join, leftTable.getParent(), leftTable.getSubquery(), leftTable.getContext());
        } else {
            // append join
        	ColumnFilter join = new ColumnFilter(type, rightTable, criteria);
        	leftTable =  new TableReference(leftTable.getCatalogName(), leftTable.getSchemaName(), leftTable.getTableName(), leftTable.getAliasName(), join, leftTable.getParent(), leftTable.getSubquery(), leftTable.getContext());
        }
        return leftTable;
    }

    /*
     * For a inner join and the criteria contains a join condition, the
     * join condition is delete from the criteria and returned.
     */
    private static BaseTask extractJoinCondition(SourceNode[] criteria, TableReference leftTable, TableReference rightTable) {
        // criteria is a one-element in/out array. Only the two aliases given are checked. For a.id
        // = b.aid AND a.x > 1, the equality is returned and the array is left holding a.x > 1; if
        // nothing qualifies, null is returned and the array is untouched.
        BaseTask join = null;
        boolean hasJoinCondition = false;

        SourceNode left = criteria[0];
        if(left instanceof LogicalExpression2) {
            BaseTask candidate = null;
            LogicalExpression2 expr = (LogicalExpression2)left;
            // Only an AND at the top level is looked into; an OR, or a join condition nested
            // deeper, is not found.
            if(expr.getOperator() == ConditionOperator.And) {
                AbstractCopyableDigest logicalLeft = expr.getLeftOperand();
                AbstractCopyableDigest logicalRight = expr.getRightOperand();
                // The left side is tried first; the right side is tried only when the left is not
                // a column equality joining the two aliases.
                if(logicalLeft instanceof BaseTask) {
                    BaseTask compare = (BaseTask)logicalLeft;
                    if(QueryUtils.isColumnEquality(compare)) {
                        candidate = compare;
                        hasJoinCondition = QueryUtils.joinsTables(compare, leftTable
                                .getAliasName(), rightTable.getAliasName());
                    }
                }
                if (hasJoinCondition) {
                    join = candidate;
                    criteria[0] = (SourceNode)logicalRight;
                } else {
                    if (logicalRight instanceof BaseTask) {
                        BaseTask compare = (BaseTask)logicalRight;
                        if(QueryUtils.isColumnEquality(compare)) {
                            candidate = compare;
                            hasJoinCondition = QueryUtils.joinsTables(compare, leftTable
                                    .getAliasName(), rightTable.getAliasName());
                        }
                    }
                    if (hasJoinCondition) {
                        join = candidate;
                        criteria[0] = (SourceNode)logicalLeft;
                    }
                }
            }
        } else if(left instanceof BaseTask) {
            BaseTask compare = (BaseTask)left;
            if(QueryUtils.joinsTables(compare, leftTable
                    .getAliasName(), rightTable.getAliasName())) {
                join = compare;
                criteria[0] = null;
            }
        }

        return join;
    }

    /*
     * Moves the criteria of the inner joins that are not join conditions
     * into the criteria of the statement.
     */
    private static PagedRequestBase moveCriteriaIntoJoin(PagedRequestBase statement) throws Exception {
        // Requires every listed join to be INNER. It then moves the filters of the ON conditions
        // into WHERE with splitCriteria, and qualifies unqualified columns in every clause with
        // the main table's alias.
        if (statement instanceof SelectStatement) {
            SelectStatement select = (SelectStatement)statement;
            CloneableList<ColumnAlias> selectItems = select.getColumns();
            SourceNode having = select.getHaving();
            SourceNode where = select.getWhere();
            CloneableList<ColumnBinding> sortItems = select.getOrderBy();
            CloneableList<AbstractCopyableDigest> groupBy = select.getGroupBy();
            TableReference fromTable = select.getTable();
            CloneableList<NamedValue> top = select.getOutputs();
            boolean distinct = select.isDistinct();
            AbstractCopyableDigest offsetRows = select.getLimit();
            AbstractCopyableDigest offsetPercent = select.getOffset();
            CloneableList<ColumnFilter> joinTables = select.getJoins();
    
            // Starts true so that a null join list counts as all-inner; a single non-INNER join
            // makes the whole rule skip the statement.
            boolean hasInnerJoin = true;
            if (joinTables != null) {
                Iterator<ColumnFilter> iterJoinTables = joinTables.iterator();
                while (iterJoinTables.hasNext()) {
                    ColumnFilter join = iterJoinTables.next();
                    if (JoinKind.INNER != join.getKind()) {
                        hasInnerJoin = false;
                        break;
                    }
                }
            }
    
            // if no inner join is showed, return the original statement
            if (!hasInnerJoin) {
                return statement;
            }
    
            if (QueryUtils.joinsNoTable(fromTable.getJoin())) {
                return statement;
            }
            // One-element arrays act as in/out arguments: splitCriteria replaces both the join
            // chain and the criteria.
            TableReference[] tableRef = new TableReference[] { fromTable };
            SourceNode[] criteriaRef = new SourceNode[] { where };
            splitCriteria(tableRef, criteriaRef);
    
            // A reference holding only the main alias is the one default table, so every
            // unqualified column is qualified with the main table even when it belongs to a joined
            // one.
            TableReference newTable = new TableReference(fromTable.getAliasName());

            // table references
            CloneableList<TableReference> newFromTable = new CloneableList<TableReference>();
            newFromTable.add(newTable);
    
            // replace the column name with  default table
            resolveColumnTables(newFromTable, selectItems);
    
            // replace the column name with default table
            CloneableList<ColumnBinding> sortItems2 = resolveSortItems(sortItems, newFromTable);
    
            // replace the column name with default table
            CloneableList<AbstractCopyableDigest> groupBy2 = resolveExpressionList(groupBy, newFromTable);
    
            // replace the column name with default table
            SourceNode having2 = resolveCriteriaTables(newFromTable, having);
            SourceNode where2 = resolveCriteriaTables(newFromTable, criteriaRef[0]);
    
            // The rebuilt join chain from tableRef replaces the FROM list, and WHERE is the
            // original one combined with the filters pulled out of the joins.
            PagedRequestBase pending = new SelectStatement(selectItems, having2, where2, sortItems2, groupBy2, statement.isCompleted(), tableRef[0], top, distinct, offsetRows, offsetPercent, select.isReady(), statement.getOptions());
            pending.setHints(statement.getHints());
            return pending;
        }
        return statement;
    }

	/**
	 * Each FROM entry that has a RIGHT join anywhere is flattened, converted and written back into
	 * the same list; a new statement is built only when at least one entry changed.
	 */
	private static PagedRequestBase convertRightJoins(PagedRequestBase statement) throws Exception {
	    if (statement instanceof SelectStatement) {
            SelectStatement select = (SelectStatement)statement;
            CloneableList<ColumnAlias> selectItems = select.getColumns();
            SourceNode having = select.getHaving();
            SourceNode where = select.getWhere();
            CloneableList<ColumnBinding> sortItems = select.getOrderBy();
            CloneableList<AbstractCopyableDigest> groupBy = select.getGroupBy();
            CloneableList<NamedValue> top = select.getOutputs();
            boolean distinct = select.isDistinct();
            AbstractCopyableDigest offsetRows = select.getLimit();
            AbstractCopyableDigest offsetPercent = select.getOffset();
            
            // table statement
            CloneableList<TableReference> fromTable = select.getTables();
            boolean rightJoinRemoved = false;
            for (int i = 0; i < fromTable.size(); ++i) {
                TableReference left = fromTable.get(i);
                if (hasRightJoin(left)) {
                    rightJoinRemoved =  true;
                    fromTable.set(i, convertRightToLeftJoin(flattenNestedTable(left)));
                }
            }
            if (rightJoinRemoved) {
                PagedRequestBase pending = new SelectStatement(selectItems, having, where, sortItems, groupBy, statement.isCompleted(), fromTable, top, distinct, offsetRows, offsetPercent, select.isReady(), statement.getOptions());
                pending.setHints(statement.getHints());
                return pending;
            }
       }
       return statement;
	}

    /**
     * For each FROM entry: an entry with a parent is unnested first. An entry that still has a
     * nested join is unnested when QueryUtils.hasFurtherJoins holds and otherwise rejected with an
     * exception. The list is edited in place.
     */
    private static PagedRequestBase normalizeNestedJoins(PagedRequestBase statement) throws Exception {
        if (statement instanceof SelectStatement) {
            SelectStatement select = (SelectStatement)statement;
            CloneableList<ColumnAlias> selectItems = select.getColumns();
            SourceNode having = select.getHaving();
            SourceNode where = select.getWhere();
            CloneableList<ColumnBinding> sortItems = select.getOrderBy();
            CloneableList<AbstractCopyableDigest> groupBy = select.getGroupBy();
            CloneableList<NamedValue> top = select.getOutputs();
            boolean distinct = select.isDistinct();
            AbstractCopyableDigest offsetRows = select.getLimit();
            AbstractCopyableDigest offsetPercent = select.getOffset();
            
            // table statement
            CloneableList<TableReference> fromTable = select.getTables();
            boolean nestedJOinRemoved = false;
            for (int i = 0; i < fromTable.size(); ++i) {
                TableReference left = fromTable.get(i);
                if (left.hasParent()) {
                    // flatten the nested table
                    TableReference newLeft = unnestJoin(left);
                    fromTable.set(i, newLeft);
                    nestedJOinRemoved = true;
                    left = newLeft;
                }
                if (!QueryUtils.hasNestedJoin(left)) {
                    continue;
                }
                if (QueryUtils.hasFurtherJoins(left)) {
                    fromTable.set(i, unnestJoin(left));
                } else {
                    // throwNotSupported always throws, so this ends the rule for the whole
                    // statement, and normalizeWithErrors records the failure.
                    throwNotSupported(NESTED_JOIN_RULE, statement);
                }
            }
            if (nestedJOinRemoved) {
                PagedRequestBase pending = new SelectStatement(selectItems, having, where, sortItems, groupBy, statement.isCompleted(), fromTable, top, distinct, offsetRows, offsetPercent, select.isReady(), statement.getOptions());
                pending.setHints(statement.getHints());
                return pending;
            }
        }
        return statement;
    }

    /**
     * Rebuilds a join chain step by step. It starts from the table's parent, its subquery or its
     * plain name, then for each join wraps the result so far as the parent of a new reference and
     * appends a copy of the next right table.
     */
    private static TableReference flattenNestedTable(TableReference table) throws Exception {
        // A null table or a table without a join has nothing to flatten and comes back as the same
        // object.
        if (table == null || table.getJoin() == null) {
            return table;
        }

        TableReference result;
        if (table.hasParent()) {
            result = table.getParent();
        } else if (table.hasSubquery()) {
            result = new TableReference(table.getSubquery(), table.getAliasName());
        } else {
            result = new TableReference(table.getTableName(), table.getAliasName());
        }

        ColumnFilter join = table.getJoin();
        while (true) {
            TableReference rightTable = join.getTable();
            // The right table is copied with its join removed, so only the loop decides what
            // follows it; the loop stops at the table whose own join is null.
            TableReference rightCopy = new TableReference(rightTable.getCatalogName(),
                                    rightTable.getSchemaName(),
                                    rightTable.getTableName(),
                                    rightTable.getAliasName(),
                                    null,
                                    rightTable.getParent(),
                                    rightTable.getSubquery(),
                                    rightTable.getContext());
            result = appendJoin(new TableReference(null, result), rightCopy, join.getKind(), join.getCondition());
            if (rightTable.getJoin() == null) {
                break;
            }
            join = rightTable.getJoin();
        }
        return result;
    }

    /**
     * Descends through parents to the innermost table and copies it without join or parent as the
     * new head. Then it appends either every join collected from the right-hand side or just the
     * table's own single join.
     */
    private static TableReference unnestJoin(TableReference table) throws Exception {
        TableReference newLeft = table;
        if (table.hasParent()) {
            TableReference left2 = table.getParent();
            newLeft = unnestJoin(left2);
        } else {
            newLeft = new TableReference(table.getCatalogName(), table.getSchemaName(), table.getTableName(), table.getAliasName(), null, null, table.getSubquery(), table.getContext());
        }

        // The collected list starts with the table's own join, followed by what
        // JoinCollector.appendRelatedTables finds from its right table; if the table has no join
        // the list stays empty.
        if (QueryUtils.hasFurtherJoins(table)) {
            // ((A join B) join (C join D)) => A join B join C join D
            CloneableList<ColumnFilter> joins = new CloneableList<ColumnFilter>();
            if (table.hasFunction()) {
                joins.add(table.getJoin());
                JoinCollector.appendRelatedTables(joins, table.getJoin().getTable());
            }
            for (int i = 0; i < joins.size(); ++i) {
                ColumnFilter join = joins.get(i);
                TableReference rightOrigin = join.getTable();
                TableReference right = rightOrigin;
                // Each right table is reduced to its innermost parent and copied without join or
                // parent, so nesting on the right is dropped and only the collected joins define
                // the chain.
                while (right.hasParent()) {
                    right = right.getParent();
                }
                right = new TableReference(right.getCatalogName(), 
                                           right.getSchemaName(), 
                                           right.getTableName(), 
                                           right.getAliasName(),
                                           null,
                                           null,
                                           right.getSubquery(),
                                           right.getContext());
                newLeft = appendJoin(newLeft, right, join.getKind(), join.getCondition());
            }
        } else {
            // ((A join B) join C) => A join B join C
            ColumnFilter join = table.getJoin();
            newLeft = appendJoin(newLeft, join.getTable(), join.getKind(), join.getCondition());
        }
        
        return newLeft;
    }

    /**
     * A right join B => B left join A
     */
    private static TableReference convertRightToLeftJoin(TableReference result) throws Exception {
        // A null table or a table without a join has nothing to convert and is returned as is.
        if (null == result || !result.hasFunction()) {
            return result;
        }
        // The parent side is converted first; the table is rebuilt only when that recursion
        // returned a different object.
        if (result.hasParent()) {
            TableReference left = result.getParent();
            TableReference newLeft = convertRightToLeftJoin(left);
            if (left != newLeft) {
                result = new TableReference(result.getCatalogName(),
                                            result.getSchemaName(),
                                            result.getTableName(),
                                            result.getAliasName(),
                                            result.getJoin(),
                                            newLeft,
                                            result.getSubquery(),
                                            result.getContext());
            }
        }
        if (result.getJoin() != null) {
            ColumnFilter join = result.getJoin();
            // Only the join directly on this table is checked; for A RIGHT JOIN B ON c the result
            // is B LEFT JOIN A ON c, keeping condition, hint and USING.
            if (JoinKind.RIGHT == join.getKind()) {
                TableReference right = join.getTable();
                if (right.hasParent()) {
                    right = convertRightToLeftJoin(right);
                }
                TableReference table = right;

                TableReference newLeft;
                // The old head becomes the joined table in one of these forms: a wrapper around
                // its parent, a reference built from its subquery, name and alias, a reference
                // built from its context, or a plain copy without the join.
                if (result.hasParent()) {
                    TableReference left = result.getParent();
                    newLeft = new TableReference(null, left);
                } else if (result.hasSubquery()) {
                    newLeft = new TableReference(result.getSubquery(), result.getTableName(), result.getAliasName());
                } else if (result.hasContext()) {
                    newLeft = new TableReference(result.getContext());
                } else {
                    newLeft = new TableReference(result.getCatalogName(), result.getSchemaName(), result.getTableName(), result.getAliasName(), null, result
                            .getParent(), result.getSubquery(), result.getContext());
                }
                ColumnFilter newJoin =  new ColumnFilter(JoinKind.LEFT, newLeft, join.getCondition(), join.getHint(), join.getUsing());
                result = new TableReference(table.getCatalogName(),
                                            table.getSchemaName(),
                                            table.getTableName(),
                                            table.getAliasName(),
                                            newJoin,
                                            table.getParent(),
                                            table.getSubquery(),
                                            table.getContext());
                // A join that followed the right table is appended after the new LEFT join with
                // its kind and condition only.
                if (table.getJoin() != null) {
                    result = appendJoin(result, table.getJoin().getTable(), table.getJoin().getKind(), table.getJoin().getCondition());
                }
            }
        }    
        return result;
    }

    /**
     * Depth-first search: first the parent chain, then along the join chain; it returns true at
     * the first RIGHT join found, and false for null or for a table with no join.
     */
    private static boolean hasRightJoin(TableReference result) {
        boolean hasRightJoin = false;
        
        if (null == result) {
            return hasRightJoin;
        }

        if (!result.hasFunction()) {
            return hasRightJoin;
        }
        if (result.hasParent()) {
            TableReference table = result.getParent();
            hasRightJoin = hasRightJoin(table);
        }
        if (!hasRightJoin && result.hasFunction()) {
            ColumnFilter join = result.getJoin();
            if (JoinKind.RIGHT == join.getKind()) {
                hasRightJoin = true;
            } else {
                TableReference table = join.getTable();
                hasRightJoin = hasRightJoin(table);
            }
        }
        return hasRightJoin;
    }

    /**
     * Qualifies unqualified columns in an ON condition; a join without a condition comes back as
     * the same object.
     */
    private static ColumnFilter resolveJoinCondition(ColumnFilter join, CloneableList<TableReference> columnTables) throws Exception {
        ColumnFilter newJoin = join;
        if (join.getCondition() != null) {
            SourceNode joinCriteria = resolveCriteriaTables(columnTables, join.getCondition());
            newJoin = new ColumnFilter(join.getKind(), join.getTable(), joinCriteria, join.getHint(), join.getUsing());
        }
        return newJoin;
    }

    /**
     * Builds a new ORDER BY list in which only unqualified column expressions get a table.
     * Relation, selected and hidden flags are kept, and the entry is rebuilt even when no matching
     * table is found.
     */
    private static CloneableList<ColumnBinding> resolveSortItems(CloneableList<ColumnBinding> sortItems,
                                                                 CloneableList<TableReference> columnTables) throws Exception {
        CloneableList<ColumnBinding> newSortItems = new CloneableList<ColumnBinding>();
        for (ColumnBinding sortItem : sortItems) {
            if (sortItem.getExpression() instanceof ColumnAlias) {
                ColumnAlias sortColumn = (ColumnAlias)sortItem.getExpression();
                if(null == sortColumn.getTable()) {
                    sortColumn = resolveColumnTable(columnTables, sortColumn);
                    newSortItems.add(new ColumnBinding(sortColumn, sortItem.getRelation(), sortItem.isSelected(), sortItem.isHidden()));
                } else {
                    newSortItems.add(sortItem);
                }
            } else {
                newSortItems.add(sortItem);
            }
        }
        return newSortItems;
    }

    /**
     * Same rule as resolveSortItems applied to GROUP BY items, which are bare expressions, not
     * bindings.
     */
    private static CloneableList<AbstractCopyableDigest> resolveExpressionList(CloneableList<AbstractCopyableDigest> sortItems,
                                                                 CloneableList<TableReference> columnTables) throws Exception {
        CloneableList<AbstractCopyableDigest> newSortItems = new CloneableList<AbstractCopyableDigest>();
        for (AbstractCopyableDigest sortOrderItem : sortItems) {
            if (sortOrderItem instanceof ColumnAlias) {
                ColumnAlias sortItem = (ColumnAlias)sortOrderItem;
                if(null == sortItem.getTable()) {
                    sortItem = resolveColumnTable(columnTables, sortItem);
                    newSortItems.add(sortItem);
                } else {
                    newSortItems.add(sortOrderItem);
                }
            } else {
                newSortItems.add(sortOrderItem);
            }
        }
        return newSortItems;
    }

    /**
     * Walks the join chain from the top and moves every filter that is not a column equality out
     * of the ON conditions into criteria. For FROM a JOIN b ON a.id = b.id AND b.x > 1 WHERE a.y =
     * 2, the ON keeps a.id = b.id and WHERE becomes a.y = 2 AND b.x > 1.
     */
    private static void splitCriteria(TableReference[] fromTable, SourceNode[] criteria) throws Exception {
        TableReference result = fromTable[0];
        TableReference previousResult = fromTable[0];
        SourceNode previousCriteria = criteria[0];
        // Cleared so that the array collects only the filters taken from joins; the original WHERE
        // is added back at the end.
        criteria[0] = null;
        
        TableReference table = result;
        Vector<TableReference> topDownTableList = new Vector<TableReference>();
        {
            // since the filter criteria belongs to table joins, we need to collect the join filters for further use
            ColumnFilter join = table.getJoin();
            while (join != null) {
                SourceNode joinFilters = join.getCondition();
                // ON conditions that are missing or are already a plain column equality are left
                // as they are.
                if (!QueryUtils.isNoneOrColumnEquality(joinFilters)) {
                    SourceNode[] joinCriteria = new SourceNode[] { joinFilters };
                    // The static type SourceNode[] selects the criteria-splitting overload, not
                    // this table overload.
                    splitCriteria(joinCriteria, criteria);
                    join = new ColumnFilter(join.getKind(), join.getTable(), joinCriteria[0], join.getHint(), join.getUsing());
                }
                topDownTableList.add(new TableReference(table.getCatalogName(),
                                                       table.getSchemaName(),
                                                       table.getTableName(),
                                                       table.getAliasName(),
                                                       join,
                                                       table.getParent(),
                                                       table.getSubquery(),
                                                       table.getContext()));
                // Moves to the right table. A table without a join is not added to the list
                // itself, because the previous entry's join still points to it.
                table = join.getTable();
                join = table.getJoin();
            }
        }

        // Relinks from the bottom up: each rebuilt entry's join is made to point at the rebuilt
        // entry below it. Without this step the cleaned ON conditions of deeper joins would be
        // lost.
        if (topDownTableList.size() > 0) {
            previousResult = topDownTableList.get(topDownTableList.size() - 1); // create the filtered join reference from bottom to top
            for (int i = topDownTableList.size() - 1; i >= 1; --i) {
                TableReference source = previousResult;
                TableReference sink = topDownTableList.get(i - 1);
                ColumnFilter join = sink.getJoin();
                previousResult = new TableReference(sink.getCatalogName(), 
                                                         sink.getSchemaName(),
                                                         sink.getTableName(),
                                                         sink.getAliasName(),
                                                         new ColumnFilter(join.getKind(), source, join.getCondition(), join.getHint(), join.getUsing()),
                                                         sink.getParent(),
                                                         sink.getSubquery(),
                                                         sink.getContext());
            }
        }
        
        // handle the table reference
        fromTable[0] = previousResult;

        // handle the filter criteria
        if (previousCriteria != null) {
            // The original WHERE comes first and the extracted filters are ANDed after it.
            if (criteria[0] != null) {
                criteria[0] = new LogicalExpression2(previousCriteria, ConditionOperator.And, criteria[0]);
            } else {
                criteria[0] = previousCriteria;
            }
        }
    }

    /**
     * Moves comparisons that are not column equalities from t1, a join condition, into t2, the
     * collected filters. For t1 = a.id = b.id AND b.x > 1 with empty t2, the equality stays, t2
     * becomes b.x > 1 and t1 becomes a.id = b.id.
     */
    private static void splitCriteria(SourceNode[] t1Criteria, SourceNode[] t2Criteria) throws Exception {
        SourceNode previousCriteria = t1Criteria[0];
        SourceNode previousResult = t1Criteria[0];
        SourceNode caveat = t2Criteria[0];
        SourceNode previousCaveat = t2Criteria[0];
        if(previousCriteria instanceof LogicalExpression2) {
            LogicalExpression2 logical = (LogicalExpression2)t1Criteria[0];
            SourceNode left = (SourceNode)logical.getLeftOperand();
            boolean inner = false;
            SourceNode[] leftCriteria = new SourceNode[] { left };
            // A side that is missing or already a column equality is kept as it is.
            if(!QueryUtils.isNoneOrColumnEquality(left)) {
                splitCriteria(leftCriteria, t2Criteria);
                inner = true;
            }
            SourceNode right = (SourceNode)logical.getRightOperand();
            boolean or = false;
            SourceNode[] rightCriteria = new SourceNode[] { right };
            if(!QueryUtils.isNoneOrColumnEquality(right)) {
                splitCriteria(rightCriteria, t2Criteria);
                or = true;
            }

            // The node is rebuilt from the sides that remain; if both sides were moved out, the
            // join condition becomes null.
            if(inner || or) {
                if(leftCriteria[0] != null && rightCriteria[0] != null) {
                    previousResult = new LogicalExpression2(leftCriteria[0], logical.getOperator(), rightCriteria[0]);
                    previousCaveat = t2Criteria[0];
                } else if(leftCriteria[0] != null) {
                    previousResult = leftCriteria[0];
                    previousCaveat = t2Criteria[0];
                } else if(rightCriteria[0] != null) {
                    previousResult = rightCriteria[0];
                    previousCaveat = t2Criteria[0];
                } else {
                    previousResult = null;
                    previousCaveat = t2Criteria[0];
                }
            }
        }
        else if(previousCriteria instanceof BaseTask
        		&& !QueryUtils.isColumnEquality((BaseTask)previousCriteria)) {
            previousResult = null;
            previousCriteria = t1Criteria[0];
            if (previousCaveat != null) {
                // Filters already collected stay first, and the new comparison is ANDed after
                // them.
                previousCaveat = new LogicalExpression2(caveat, ConditionOperator.And, previousCriteria);
            } else {
                previousCaveat = previousCriteria;
            }
        }
        t1Criteria[0] = previousResult;
        t2Criteria[0] = previousCaveat;
    }

    /**
     * When QueryUtils.hasImplicitJoin holds, the FROM list is folded from right to left into one
     * chain joined with the given kind, and subqueries in it are processed first. Otherwise only
     * the main table's own subquery is processed, and the statement is edited in place.
     */
    private static PagedRequestBase applyJoinType(PagedRequestBase statement, JoinKind type) throws Exception {
        if (QueryUtils.hasImplicitJoin(statement)) {
            SelectStatement select = (SelectStatement)statement;
            CloneableList<ColumnAlias> selectItems = select.getColumns();
            SourceNode having = select.getHaving();
            SourceNode where = select.getWhere();
            CloneableList<ColumnBinding> sortItems = select.getOrderBy();
            CloneableList<AbstractCopyableDigest> groupBy = select.getGroupBy();
            CloneableList<TableReference> fromTable = select.getTables();
            CloneableList<NamedValue> top = select.getOutputs();
            boolean distinct = select.isDistinct();
            AbstractCopyableDigest offsetRows = select.getLimit();
            AbstractCopyableDigest offsetPercent = select.getOffset();
            
            boolean processed = false;
            if (type == JoinKind.INNER) {
                // INNER needs exactly two tables and a join condition for them in WHERE; any other
                // kind needs neither.
                processed = 2 == fromTable.size() && QueryUtils.hasJoinCondition(where, fromTable.get(0), fromTable.get(1));
            }
            // Equivalent to: the kind is not INNER, or the INNER conditions were met. For INNER
            // with three tables, or with no join condition in WHERE, this throws.
            if (!(type == JoinKind.INNER && processed || type != JoinKind.INNER)) {
                throwNotSupported(IMPLICIT_JOIN_RULE, statement);
            }
    
            SourceNode[] criteriaRef = null;
            SourceNode joinCriteria = null;
    
            // For FROM a, b with WHERE a.id = b.aid AND a.x > 1, the equality becomes the ON
            // condition and WHERE keeps a.x > 1.
            if (processed) {
                criteriaRef = new SourceNode[] { where };
                joinCriteria = extractJoinCondition(criteriaRef, fromTable.get(0), fromTable.get(1));
                where = criteriaRef[0];
            }
            
            // table references
    
            TableReference right = select.getTables().get(select.getTables().size() - 1);
            // A subquery in the last table is normalized with the same join kind before it becomes
            // the start of the chain.
            if(right.hasSubquery()) {
                PagedRequestBase subStatement = right.getSubquery();
                PagedRequestBase newSubStatement = applyJoinType(subStatement, type);
                right = new TableReference(newSubStatement, right.getTableName(),right.getAliasName());
            }
            // For FROM a, b, c with CROSS: b is joined to c first, then a is joined to that chain,
            // giving a, b and c chained in order. joinCriteria is null for every kind except
            // INNER, where only one join is built.
            for (int i = fromTable.size() - 1; i >= 1; --i) {
                TableReference left = fromTable.get(i - 1);
                if(left.hasSubquery()) {
                    PagedRequestBase subStatement = left.getSubquery();
                    PagedRequestBase newSubStatement = applyJoinType(subStatement, type);
                    left = new TableReference(newSubStatement, left.getTableName(), left.getAliasName());
                }
                right = appendJoin(left, right, type, joinCriteria);
            }
            SelectStatement pending = new SelectStatement(selectItems, having, where, sortItems, groupBy, statement.isCompleted(), right, top, distinct, offsetRows, offsetPercent, select.isReady(), statement.getOptions());
            pending.setHints(select.getHints());
            return pending;
        }
        if (statement instanceof SelectStatement && hasQueryTable(statement.getTable())) {
            TableReference tableReference = ((SelectStatement)statement).getTable();
            if(tableReference.hasSubquery()) {
                PagedRequestBase subStatement = tableReference.getSubquery();
                PagedRequestBase newSubStatement = applyJoinType(subStatement, type);
                // The rebuilt main table keeps name, alias and join, with the new subquery;
                // catalog, schema, parent and context are not kept.
                tableReference = new TableReference(null, null, tableReference.getTableName(), tableReference.getAliasName(), tableReference.getJoin(), null, newSubStatement, null);
            }
            // Edits the given statement, so the caller gets the same object back.
            statement.setFromTable(tableReference);
            return statement;
        }
        return statement;
    }

	private static PagedRequestBase resolveTableAliases(PagedRequestBase statement) throws Exception {
	    if (statement instanceof SelectStatement) {
            SelectStatement select = (SelectStatement)statement;
            CloneableList<ColumnAlias> selectItems = select.getColumns();
            SourceNode having = select.getHaving();
            SourceNode where = select.getWhere();
            CloneableList<ColumnBinding> sortItems = select.getOrderBy();
            CloneableList<AbstractCopyableDigest> groupBy = select.getGroupBy();
            CloneableList<TableReference> fromTable = select.getTables();
            CloneableList<NamedValue> top = select.getOutputs();
            // Tables that qualified columns are resolved against, as QueryUtils.getSourceTables
            // reports them for this statement.
            CloneableList<TableReference> columnTables = QueryUtils.getSourceTables(statement);
            boolean distinct = select.isDistinct();
            AbstractCopyableDigest offsetRows = select.getLimit();
            AbstractCopyableDigest offsetPercent = select.getOffset();
            
            // The select list, GROUP BY and ORDER BY lists are edited in place by their helpers;
            // WHERE and HAVING are rebuilt.
            CloneableList<ColumnAlias> selectItems2 = resolveSelectColumns(selectItems, columnTables);
            SourceNode where2 = resolveCriteriaColumns(where, columnTables);
            SourceNode having2 = resolveCriteriaColumns(having, columnTables);
            CloneableList<AbstractCopyableDigest> groupBy2 = resolveOperandTables(groupBy, columnTables);
            CloneableList<ColumnBinding> sortItems2 = resolveSortTables(sortItems, columnTables);
            // Each FROM entry is replaced so that the column references in its ON conditions are
            // resolved as well.
            for (int i = 0; i < fromTable.size(); ++i) {
                TableReference joinTable = fromTable.get(i);
                fromTable.set(i, resolveJoinTableColumns(joinTable, columnTables));
            }
    
            PagedRequestBase pending = new SelectStatement(selectItems2, having2, where2, sortItems2, groupBy2, select.isCompleted(), fromTable, top, distinct, offsetRows, offsetPercent, select.isReady(), statement.getOptions());
            pending.setHints(statement.getHints());
            return pending;
	    }
	    return statement;
    }

	/*
	 * !(a > b) -> (a <= b)
	 */
	private static PagedRequestBase normalizeNotCriteria(PagedRequestBase statement) throws Exception {
	    if (statement instanceof SelectStatement) {
            SelectStatement select = (SelectStatement)statement;
            CloneableList<ColumnAlias> selectItems = select.getColumns();
            SourceNode having = select.getHaving();
            SourceNode where = select.getWhere();
            CloneableList<ColumnBinding> sortItems = select.getOrderBy();
            CloneableList<AbstractCopyableDigest> groupBy = select.getGroupBy();
            CloneableList<TableReference> fromTable = select.getTables();
            CloneableList<NamedValue> top = select.getOutputs();
            boolean distinct = select.isDistinct();
            AbstractCopyableDigest offsetRows = select.getLimit();
            AbstractCopyableDigest offsetPercent = select.getOffset();
            
            
            // Only WHERE is processed; HAVING is passed through as it is, and a new statement is
            // built even if nothing changed.
            SourceNode where2 = expandNegatedCriteria(where);
            PagedRequestBase pending = new SelectStatement(selectItems, having, where2, sortItems, groupBy, statement.isCompleted(), fromTable, top, distinct, offsetRows, offsetPercent, select.isReady(), statement.getOptions());
            pending.setHints(statement.getHints());
            return pending;
	    }
	    return statement;
	}

	// a < b -> b > a
	private static PagedRequestBase normalizeCriteria(PagedRequestBase statement) throws Exception {    
	    if (statement instanceof SelectStatement) {
            SelectStatement select = (SelectStatement)statement;
            CloneableList<ColumnAlias> selectItems = select.getColumns();
            SourceNode having = select.getHaving();
            SourceNode where = select.getWhere();
            CloneableList<ColumnBinding> sortItems = select.getOrderBy();
            CloneableList<AbstractCopyableDigest> groupBy = select.getGroupBy();
            CloneableList<TableReference> fromTable = select.getTables();
            CloneableList<NamedValue> top = select.getOutputs();
            boolean distinct = select.isDistinct();
            AbstractCopyableDigest offsetRows = select.getLimit();
            AbstractCopyableDigest offsetPercent = select.getOffset();
            
            // Only WHERE is processed, e.g. 5 < price becomes price > 5; HAVING is untouched.
            SourceNode where2 = flipComparisonOperators(where);
            PagedRequestBase pending = new SelectStatement(selectItems, having, where2, sortItems, groupBy, statement.isCompleted(), fromTable, top, distinct, offsetRows, offsetPercent, select.isReady(), statement.getOptions());
            pending.setHints(statement.getHints());
            return pending;
	    }
	    return statement;
	}

	/*
	 * (true and (a > b)) -> (a > b)
	 */
	private static PagedRequestBase minimizeCriteria(PagedRequestBase statement) throws Exception {
	    if (statement instanceof SelectStatement) {
            SelectStatement select = (SelectStatement)statement;
            CloneableList<ColumnAlias> selectItems = select.getColumns();
            SourceNode having = select.getHaving();
            SourceNode where = select.getWhere();
            CloneableList<ColumnBinding> sortItems = select.getOrderBy();
            CloneableList<AbstractCopyableDigest> groupBy = select.getGroupBy();
            CloneableList<TableReference> fromTable = select.getTables();
            CloneableList<NamedValue> top = select.getOutputs();
            boolean distinct = select.isDistinct();
            AbstractCopyableDigest offsetRows = select.getLimit();
            AbstractCopyableDigest offsetPercent = select.getOffset();
            
        	boolean hasSimplifiedCriteria = false;
            // A null result means the clause turned out to have no conditions left.
            SourceNode where2 = (SourceNode)simplifyBooleanCriteria(where);
            // Reference comparison: the helper returns the same object when nothing was
            // simplified, so only a changed clause triggers a rebuild.
            if(where2 != where) {
                hasSimplifiedCriteria = true;
            }
            SourceNode having2 = (SourceNode)simplifyBooleanCriteria(having);
            if(having2 != having) {
                hasSimplifiedCriteria = true;
            }
            if(hasSimplifiedCriteria) {
                PagedRequestBase pending = new SelectStatement(selectItems, having2, where2, sortItems, groupBy, statement.isCompleted(), fromTable, top, distinct, offsetRows, offsetPercent, select.isReady(), statement.getOptions());
                pending.setHints(statement.getHints());
                return pending;
            }
	    }
	    return statement;
	}

	/**
	 * Returns null for a condition that reduces to true and a FALSE comparison for one that
	 * reduces to false. In an AND, a constant true side is dropped; in an OR, a constant false
	 * side is dropped and a constant true side makes the result null. Sides that are not constants
	 * are simplified recursively, and a side that becomes null is dropped.
	 */
	private static AbstractCopyableDigest simplifyBooleanCriteria(AbstractCopyableDigest ab) throws Exception {
		AbstractCopyableDigest result = ab;

		if(ab instanceof LogicalExpression2) {
            LogicalExpression2 logical = (LogicalExpression2)ab;
            AbstractCopyableDigest left = logical.getLeftOperand();
            AbstractCopyableDigest right = logical.getRightOperand();
            if(ConditionOperator.And == logical.getOperator()) {
            	if(QueryUtils.isConstant(left)) {
            		if(left.createContext().asBoolean(true)) {
            			result = simplifyBooleanCriteria(right);
            		} else { //false and anything -> false
            			// A single false operand decides the AND, so it is replaced by a FALSE
            			// comparison with no operands.
            			result = new BaseTask(null, CompareOperator.FALSE, null);
            		}
            	} else if(QueryUtils.isConstant(right)) {
        			if(right.createContext().asBoolean(true)) {
            			result = simplifyBooleanCriteria(left);
            		} else { //false and anything -> false
            			result = new BaseTask(null, CompareOperator.FALSE, null);
            		}
            	} else {
            		// simplify the sub criteria 
            		left = simplifyBooleanCriteria(left);
            		right = simplifyBooleanCriteria(right);
            		if (left != null && right != null) {
            			result = new LogicalExpression2(left, ConditionOperator.And, right);
            		} else if (left != null) {
            			result = left;
            		} else if (right != null) {
            			result = right;
            		} else {
            			result = null;
            		}
            	}
            } else if(ConditionOperator.Or == logical.getOperator()) {
            	if(QueryUtils.isConstant(left)) {
            		if(left.createContext().asBoolean(false)) {
            			// A single true operand decides the OR, so no condition remains.
            			result = null;
            		} else { //anything or false -> anything
            			result = simplifyBooleanCriteria(right);
            		}
            	} else if(QueryUtils.isConstant(right)) {
        			if(right.createContext().asBoolean(false)) {
            			result = null;
            		} else { //anything or false -> anything
            			result = simplifyBooleanCriteria(left);
            		}
            	} else {
            		// simplify the sub criteria 
            		left = simplifyBooleanCriteria(left);
            		right = simplifyBooleanCriteria(right);
            		if (left != null && right != null) {
            			result = new LogicalExpression2(left, ConditionOperator.Or, right);
            		} else if (left != null) {
            			result = left;
            		} else if (right != null) {
            			result = right;
            		} else {
            			result = null;
            		}
            	}
            } 
        } else if(ab instanceof BooleanTest) {
        	AbstractCopyableDigest node =  ((BooleanTest)ab).getOperand();
        	// For a BooleanTest: a constant true operand gives a FALSE comparison and a constant
        	// false operand gives null. Otherwise the node is rebuilt only when its operand
        	// simplified to a different, non-null node.
        	if(QueryUtils.isConstant(node)) {
                if(node.createContext().asBoolean(true)) {
                	result = new BaseTask(null, CompareOperator.FALSE, null);
                } else {
                	result = null;
                }
            } else {
            	AbstractCopyableDigest resultNode = simplifyBooleanCriteria(node);
            	if(resultNode != node && resultNode != null) {
                	result = new BooleanTest(resultNode);
                }
            }
        } else if(ab instanceof BaseTask) {
        	BaseTask compare =  (BaseTask)ab;
        	// A comparison that QueryUtils.isConstant reports as constant is removed, giving null.
        	if(QueryUtils.isConstant(compare)) {
        		result = null;
        	}
        }
        
        //default return as is...
        return result;
	}

	/**
	 * AND/OR nodes are always rebuilt after recursing into sides that are criteria nodes. A
	 * comparison is swapped only when a NamedValue is on the left and a ColumnRef is on the right,
	 * with the operator mirrored; operators outside the six listed, such as LIKE, stay as they
	 * are.
	 */
	private static SourceNode flipComparisonOperators(SourceNode source) throws Exception {
	    SourceNode pending = source;
	    if(source instanceof LogicalExpression2) {
            LogicalExpression2 logical = (LogicalExpression2)source;
            AbstractCopyableDigest left = logical.getLeftOperand();
            AbstractCopyableDigest right = logical.getRightOperand();
            if(left instanceof SourceNode) {
                left = flipComparisonOperators((SourceNode)left);
            }
            if(right instanceof SourceNode) {
                right = flipComparisonOperators((SourceNode)right);
            }
            pending = new LogicalExpression2(left, logical.getOperator(), right);
        } else if(source instanceof BaseTask) {
            BaseTask compare = (BaseTask)source;
            if(compare.getRight() instanceof ColumnRef && compare.getLeft() instanceof NamedValue) {
                switch(compare.getOperator()) {
                case EQUAL:
                    pending = new BaseTask(compare.getRight(), CompareOperator.EQUAL, compare.getLeft());
                    break;
                case BIGGER_EQUAL:
                    // Mirrored, not negated: 5 >= a means a <= 5.
                    pending = new BaseTask(compare.getRight(), CompareOperator.SMALLER_EQUAL, compare.getLeft());
                    break;
                case BIGGER:
                    pending = new BaseTask(compare.getRight(), CompareOperator.SMALLER, compare.getLeft());
                    break;
                case SMALLER_EQUAL:
                    pending = new BaseTask(compare.getRight(), CompareOperator.BIGGER_EQUAL, compare.getLeft());   
                    break;
                case SMALLER:
                    pending = new BaseTask(compare.getRight(), CompareOperator.BIGGER, compare.getLeft());
                    break;
                case NOT_EQUAL:
                    pending = new BaseTask(compare.getRight(), CompareOperator.NOT_EQUAL, compare.getLeft());
                    break;
                default:
                    break;
                }
            }
        }

	    return pending;
	}

	// !(!(a or b) and !(d or c)) -> (a or b) or (d or c)
	private static SourceNode expandNegatedCriteria(SourceNode source) throws Exception {
	    SourceNode pending = source;
	    if(source instanceof LogicalExpression2) {
            LogicalExpression2 logical = (LogicalExpression2)source;
            AbstractCopyableDigest left = logical.getLeftOperand();
            AbstractCopyableDigest right = logical.getRightOperand();
            if(left instanceof SourceNode) {
                left = expandNegatedCriteria((SourceNode)left);
            }
            if(right instanceof SourceNode) {
                right = expandNegatedCriteria((SourceNode)right);
            }
            pending = new LogicalExpression2(left, logical.getOperator(), right);
        } else if(source instanceof BooleanTest) {
            pending = negateCriterion((SourceNode)((BooleanTest)source).getOperand());
        }
	    return pending;
	}

	// Executes a NOT operation against a search condition.
	private static SourceNode negateCriterion(SourceNode source) throws Exception {
		SourceNode pending = source;
		// Checked ahead of the BaseTask branch, so these criteria stay under an explicit
		// BooleanTest instead of being sent through the operator switch.
		if(source instanceof ConfiguredTask) {
            pending = new BooleanTest(source);
        } else if (source instanceof PredicateCriteria) {
        	pending = new BooleanTest(source);
        } else if(source instanceof LogicalExpression2) {
			LogicalExpression2 logical = (LogicalExpression2)source;
			AbstractCopyableDigest left = logical.getLeftOperand();
			AbstractCopyableDigest right = logical.getRightOperand();
			ConditionOperator conditionOp;
			// Any operator other than And is treated as Or, so it becomes And.
			if(logical.getOperator() == ConditionOperator.And) {
				conditionOp = ConditionOperator.Or;
			} else {
				conditionOp = ConditionOperator.And;
			}
			// NOT (x AND y) is rebuilt as NOT x OR NOT y, and the recursive pass then pushes each
			// NOT further down.
			pending = expandNegatedCriteria(new LogicalExpression2(new BooleanTest(left), conditionOp, new BooleanTest(right)));
		} else if(source instanceof BooleanTest) {
        	SourceNode node =  (SourceNode)(((BooleanTest)source).getOperand());
        	// NOT NOT x gives x, which is itself expanded in case it contains negations.
        	pending = expandNegatedCriteria(node);
        } else if(source instanceof BaseTask) {
			BaseTask compare = (BaseTask)source;
			CompareOperator compareOp;
			switch(compare.getOperator()) {
            case EQUAL:
                compareOp = CompareOperator.NOT_EQUAL;
                pending = new BaseTask(compare.getLeft(), compareOp, compare.getRight());
                break;
            case BIGGER_EQUAL:
                // NOT (a >= 5) is a < 5; each case below pairs an operator with its complement.
                compareOp = CompareOperator.SMALLER;
                pending = new BaseTask(compare.getLeft(), compareOp, compare.getRight());
                break;
            case BIGGER:
                compareOp = CompareOperator.SMALLER_EQUAL;
                pending = new BaseTask(compare.getLeft(), compareOp, compare.getRight());
                break;
            case SMALLER_EQUAL:
                compareOp = CompareOperator.BIGGER;
                pending = new BaseTask(compare.getLeft(), compareOp, compare.getRight());
                break;
            case SMALLER:
                compareOp = CompareOperator.BIGGER_EQUAL;
                pending = new BaseTask(compare.getLeft(), compareOp, compare.getRight());
                break;
            case NOT_EQUAL:
                compareOp = CompareOperator.EQUAL;
                pending = new BaseTask(compare.getLeft(), compareOp, compare.getRight());
                break;
            case IS_NOT:
                compareOp = CompareOperator.IS;
                pending = new BaseTask(compare.getLeft(), compareOp, compare.getRight());
                break;
            case IS:
                compareOp = CompareOperator.IS_NOT;
                pending = new BaseTask(compare.getLeft(), compareOp, compare.getRight());
                break;
            // FALSE, LIKE and IN have no complement operator here, so they stay under an explicit
            // BooleanTest.
            case FALSE:
            case LIKE:
            case IN:
                pending = new BooleanTest(source);
                break;
            case CUSTOM:
                pending = new BaseTask(compare.getLeft(), compare.getCustomOperator(), compare.getRight());
                break;
            default:
                break;
            }
        }
		return pending;
	}

	/**
	 * Turns a WHERE comparison against a scalar subquery into an INNER join with the subquery's
	 * table. The rebuilt main table is written into slot 0 of the FROM list, and WHERE is replaced
	 * with the result of rewriteSubQueryCriteria.
	 */
	private static PagedRequestBase normalizeSubQueryCriteria(PagedRequestBase statement) throws Exception {

	    if (statement instanceof SelectStatement) {
            SelectStatement select = (SelectStatement)statement;
            CloneableList<ColumnAlias> selectItems = select.getColumns();
            SourceNode having = select.getHaving();
            SourceNode where = select.getWhere();
            CloneableList<ColumnBinding> sortItems = select.getOrderBy();
            CloneableList<AbstractCopyableDigest> groupBy = select.getGroupBy();
            TableReference fromTable = select.getTable();
            CloneableList<TableReference> fromTables = select.getTables();
            CloneableList<NamedValue> top = select.getOutputs();
            boolean distinct = select.isDistinct();
            AbstractCopyableDigest offsetRows = select.getLimit();
            AbstractCopyableDigest offsetPercent = select.getOffset();
            select.getJoins();
            
    
            TableReference[] tableRef = new TableReference[] { fromTable };
            SourceNode[] criteriaRef = new SourceNode[] { where };
            // The select list is qualified in place when a subquery comparison is rewritten.
            rewriteSubQueryCriteria(selectItems, tableRef, criteriaRef);
            TableReference newTable = tableRef[0];
            SourceNode newWhere = criteriaRef[0];
            fromTables.set(0, newTable);
            PagedRequestBase pending = new SelectStatement(selectItems, having, newWhere, sortItems, groupBy, statement.isCompleted(), fromTables, top, distinct, offsetRows, offsetPercent, select.isReady(), statement.getOptions());
            pending.setHints(statement.getHints());
            return pending;
	    }
	    return statement;
	}

    /**
     * When QueryUtils.needsNoTable holds, the statement is replaced by a new one built from a null
     * argument that carries only the select list; hints and other clauses are not copied.
     */
    private static PagedRequestBase replaceConstantTable(PagedRequestBase statement) throws Exception {
        if (QueryUtils.needsNoTable(statement)) {
            SelectStatement newStatement = new SelectStatement(null);
            newStatement.setSelectItems(statement.getColumns());
            return newStatement;
        }
        return statement;
    }

	/**
	 * Works in two stages. First, a subquery in the main table is merged when canMergeStatements
	 * allows and rejected otherwise. Then, if the statement has joins and the first joined table
	 * holds a query, the joined subqueries are merged by the array overload. Both checks read the
	 * original statement, and the merges build on select.
	 */
	private static PagedRequestBase normalizeQueryTableExpr(PagedRequestBase statement) throws Exception {
	    if (statement instanceof SelectStatement) {
            // (select x1, x2 from T1 where x3 < v1) Q where x2 > v2
            // select x1, x2 from T1 where x3 < v1 and x2 > v2
	        SelectStatement select = (SelectStatement)statement;
            if (hasQueryTable(statement.getTable())) {
                if (statement.getTable().hasSubquery()) {
                    if(canMergeStatements(statement, statement.getTable().getSubquery())) { // mergeable
                        select = mergeTableExpr((SelectStatement)statement, statement.getTable());
                    } else {
                        throwNotSupported(TABLE_EXPR_WITH_QUERY_RULE, statement);
                    }
                }
                boolean hasNestedQueries = hasNestedQueries(statement);
                if (hasNestedQueries && hasQueryTable(statement.getTable().getJoin().getTable())) {
                    // Joined subqueries can be merged only when that subquery has no joins of its
                    // own.
                    boolean mergeable = !hasNestedQueries(statement.getTable().getJoin().getTable().getSubquery());
                    if (mergeable) {
                        TableReference table = select.getTable();
                        select = mergeTableExpr(select, new TableReference[] { table });
                    } else {
                        throwNotSupported(TABLE_EXPR_WITH_QUERY_RULE, statement);
                    }
                }
            }
            return select;
	    }
	    return statement;
	}

	/**
	 * True when the table, any of its parents, or any table along its join chain (each checked the
	 * same way) has a subquery; null gives false. The parent chain is checked first, and the join
	 * chain only when nothing was found there.
	 */
	private static boolean hasQueryTable(TableReference tableReference) throws Exception {
	    if (null == tableReference) {
            return false;
        }
	    boolean hasQuery = false;
	    if (tableReference.getSubquery() != null) {
            hasQuery = true;
        } else if(tableReference.getParent() != null) {
            hasQuery = hasQueryTable(tableReference.getParent());
        }
	    if (!hasQuery) {
    	    ColumnFilter join = tableReference.getJoin();
            while (join != null) {
                TableReference table = join.getTable();
                if (hasQueryTable(table)) {
                    hasQuery = true;
                    return hasQuery;
                }
                join = table.getJoin();
            }
	    }
	    return hasQuery;
	}

	/**
	 * True as soon as one entry of the list passes hasQueryTable.
	 */
	private static boolean anyHasQueryTable(CloneableList<TableReference> tableList) throws Exception {
        boolean hasNestedQuery = false;
        for (Iterator<TableReference> iterTableExpressions = tableList.iterator(); iterTableExpressions.hasNext();) {
            TableReference node = iterTableExpressions.next();
            if (hasQueryTable(node)) {
                hasNestedQuery = true;
                break;
            }
        }
        return hasNestedQuery;
    }

	private static PagedRequestBase checkQueryTableExpr(PagedRequestBase statement) throws Exception {
	    if(statement instanceof SelectStatement) {
		    if (hasQueryTable(statement.getTable())) {
		        return statement;
		    }
       }
	    return statement;
	}

	/**
	 * Keeps the smaller of two constant LIMIT values; e.g. 10 and 5 gives 5. If only limit2 is a
	 * NamedValue, limit2 is taken, so null and 5 gives 5; if limit2 is not a NamedValue, limit1 is
	 * kept.
	 */
	private static AbstractCopyableDigest chooseSmallerLimit(AbstractCopyableDigest limit1, AbstractCopyableDigest limit2) throws Exception {
		AbstractCopyableDigest pending = limit1;
		if (limit2 instanceof NamedValue) {
			if (limit1 instanceof NamedValue) {
				int l1 = limit1.createContext().asInt(-1);
				int l2 = limit2.createContext().asInt(-1);
				if(l2 < l1) {
					pending = limit2;
				}
			} else {
				pending = limit2;
			}
		}
		return pending;
	}

	/**
	 * Plain tables come back as they are. Otherwise the parent is resolved recursively first, then
	 * the ON condition is resolved and the right table recursed into. The rebuilt join takes only
	 * kind, table and condition.
	 */
	private static TableReference resolveJoinTableColumns(TableReference joinTable,
	                                                      CloneableList<TableReference> columnTables) throws Exception {
        TableReference resultTable = joinTable;

	    if(!isPlainTable(joinTable)) {
	        // left expression
	        if (joinTable.hasParent()) {
	            TableReference left = resolveJoinTableColumns(joinTable.getParent(), columnTables);
	            // The rebuilt reference keeps every field except the parent, which is replaced by
	            // the resolved one.
	            joinTable = new TableReference(joinTable.getCatalogName(), joinTable.getSchemaName(), joinTable.getTableName(),
	                                                     joinTable.getAliasName(), joinTable.getJoin(), left, joinTable.getSubquery(), joinTable.getContext());
	            resultTable = joinTable;
	        }
	        // right expression
	        if (joinTable.hasFunction()) {
	            ColumnFilter join = joinTable.getJoin();
	            SourceNode joinCriteria = resolveCriteriaColumns(join.getCondition(), columnTables);
	            TableReference right = resolveJoinTableColumns(join.getTable(), columnTables);
	            ColumnFilter newJoin = new ColumnFilter(join.getKind(), right, joinCriteria);
	            joinTable = new TableReference(joinTable.getCatalogName(), joinTable.getSchemaName(), joinTable.getTableName(),
	                                                     joinTable.getAliasName(), newJoin, joinTable.getParent(), joinTable.getSubquery(), joinTable.getContext());
	            resultTable = joinTable;
	        }
	    }
	    return resultTable;
	}

    // merges the sub query of the given query table into the statement
    private static SelectStatement mergeTableExpr(SelectStatement select, TableReference queryTable) throws Exception {
        // Outer clauses are read up front, because they are replaced one by one below once merged
        // with the subquery's clauses.
        CloneableList<ColumnAlias> selectItems = select.getColumns();
        SourceNode having = select.getHaving();
        SourceNode where = select.getWhere();
        CloneableList<ColumnBinding> sortItems = select.getOrderBy();
        CloneableList<AbstractCopyableDigest> groupBy = select.getGroupBy();
        boolean distinct = select.isDistinct();
        AbstractCopyableDigest offsetRows = select.getLimit();
        AbstractCopyableDigest offsetPercent = select.getOffset();
        CloneableList<NamedValue> top = select.getOutputs();
        TableReference mainTable = select.getTable();
        PagedRequestBase subStatement = queryTable.getSubquery();
        PagedRequestBase normalizedSub;
        // A subquery that needs no table is not normalized further; if it has no table at all it
        // gets the placeholder name NO_TABLE_QUERY_TABLE, because later steps read its table.
        if (QueryUtils.needsNoTable(subStatement)) {
            if (null == subStatement.getTable()) {
                subStatement.setFromTable(new TableReference("NO_TABLE_QUERY_TABLE"));
            }
            normalizedSub = subStatement;
        } else {
            normalizedSub = normalizeQueryTableExpr(subStatement);
        }
        // Its columns are read after alias resolution, so the outer references map onto resolved
        // subquery columns.
        PagedRequestBase resolvedSub = resolveTableAliases(normalizedSub);
        CloneableList<ColumnAlias> subColumns = resolvedSub.getColumns();
        // Identity test: if normalizing or resolving produced a new statement, the query table is
        // rebuilt around it so the column expansion below sees the resolved subquery.
        if (subStatement != resolvedSub) {
            queryTable = new TableReference(resolvedSub, queryTable.getTableName(), queryTable.getAliasName());
        }
        // Outer columns that come from the query table are replaced by the subquery's columns;
        // other columns are kept.
        CloneableList<ColumnAlias> selectItems2 = expandSubQueryColumns(selectItems, queryTable);
        if (hasJoins(resolvedSub)) {
            // When the subquery joins tables, ColumnAliasResolver is given the subquery's columns
            // under the query table's normalized alias.
            Hashtable<String, CloneableList<ColumnAlias>> columnsByTable = new Hashtable<String, CloneableList<ColumnAlias>>();
            columnsByTable.put(StringUtils2.normalizeName(queryTable.getAliasName()), subColumns);
            ColumnAliasResolver resolver = new ColumnAliasResolver(columnsByTable);
            // The resolver edits the select statement in place, so the expanded list is set first
            // and every clause is read back from it afterwards.
            select.setSelectItems(selectItems2);
            resolver.rewrite(new StatementContext(null, select, StatementKind.SELECT));
            selectItems2 = select.getColumns();
            where = select.getWhere();
            having = select.getHaving();
            sortItems = select.getOrderBy();
            groupBy = select.getGroupBy();
        }
        // When the subquery has a WHERE, sort items from getRecords or grouping items from
        // getChildren, and no joins, its columns are qualified with the main table's alias before
        // its clauses are merged.
        if ((resolvedSub.getWhere() != null || resolvedSub.getRecords().size() > 0 || resolvedSub.getChildren().size() > 0) && !hasNestedQueries(resolvedSub)) {
            new TableAliasQualifier(new TableReference(mainTable.getAliasName(), mainTable.getAliasName())).rewrite(new StatementContext(null, resolvedSub, StatementKind.SELECT));
        }
        // Outer conditions are first mapped onto the qualified subquery columns, e.g. an outer
        // total > 5 becomes a comparison on the subquery column aliased total; the subquery's
        // WHERE is then ANDed after them.
        SourceNode where2 = combineCriteria(resolveCriteriaExpressions(where, qualifySubQueryColumns(queryTable)), resolvedSub.getWhere());
        // The outer HAVING is cloned before being combined with the subquery's HAVING.
        SourceNode having2 = combineClonedCriteria(having, ((SelectStatement)resolvedSub).getHaving());
        // Outer sort and group items stay first and the subquery's are appended; both helpers add
        // to the outer lists.
        CloneableList<ColumnBinding> sortItems2 = appendSortItems(sortItems, resolvedSub.getRecords());
        CloneableList<AbstractCopyableDigest> groupBy2 = appendGroupByItems(groupBy, resolvedSub.getChildren());
        AbstractCopyableDigest offsetRows2 = chooseSmallerLimit(offsetRows, resolvedSub.getEndPage());
        // For a subquery with an implicit join, its FROM list becomes the statement's. This is
        // refused when the main table has a join of its own.
        if (QueryUtils.hasImplicitJoin(resolvedSub)) {
            if (mainTable.hasFunction()) {
                throwNotSupported("resolveMainTableWithQuery", select);
            }
            CloneableList<TableReference> fromTables = ((SelectStatement)resolvedSub).getTables();
            SelectStatement pending = new SelectStatement(selectItems2, having2, where2, sortItems2, groupBy2, select.isCompleted(), fromTables, top, distinct, offsetRows2, offsetPercent, select.isReady(), select.getOptions());
            pending.setHints(select.getHints());
            return pending;
        }
        TableReference fromTable = mainTable;
        // A main table whose name starts with NESTED_QUERY is replaced by the subquery's table.
        // Without a join it takes the subquery's alias if the subquery joins tables and the main
        // alias otherwise; with a join it keeps the main alias, join and parent.
        if (mainTable.getTableName().startsWith("NESTED_QUERY")) {
            TableReference subTable = resolvedSub.getTable();
            if (mainTable.getJoin() == null) {
                String alias = hasJoins(resolvedSub) ? subTable.getAliasName() : mainTable.getAliasName();
                fromTable = new TableReference(subTable.getCatalogName(), subTable.getSchemaName(), subTable.getTableName(), alias, subTable.getJoin(), subTable.getParent(), null, mainTable.getContext());
            } else {
                fromTable = new TableReference(subTable.getCatalogName(), subTable.getSchemaName(), subTable.getTableName(), mainTable.getAliasName(), mainTable.getJoin(), mainTable.getParent(), null, mainTable.getContext());
            }
        }
        SelectStatement pending = new SelectStatement(selectItems2, having2, where2, sortItems2, groupBy2, select.isCompleted(), fromTable, top, distinct, offsetRows2, offsetPercent, select.isReady(), select.getOptions());
        pending.setHints(select.getHints());
        return pending;
    }

    // merges the query tables joined to the main table into the statement
    private static SelectStatement mergeTableExpr(SelectStatement select, TableReference[] tableRef) throws Exception {
        // tableRef is an in/out argument: it starts as the main table and ends holding the rebuilt
        // join chain.
        TableReference mainTable = tableRef[0];
        ColumnFilter join = mainTable.getJoin();
        // The chain is rebuilt from a copy of the main table without join or parent, and each
        // right table is appended to it in order.
        TableReference result = new TableReference(mainTable.getCatalogName(), mainTable.getSchemaName(), mainTable.getTableName(), mainTable.getAliasName(), null, null, mainTable.getSubquery(), mainTable.getContext());
        TableReference right;
        // The loop reads the original chain through right.getJoin(), while the rebuilt chain grows
        // separately in result.
        for (; join != null; join = right.getJoin()) {
            right = join.getTable();
            if (right.hasSubquery()) {
                PagedRequestBase subStatement = right.getSubquery();
                boolean noCriteria = null == subStatement.getWhere();
                // A joined subquery is merged only when canMergeStatements allows it and it has no
                // WHERE; otherwise the whole rule is rejected.
                if (canMergeStatements(select, subStatement) && noCriteria) {
                    select = mergeTableExpr(select, right);
                    // The merged subquery is replaced in the chain by a plain reference named
                    // after the subquery's table, keeping the join's alias, kind and condition.
                    result = appendJoin(result, new TableReference(right.getCatalogName(), right.getSchemaName(), subStatement.getTableName(), right.getAliasName()), join.getKind(), join.getCondition());
                } else {
                    throwNotSupported(TABLE_EXPR_WITH_QUERY_RULE, select);
                }
            } else {
                // A right table without a subquery is copied without its join so the loop controls
                // what follows it.
                result = appendJoin(result, new TableReference(right.getCatalogName(), right.getSchemaName(), right.getTableName(), right.getAliasName(), null, right.getParent(), right.getSubquery(), right.getContext()), join.getKind(), join.getCondition());
            }
        }
        tableRef[0] = result;
        SelectStatement pending = new SelectStatement(select.getColumns(), select.getHaving(), select.getWhere(), select.getOrderBy(), select.getGroupBy(), select.isCompleted(), tableRef[0], select.getOutputs(), select.isDistinct(),
                select.getLimit(), select.getOffset(), select.isReady(), select.getOptions());
        pending.setHints(select.getHints());
        return pending;
    }

    /**
     * Adds to the first list and returns that same list.
     */
    private static CloneableList<ColumnBinding> appendSortItems(CloneableList<ColumnBinding> sortItems, CloneableList<ColumnBinding> moreSortItems) throws Exception {
        for (ColumnBinding sortItem : moreSortItems) {
            sortItems.add(sortItem);
        }
        return sortItems;
    }

    /**
     * Adds to the first list and returns that same list.
     */
    private static CloneableList<AbstractCopyableDigest> appendGroupByItems(CloneableList<AbstractCopyableDigest> groupBy, CloneableList<AbstractCopyableDigest> moreGroupBy) throws Exception {
        for (AbstractCopyableDigest item : moreGroupBy) {
            groupBy.add(item);
        }
        return groupBy;
    }

    /**
     * Edits the list in place and returns the same list.
     */
    private static CloneableList<ColumnAlias> resolveSelectColumns(CloneableList<ColumnAlias> columns, CloneableList<TableReference> tables) throws Exception {
        CloneableList<ColumnAlias> resolved = columns;
        for (int i = 0; i < columns.size(); ++i) {
            columns.set(i, resolveQualifiedColumn(columns.get(i), tables));
        }
        return resolved;
    }

    // finds the column whose alias equals the name of the given column
    private static ColumnAlias findReferencedColumn(ColumnAlias column, CloneableList<ColumnAlias> columns) throws Exception {
        // Only a ColumnRef is looked up, and the first item whose alias equals its name, ignoring
        // case, wins. A ColumnRef match comes back as a new reference without alias, any other
        // match comes back as it stands, and no match returns the input column.
        ColumnAlias found = column;
        if (column instanceof ColumnRef) {
            for (ColumnAlias item : columns) {
                String name = column.getName();
                if (name != null && name.equalsIgnoreCase(item.getAlias())) {
                    if (item instanceof ColumnRef) {
                        return new ColumnRef(item.getTable(), item.getName());
                    }
                    found = item;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * GROUP BY items that are columns are re-resolved in place; the same list is returned.
     */
    private static CloneableList<AbstractCopyableDigest> resolveOperandTables(CloneableList<AbstractCopyableDigest> operands, CloneableList<TableReference> tables) throws Exception {
        CloneableList<AbstractCopyableDigest> resolved = operands;
        for (int i = 0; i < operands.size(); ++i) {
            AbstractCopyableDigest operand = operands.get(i);
            if (operand instanceof ColumnAlias) {
                operands.set(i, resolveQualifiedColumn((ColumnAlias)operand, tables));
            }
        }
        return resolved;
    }

    /**
     * Sort items whose expression is a column are rebuilt with the re-resolved column and the
     * original flags; the list is edited in place.
     */
    private static CloneableList<ColumnBinding> resolveSortTables(CloneableList<ColumnBinding> sortItems, CloneableList<TableReference> tables) throws Exception {
        CloneableList<ColumnBinding> resolved = sortItems;
        for (int i = 0; i < sortItems.size(); ++i) {
            ColumnBinding sortItem = sortItems.get(i);
            if (sortItem.getExpression() instanceof ColumnAlias) {
                ColumnAlias sortColumn = resolveQualifiedColumn((ColumnAlias)sortItem.getExpression(), tables);
                sortItems.set(i, new ColumnBinding(sortColumn, sortItem.getRelation(), sortItem.isSelected(), sortItem.isHidden()));
            }
        }
        return resolved;
    }
	
	/**
	 * Rewrites left op (SELECT c FROM T2 WHERE w) into an INNER join of the main table with T2 on
	 * left op c, where c is the subquery's first column. WHERE becomes w qualified with T2's
	 * alias, and the select items are qualified with the main alias. AND/OR nodes are recursed
	 * side by side using the same table reference.
	 */
	private static void rewriteSubQueryCriteria(CloneableList<ColumnAlias>  selectItems, TableReference[] tableRef, SourceNode[] criteriaRef) throws Exception {
	    SourceNode criteria = criteriaRef[0];
		if(criteria instanceof ConfiguredTask || criteria instanceof BaseTask) {
		    TableReference fromTable = tableRef[0];
		    BaseTask compare = (BaseTask)criteria;
		    if(compare.getRight() instanceof ValueWrapper) {
		        PagedRequestBase subQueryStatement = ((ValueWrapper)compare.getRight()).getQuery();
		        // A subquery with aggregate columns or any grouping items (getChildren) is
		        // rejected.
		        boolean canMerge = !hasAggregateColumn(subQueryStatement.getColumns()) && subQueryStatement.getChildren().size() == 0;
		        if (!canMerge) {
                    throwNotSupported(CRITERIA_SUB_QUERY_RULE, subQueryStatement);
                }
	            String table1Alias = fromTable.getAliasName();
	            String table2Alias = subQueryStatement.getTable().getAliasName();
	            // Equal aliases, compared case-sensitively, are made distinct: t and t become t1
	            // and t2.
	            if(table1Alias.equals(table2Alias)) {
	                table1Alias += "1";
	                table2Alias += "2";
	            }
	            TableReference subQueryTable = new TableReference(subQueryStatement.getTable().getCatalogName(), subQueryStatement.getTable().getSchemaName(), subQueryStatement.getTable().getTableName(), table2Alias);
	            // Serves only as the qualifier for the main side's columns, so the alias is used
	            // as both name and alias.
	            TableReference newFromTable = new TableReference(fromTable.getCatalogName(), fromTable.getSchemaName(), table1Alias, table1Alias);
		        CloneableList<TableReference> list = new CloneableList<TableReference>();
	            list.add(newFromTable);
	            // Serves only to qualify the subquery's columns with its alias.
	            TableReference subQueryFromTable = new TableReference(subQueryTable.getCatalogName(), fromTable.getSchemaName(), table2Alias, table2Alias);
    	        CloneableList<TableReference> subQueryList = new CloneableList<TableReference>();
	            subQueryList.add(subQueryFromTable);
	            AbstractCopyableDigest leftColumn = resolveColumnTable(list, (ColumnAlias)compare.getLeft());
	            // The subquery's first select column is resolved by name only, so its own alias is
	            // not kept.
	            AbstractCopyableDigest rightColumn = resolveColumnTable(subQueryList, new ColumnRef(subQueryStatement.getColumns().get(0).getName()));
	            BaseTask join = new BaseTask(leftColumn, compare.getOperator(), compare.getCustomOperator(), rightColumn);
                // The join uses the real subquery table name with the new alias.
                ColumnFilter newJoin = new ColumnFilter(JoinKind.INNER, subQueryTable, join);
                tableRef[0] = new TableReference(fromTable.getCatalogName(),
                                        fromTable.getSchemaName(),
                                        fromTable.getTableName(),
                                        table1Alias,
                                        newJoin,
                                        fromTable.getParent(),
                                        fromTable.getSubquery(),
                                        fromTable.getContext());
                // The subquery's WHERE replaces the comparison; when it is null, the comparison
                // simply disappears.
                criteriaRef[0] = resolveCriteriaTables(subQueryList, subQueryStatement.getWhere());
                resolveColumnTables(list, selectItems);
	        }
		} else if(criteria instanceof LogicalExpression2) {
	        LogicalExpression2 logical = (LogicalExpression2)criteria;
            AbstractCopyableDigest left = logical.getLeftOperand();
            SourceNode[] leftCriteria = new SourceNode[] { (SourceNode)left };
            AbstractCopyableDigest right = logical.getRightOperand();
            SourceNode[] rightCriteria = new SourceNode[] { (SourceNode)right };
            rewriteSubQueryCriteria(selectItems, tableRef, leftCriteria);
            rewriteSubQueryCriteria(selectItems, tableRef, rightCriteria);
            if (leftCriteria[0] != null && rightCriteria[0] != null) {
                criteriaRef[0] = new LogicalExpression2(leftCriteria[0], logical.getOperator(), rightCriteria[0]);
            } else if (leftCriteria[0] != null) {
                criteriaRef[0] = leftCriteria[0];
            } else if (rightCriteria[0] != null) {
                criteriaRef[0] = rightCriteria[0];
            }
	    }
	}

	/**
	 * Edits the column list in place.
	 */
	private static void resolveColumnTables(CloneableList<TableReference> tables, CloneableList<ColumnAlias> columns) throws Exception {
		for(int i = 0; i < columns.size(); ++i) {
			columns.set(i, resolveColumnTable(tables, columns.get(i)));
		}
	}

	/**
	 * Gives unqualified columns a table from the list. A between-style ConfiguredTask has only its
	 * left operand resolved, PredicateCriteria is kept as is, and BooleanTest and AND/OR nodes are
	 * rebuilt recursively. Null and other node types are returned as they are.
	 */
	private static SourceNode resolveCriteriaTables(CloneableList<TableReference> tables, SourceNode source) throws Exception {
	    SourceNode pending = source;

		if(source instanceof ConfiguredTask) {
		    ConfiguredTask between = (ConfiguredTask)source;
			ColumnAlias column = resolveColumnTable(tables, (ColumnAlias)between.getLeft());
			pending = new ConfiguredTask(column, between.getTarget(), between.isStrict(), between.getOperator());
        } else if (source instanceof PredicateCriteria) {
            // no need to resolve column tables
            pending = source;
		} else if(source instanceof BooleanTest) {
			BooleanTest booleanTest = (BooleanTest)source;
			pending = new BooleanTest(resolveCriteriaTables(tables, (SourceNode)booleanTest.getOperand()));
		} else if(source instanceof LogicalExpression2) {
			LogicalExpression2 logical = (LogicalExpression2)source;
			AbstractCopyableDigest left = logical.getLeftOperand();
			AbstractCopyableDigest right = logical.getRightOperand();
			if(left instanceof SourceNode) {
				left = resolveCriteriaTables(tables, (SourceNode)left);
			}
			if(right instanceof SourceNode) {
				right = resolveCriteriaTables(tables, (SourceNode)right);
			}
			pending = new LogicalExpression2(left, logical.getOperator(), right);
		} else if(source instanceof BaseTask) {
			BaseTask compare = (BaseTask)source;
			AbstractCopyableDigest left = compare.getLeft();
			AbstractCopyableDigest right = compare.getRight();
			if(left instanceof ColumnAlias) {
				ColumnAlias column = (ColumnAlias)left;
				// Columns that already have a table are kept, so an explicit qualifier is never
				// overwritten here.
				if(column.getTable() == null) {
					left = resolveColumnTable(tables, column);
				}
			}
			if(right instanceof ColumnAlias) {
				ColumnAlias column = (ColumnAlias)right;
				if(column.getTable() == null) {
					right = resolveColumnTable(tables, column);
				}
			}
			pending = new BaseTask(left, compare.getOperator(), compare.getCustomOperator(), right);
		}

		return pending;
	}

	/**
	 * An unqualified ColumnRef gets the table found by findMatchingJoinTable, keeping its alias; a
	 * star column keeps only the table. A function has its operands replaced in place and comes
	 * back as the same object, while a ValueRefExpression is rebuilt. With no match, the column is
	 * returned unchanged.
	 */
	private static ColumnAlias resolveColumnTable(CloneableList<TableReference> defaultTables, ColumnAlias column) throws Exception {
	    ColumnAlias pending = column;

		if(column instanceof ColumnRef) {
			if (null == column.getTable()) {
				TableReference table = findMatchingJoinTable(column, defaultTables);
				if (table != null) {
					if(column instanceof TableStarColumn) {
						pending = new TableStarColumn(table);
					} else {
						ColumnRef ref = (ColumnRef)column;
						if(ref.hasAlias()) {
							pending = new ColumnRef(table, ref.getName(), ref.getAlias());
						} else {
							pending = new ColumnRef(table, ref.getName());
						}
					}
				}
			}
        } else if(column instanceof ChainedColumn) {
            ChainedColumn function = (ChainedColumn)column;
            for(int i = 0; i < function.f_().size(); ++i) {
                AbstractCopyableDigest operand = function.f_().get(i);
                if(operand instanceof ColumnAlias) {
                    ColumnAlias oc = (ColumnAlias)operand;
                    oc = resolveColumnTable(defaultTables, oc);
                    function.f_().set(i, oc);
                }
            }
        } else if(column instanceof ValueRefExpression) {
            ValueRefExpression alias = (ValueRefExpression)column;
            BinaryOperation operation = (BinaryOperation)alias.getSource();
            AbstractCopyableDigest leftOperand = operation.getLeft();
            AbstractCopyableDigest rightOperand = operation.getRight();
            if(leftOperand instanceof ColumnAlias) {
                leftOperand = resolveColumnTable(defaultTables, (ColumnAlias)leftOperand);
            }
            if(rightOperand instanceof ColumnAlias) {
                rightOperand = resolveColumnTable(defaultTables, (ColumnAlias)rightOperand);
            }
            pending = new ValueRefExpression(alias.getAlias(), new BinaryOperation(operation.getOperator(), leftOperand, rightOperand));
        }
        return pending;
	}

	/**
	 * Finds the FROM entry a column belongs to, comparing the column's table alias, which is null
	 * for unqualified columns. A plain-table match gives a fresh reference with the same name and
	 * alias, and a subquery match gives a clone. A match on a table with a join or parent gives
	 * null.
	 */
	private static TableReference findMatchingJoinTable(ColumnAlias column, CloneableList<TableReference> fromTables) throws Exception {
		TableReference defaultTable = null;
		String tableAlias = null;
		tableAlias = (null != column.getTable() ? column.getTable().getAliasName() : null);
		for (TableReference aliasName : fromTables) {
			boolean found = false;
			TableReference table = null;
            if (aliasName.hasSubquery()) {
                if (StringUtils2.namesEqual(aliasName.getAliasName(), tableAlias)) {
                    found = true;
                    table = aliasName;
                } else if (null == tableAlias) {
                    // For a subquery entry, an unqualified column matches when QueryUtils.findItem
                    // finds it among the subquery's select columns.
                    ColumnAlias column2 = QueryUtils.findItem(column, aliasName.getSubquery().getColumns());
                    if (column2 != null) {
                        found = true;
                        table = aliasName;
                    }
                }
            } else {
                if (StringUtils2.namesEqual(aliasName.getAliasName(), tableAlias)) {
                    found = true;
                    table = aliasName;
                } else if (1 == fromTables.size()) {
                    found = true;
                    defaultTable = aliasName;
                }
            }
			if (found) {
				if (defaultTable == null) {
					if (isPlainTable(table)) {
						defaultTable = new TableReference(table.getTableName(), table.getAliasName());
					} else if (table.hasSubquery()) {
						defaultTable = (TableReference) table.clone();
					}
				}
				break;
			}
		}
		return defaultTable;
	}

	/**
	 * Runs only when some FROM entry contains a subquery. The subquery tables become the default
	 * tables, and unqualified columns in the select list, the main join's ON, ORDER BY, GROUP BY,
	 * HAVING and WHERE are qualified against them.
	 */
	private static PagedRequestBase appendNestedQueryTableName(PagedRequestBase statement) throws Exception {
	    if (statement instanceof SelectStatement) {
            SelectStatement select = (SelectStatement)statement;
            CloneableList<ColumnAlias> selectItems = select.getColumns();
            SourceNode having = select.getHaving();
            SourceNode where = select.getWhere();
            CloneableList<ColumnBinding> sortItems = select.getOrderBy();
            CloneableList<AbstractCopyableDigest> groupBy = select.getGroupBy();
            CloneableList<TableReference> fromTables = select.getTables();
            CloneableList<NamedValue> top = select.getOutputs();
            
            if (!anyHasQueryTable(fromTables)) {
                return statement;
           }
            TableReference mainTable = select.getTable();
            boolean hasJoin = mainTable.hasFunction();
            boolean singleJOin = 1 == select.getJoins().size();
            // Allows a main table with no join, or with exactly one; a longer chain is rejected.
            boolean validStatement = !hasJoin || (hasJoin && singleJOin);
            if (!validStatement) {
                throwNotSupported(NESTED_QUERY_TABLE_NAME_RULE, statement);
            }
    
            // Only the tables that carry a subquery are candidates, so columns are qualified with
            // subquery tables alone.
            CloneableList<TableReference> aliasList = filterJoinColumns(fromTables);
    
            CloneableList<TableReference> fromTableList = aliasList;
            CloneableList<TableReference> defaultTableList = fromTableList;
            
            resolveColumnTables(fromTableList, selectItems);

            if (hasJoin) {
                // resolve column and default table in subJoin
                ColumnFilter join = mainTable.getJoin();
                join = resolveJoinCondition(join, fromTableList);
            	// The main table is rebuilt with the resolved join and written into slot 0 of the
            	// FROM list.
            	fromTables.set(0, new TableReference(mainTable.getCatalogName(), mainTable.getSchemaName(), mainTable.getTableName(), mainTable.getAliasName(), join, mainTable.getParent(), mainTable.getSubquery(), mainTable.getContext()));            
            }

            // replace the column name with default table
            CloneableList<ColumnBinding> sortItems2 = resolveSortItems(sortItems, defaultTableList);
            // replace the column name with default table
            CloneableList<AbstractCopyableDigest> groupBy2 = resolveExpressionList(groupBy, defaultTableList);
            // replace the column name with default table
            SourceNode having2 = resolveCriteriaTables(defaultTableList, having);
            SourceNode where2 = resolveCriteriaTables(defaultTableList, where);
    
            SelectStatement pending = new SelectStatement(selectItems, having2, where2, sortItems2, groupBy2, statement.isCompleted(), fromTables, top, select.isDistinct(), select.getLimit(), select.getOffset(), select.isReady(), statement.getOptions());
            pending.setHints(statement.getHints());
            return pending;
        }
        return statement;
    }

	/**
	 * Re-resolves columns that already have a table, using resolveQualifiedColumn. AND/OR and
	 * BooleanTest nodes are rebuilt recursively, a between-style ConfiguredTask has its left
	 * column resolved, and PredicateCriteria is left unchanged.
	 */
	private static SourceNode resolveCriteriaColumns(SourceNode criteria, CloneableList<TableReference> tables) throws Exception {
		SourceNode pending = criteria;
		if(criteria instanceof LogicalExpression2) {
			LogicalExpression2 logical = (LogicalExpression2)criteria;
			AbstractCopyableDigest left = logical.getLeftOperand();
			AbstractCopyableDigest right = logical.getRightOperand();
			if(left instanceof SourceNode) {
				left = resolveCriteriaColumns((SourceNode)left, tables);
			}
			if(right instanceof SourceNode) {
				right = resolveCriteriaColumns((SourceNode)right, tables);
			}
			pending = new LogicalExpression2(left, logical.getOperator(), right);
		} else if(criteria instanceof PredicateCriteria) {
			// left unchanged
		} else if(criteria instanceof BooleanTest) {
			SourceNode node = resolveCriteriaColumns((SourceNode)((BooleanTest)criteria).getOperand(), tables);
			pending = new BooleanTest(node);
		} else if(criteria instanceof ConfiguredTask) {
			ConfiguredTask between = (ConfiguredTask)criteria;
			AbstractCopyableDigest operand = between.getLeft();
			if(operand instanceof ColumnAlias) {
				ColumnAlias column = resolveQualifiedColumn((ColumnAlias)operand, tables);
				pending = new ConfiguredTask(column, between.getTarget(), between.isStrict(), between.getOperator());
			}
		} else if(criteria instanceof BaseTask) {
			BaseTask compare = (BaseTask)criteria;
			AbstractCopyableDigest left = compare.getLeft();
			AbstractCopyableDigest right = compare.getRight();
			if(left instanceof ColumnAlias) {
				left = resolveQualifiedColumn((ColumnAlias)left, tables);
			}
			if(right instanceof ColumnAlias) {
				right = resolveQualifiedColumn((ColumnAlias)right, tables);
			}
			pending = new BaseTask(left, compare.getOperator(), compare.getCustomOperator(), right);
		}
		return pending;
	}

	/**
	 * Replaces column operands of comparisons with the subquery item they name, using
	 * resolveExpression. Between-style and predicate criteria stay as they are, and AND/OR and
	 * BooleanTest nodes are rebuilt.
	 */
	private static SourceNode resolveCriteriaExpressions(SourceNode criteria, CloneableList<ColumnAlias> columns) throws Exception {
		SourceNode pending = criteria;
		if(criteria instanceof LogicalExpression2) {
			LogicalExpression2 logical = (LogicalExpression2)criteria;
			AbstractCopyableDigest left = logical.getLeftOperand();
			AbstractCopyableDigest right = logical.getRightOperand();
			if(left instanceof SourceNode) {
				left = resolveCriteriaExpressions((SourceNode)left, columns);
			}
			if(right instanceof SourceNode) {
				right = resolveCriteriaExpressions((SourceNode)right, columns);
			}
			pending = new LogicalExpression2(left, logical.getOperator(), right);
		} else if(criteria instanceof PredicateCriteria) {
			// left unchanged
		} else if(criteria instanceof BooleanTest) {
			SourceNode node = resolveCriteriaExpressions((SourceNode)((BooleanTest)criteria).getOperand(), columns);
			pending = new BooleanTest(node);
		} else if(criteria instanceof ConfiguredTask) {
			// left unchanged
		} else if(criteria instanceof BaseTask) {
			BaseTask compare = (BaseTask)criteria;
			AbstractCopyableDigest left = compare.getLeft();
			AbstractCopyableDigest right = compare.getRight();
			if(left instanceof ColumnAlias) {
				left = resolveExpression((ColumnAlias)left, columns);
			}
			if(right instanceof ColumnAlias) {
				right = resolveExpression((ColumnAlias)right, columns);
			}
			pending = new BaseTask(left, compare.getOperator(), compare.getCustomOperator(), right);
		}
		return pending;
	}

	/**
	 * False for null; true when getJoins is not empty.
	 */
	private static boolean hasJoins(PagedRequestBase statement) {
		return statement != null && statement.getJoins().size() > 0;
	}

	// the columns of the sub query, qualified with the alias of the query table
	private static CloneableList<ColumnAlias> qualifySubQueryColumns(TableReference queryTable) throws Exception {
		// Each subquery column goes through TableNameReplacer built from the subquery table's
		// alias and the query table's alias. A null result keeps the original column, and a
		// subquery without a table keeps all columns as they are.
		CloneableList<ColumnAlias> columns = new CloneableList<ColumnAlias>();
		for (ColumnAlias column : queryTable.getSubquery().getColumns()) {
			ColumnAlias qualified = column;
			if (queryTable.getSubquery().getTable() != null) {
				TableReference aliasTable = new TableReference(queryTable.getSubquery().getTable().getAliasName(), queryTable.getAliasName());
				ExpressionTransformer transformer = new TableNameReplacer(aliasTable);
				transformer.transform((AbstractCopyableDigest) column);
				ColumnAlias transformed = (ColumnAlias) transformer.getResult();
				if (transformed != null) {
					qualified = transformed;
				}
			}
			columns.add(qualified);
		}
		return columns;
	}

	/**
	 * ANDs the two with first on the left; if only one is present it is returned, and if both are
	 * null the result is null.
	 */
	private static SourceNode combineCriteria(SourceNode first, SourceNode second) throws Exception {
		SourceNode combined = first;
		if (first != null && second != null) {
			combined = new LogicalExpression2(first, ConditionOperator.And, second);
		} else if (first != null) {
			combined = first;
		} else if (second != null) {
			combined = second;
		}
		return combined;
	}

	/**
	 * Like combineCriteria, except that first is cloned before it is put into a new AND; with no
	 * second, first is returned as the same object.
	 */
	private static SourceNode combineClonedCriteria(SourceNode first, SourceNode second) throws Exception {
		SourceNode combined = first;
		if (second != null) {
			if (first != null) {
				combined = new LogicalExpression2((AbstractCopyableDigest) first.clone(), ConditionOperator.And, second);
			} else {
				combined = second;
			}
		}
		return combined;
	}

	// replaces the columns taken from the query table by the columns of its sub query
	private static CloneableList<ColumnAlias> expandSubQueryColumns(CloneableList<ColumnAlias> columns, TableReference queryTable) throws Exception {
		// A column counts as coming from the query table when it is unqualified or its normalized
		// table alias matches the query table's alias; columns of other tables are copied as they
		// are.
		CloneableList<ColumnAlias> newColumns = new CloneableList<ColumnAlias>();
		for (int i = 0; i < columns.size(); ++i) {
			ColumnAlias column = columns.get(i);
			CloneableList<ColumnAlias> subColumns = new CloneableList<ColumnAlias>();
			boolean fromQueryTable = false;
			if (column.getTable() != null) {
				if (StringUtils2.namesEqual(StringUtils2.normalizeName(column.getTable().getAliasName()), queryTable.getAliasName())) {
					subColumns = queryTable.getSubquery().getColumns();
					fromQueryTable = true;
				}
			} else {
				subColumns = queryTable.getSubquery().getColumns();
				fromQueryTable = true;
			}
			if (fromQueryTable) {
				// A star expands to one entry per subquery column. Function columns are added
				// directly; each other column is expanded through a one-column SelectStatement
				// wrapped in a temporary query table with the same name and alias.
				if (column instanceof TableStarColumn) {
					for (ColumnAlias subColumn : subColumns) {
						if (subColumn instanceof ChainedColumn) {
							newColumns.add(subColumn);
							continue;
						}
						CloneableList<ColumnAlias> singleColumn = new CloneableList<ColumnAlias>();
						singleColumn.add(subColumn);
						TableReference columnTable;
						if (subColumn.getTable() != null) {
							columnTable = subColumn.getTable();
						} else {
							TableReference subTable = queryTable.getSubquery().getTable();
							// A subquery column without a table is given the subquery's main
							// table, so the temporary statement always has one.
							columnTable = new TableReference(subTable.getTableName(), subTable.getAliasName());
						}
						SelectStatement columnStatement = new SelectStatement(singleColumn, null, null, new CloneableList<ColumnBinding>(), new CloneableList<AbstractCopyableDigest>(), false, columnTable,
								new CloneableList<NamedValue>(), false, null, null, false, null);
						TableReference columnQueryTable = new TableReference(null, null, queryTable.getTableName(), queryTable.getAliasName(), null, null, columnStatement, null);
						SubQueryColumnExpander expander = new SubQueryColumnExpander(columnQueryTable);
						expander.transform((AbstractCopyableDigest) column);
						newColumns.add((ColumnAlias) expander.getResult());
					}
				} else {
					// A non-star column is expanded against the real query table.
					SubQueryColumnExpander expander = new SubQueryColumnExpander(queryTable);
					expander.transform((AbstractCopyableDigest) column);
					newColumns.add((ColumnAlias) expander.getResult());
				}
			} else {
				newColumns.add(column);
			}
		}
		return newColumns;
	}

	/**
	 * A table with no subquery, no parent and no join.
	 */
	private static boolean isPlainTable(TableReference table) {
		return !table.hasSubquery() && !table.hasParent() && !table.hasFunction();
	}

	// re-resolves the table of columns that already have one
	private static ColumnAlias resolveQualifiedColumn(ColumnAlias column, CloneableList<TableReference> tables) throws Exception {
		// Only a qualified ColumnRef can change, and only when a different table object is found.
		// Because a plain-table match is a fresh copy, such a column is rebuilt whenever any match
		// exists, keeping its alias. Function operands are replaced in place, and a
		// ValueRefExpression is rebuilt.
		ColumnAlias pending = column;
		if (column instanceof ColumnRef && column.getTable() != null) {
			TableReference table = column.getTable();
			TableReference resolvedTable = findMatchingJoinTable(column, tables);
			if (resolvedTable != null && resolvedTable != table) {
				if (column instanceof TableStarColumn) {
					pending = new TableStarColumn(resolvedTable);
				} else {
					pending = column.hasAlias() ? new ColumnRef(resolvedTable, column.getName(), column.getAlias()) : new ColumnRef(resolvedTable, column.getName());
				}
			}
		} else if (column instanceof ChainedColumn) {
			ChainedColumn function = (ChainedColumn)column;
			for (int i = 0; i < function.f_().size(); ++i) {
				AbstractCopyableDigest operand = function.f_().get(i);
				if (operand instanceof ColumnRef) {
					ColumnAlias resolved = resolveQualifiedColumn((ColumnAlias)operand, tables);
					function.f_().set(i, resolved);
				}
			}
		} else if (column instanceof ValueRefExpression) {
			ValueRefExpression alias = (ValueRefExpression)column;
			BinaryOperation operation = (BinaryOperation)alias.getSource();
			AbstractCopyableDigest leftOperand = operation.getLeft();
			AbstractCopyableDigest rightOperand = operation.getRight();
			if (leftOperand instanceof ColumnAlias) {
				leftOperand = resolveQualifiedColumn((ColumnAlias)leftOperand, tables);
			}
			if (rightOperand instanceof ColumnAlias) {
				rightOperand = resolveQualifiedColumn((ColumnAlias)rightOperand, tables);
			}
			pending = new ValueRefExpression(alias.getAlias(), new BinaryOperation(operation.getOperator(), leftOperand, rightOperand));
		}
		return pending;
	}

	/**
	 * False when the statement has no columns or no table; normalizeWithErrors skips rules on such
	 * statements.
	 */
	private static boolean hasColumnsAndTable(ResultSink3 statement) {
		boolean valid = true;
		if (statement.getColumns().size() == 0) {
			valid = false;
		}
		if (statement.getTable() == null) {
			valid = false;
		}
		return valid;
	}

	/**
	 * The same test as hasJoins: null-safe, and true when getJoins is not empty.
	 */
	private static boolean hasNestedQueries(PagedRequestBase statement) {
		return statement != null && statement.getJoins().size() > 0;
	}

	/**
	 * True as soon as one select column passes isAggregateExpression.
	 */
	private static boolean hasAggregateColumn(CloneableList<ColumnAlias> columns) {
		boolean aggregate = false;
		for (ColumnAlias column : columns) {
			if (isAggregateExpression(column)) {
				aggregate = true;
				break;
			}
		}
		return aggregate;
	}

	/**
	 * A function that QueryUtils.isAggregate accepts counts as aggregate unless its only operand
	 * is a NamedValue. Any other function counts when one of its operands does, so ROUND(SUM(x))
	 * is aggregate. A column that is not a function never counts.
	 */
	private static boolean isAggregateExpression(AbstractCopyableDigest expression) {
		boolean aggregate = false;
		if (expression instanceof ChainedColumn) {
			ChainedColumn function = (ChainedColumn)expression;
			CloneableList<AbstractCopyableDigest> operands = function.f_();
			if (!QueryUtils.isAggregate(function.getName())) {
				for (AbstractCopyableDigest operand : operands) {
					if (isAggregateExpression(operand)) {
						return true;
					}
				}
				return aggregate;
			}
			boolean constantArgument = false;
			if (1 == operands.size() && operands.get(0) instanceof NamedValue) {
				constantArgument = true;
			}
			if (!constantArgument) {
				aggregate = true;
			}
		}
		return aggregate;
	}

	/**
	 * True only when all of these hold: the sub is a SelectStatement; the sub or the main table
	 * has no joins; at least one side is plain, with a plain main alone needing a single column on
	 * each side; the sub has at most one FROM table; and the sub has no limit unless the main is
	 * plain.
	 */
	private static boolean canMergeStatements(PagedRequestBase mainStatement, PagedRequestBase subStatement) {
		boolean isSelect = subStatement instanceof SelectStatement;
		boolean subHasNoJoins = !hasNestedQueries(subStatement);
		boolean mainHasNoJoin = !mainStatement.getTable().hasFunction();
		boolean joinable = subHasNoJoins || mainHasNoJoin;
		boolean mainIsPlain = !hasAggregateColumn(mainStatement.getColumns()) && 0 == mainStatement.getChildren().size();
		boolean subIsPlain = !hasAggregateColumn(subStatement.getColumns()) && 0 == subStatement.getChildren().size();
		boolean canMerge = false;
		boolean singleTable = true;
		// A limit in the subquery blocks the merge when the outer query aggregates or groups, e.g.
		// SUM(x) over (SELECT x FROM t LIMIT 10).
		boolean offsetConflict = subStatement.getEndPage() != null && !mainIsPlain;
		if(subStatement instanceof SelectStatement) {
			singleTable = ((SelectStatement)subStatement).getTables().size() <= 1;
		}
		if (mainIsPlain && subIsPlain) {
			canMerge = true;
		} else if (mainIsPlain) {
			if (1 == mainStatement.getColumns().size() && 1 == subStatement.getColumns().size()) {
				canMerge = true;
			}
		} else if (subIsPlain) {
			canMerge = true;
		}
	    return isSelect && joinable && canMerge && singleTable && !offsetConflict;
	}

    // collects the query tables of the tables that contain a sub query
	private static CloneableList<TableReference> filterJoinColumns(CloneableList<TableReference> tableList) throws Exception {
        // Tables without any subquery are skipped. For the rest, the entry itself is taken when it
        // has a subquery, followed by each right table along its join chain that has one, in chain
        // order.
        CloneableList<TableReference> aliasList = new CloneableList<TableReference>();
        for (TableReference table : tableList) {
            if (hasQueryTable(table)) {
                if (table.hasSubquery()) {
                    aliasList.add(table);
                }
                if (table.hasFunction()) {
                    ColumnFilter join = table.getJoin();
                    TableReference right;
                    do {
                        right = join.getTable();
                        if (right.hasSubquery()) {
                            aliasList.add(right);
                        }
                        join = right.getJoin();
                    } while (right.hasFunction());
                }
            }
        }
        return aliasList;
    }

	/**
	 * Always throws. The statement is rendered as SQL with a builder for its options' dialect, or
	 * the default builder when it has no options, and that text fills the message placeholder with
	 * the feature name attached.
	 */
	private static void throwNotSupported(String feature, ResultSink3 statement) throws Exception {
        SqlBuilder builder;
        if (null != statement.getOptions()) {
            builder = SqlBuilder.forDialect(statement.getOptions());
        } else {
            builder = SqlBuilder.defaultBuilder();
        }
		throw ErrorFactory2.create(feature, "Normalization is not supported for the SQL statement '{0}'.",
				new Object[] { builder.toSql(statement) });
	}

    /**
     * The list order is the order the rules run in, because each rule receives the previous rule's
     * output. Joins are settled first, then nested and subquery tables, then criteria, then
     * columns, and alias resolution comes last.
     */
    private static ArrayList<NormalizationRule> selectJoinRules(NormalizationOptions options) {
        ArrayList<NormalizationRule> joinList = new ArrayList<NormalizationRule>();
    
        // comma, natural, cross or inner join
        if (options.hasImplicitCommaJoin()) {
            // The implicit-join options are exclusive: comma wins over natural, natural over
            // cross, and cross over inner, so only the first one set is added.
            joinList.add(NormalizationRule.ImplicitCommaJoin);
        } else if(options.hasImplicitNaturalJoin()) {
            joinList.add(NormalizationRule.ImplicitNaturalJoin);
        } else if(options.hasImplicitCrossJoin()) {
            joinList.add(NormalizationRule.ImplicitCrossJoin);
        } else if(options.hasImplicitInnerJoin()){
            joinList.add(NormalizationRule.ImplicitInnerJoin);
        }
        
        // nested join
        if (options.hasAppendNestedQueryTableName()) {
            // Nested-query table names are appended before right joins are converted and nested
            // joins flattened.
            joinList.add(NormalizationRule.AppendNestedQueryTableName);
        }
        if (options.hasRightJoin()) {
		    joinList.add(NormalizationRule.RightJoin);
		}
        if (options.hasNestedJoin()) {
            joinList.add(NormalizationRule.NestedJoin);
        }
        
        // nested sub query
        if (options.hasTableExprWithQuery()) {
            // Derived-table merging comes after all join rewrites and before the criteria rules,
            // so those rules see the merged WHERE.
            joinList.add(NormalizationRule.TableExprWithQuery);
        }
        if (options.hasConstantColumn()) {
            joinList.add(NormalizationRule.ConstantColumn);
        }
        
        // criteria
        if (options.hasCriteriaInJoin()) {
            // Moving join filters comes first among the criteria rules. NOT expansion then runs
            // before operand flipping, so comparisons produced by negation are flipped as well.
            joinList.add(NormalizationRule.CriteriaInJoin);
        }
		if (options.hasCriteriaWithSubQuery()) {
			joinList.add(NormalizationRule.CriteriaWithSubQuery);
		}
        if (options.hasCriteriaWithNot()) {
            joinList.add(NormalizationRule.CriteriaWithNot);
        }
        if (options.hasCriteria()) {
            joinList.add(NormalizationRule.Criteria);
        }
        if (options.hasMinimizeCriteria()) {
            joinList.add(NormalizationRule.MinimizeCriteria);
        }
        
        // column
        if(options.hasFormulaAlias()) {
            // Formula aliases are set before duplicate aliases are made unique.
            joinList.add(NormalizationRule.FormulaAlias);
        }
        if (options.hasFixUniqueAlias()) {
            joinList.add(NormalizationRule.FixUniqueAlias);
        }
        
        // misc
        if (options.hasOperationExpression()) {
            joinList.add(NormalizationRule.OperationExpression);
        }
        if (options.hasResolveTableAlias()) {
            // Alias resolution is added last, so it works on the statement after every other
            // selected rule has run.
            joinList.add(NormalizationRule.ResolveTableAlias);
        }
    
        return joinList;
    }
}
