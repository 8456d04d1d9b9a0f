package SelneNor;

import java.util.List;

/**
 * A node of an expression tree built from a query for in-memory evaluation: a column, a
 * constant, a function, an aggregate, a condition or the GROUP BY / ORDER BY root. A node knows
 * its parent and children, is bound to the columns of its source and then evaluated row by row.
 *
 * The clause a node stands in is read from its flags, which a node takes from its parent unless it
 * sets them itself: isMarked = in a condition, isPinned = in HAVING, isFrozen = in a join
 * condition, isActive = in a function's arguments, isEnabled = in GROUP BY, isOpen = in ORDER BY.
 *
 * resolve(Row) evaluates the node on a source row; resolveAll(Row) evaluates it on a result row
 * (an aggregate gives its final value there). The methods that are called under other names
 * (evaluate, evaluateResult, bind, expand, describe, ...) delegate to these.
 */
public interface Column {

    String getName();

    Column getParent();

    /** The description of the node's result column; index -1 is the node itself. */
    ColumnInfo cursorAt(int index);

    void addChild(Object child);

    boolean hasChild(Object child);

    boolean hasAnyChild(List<Object> children);

    /** Puts {@code child} in the node's arguments, after {@code previous} (null: at the end). */
    void link(Toggleable previous, Toggleable child) throws Exception;

    List<Toggleable> getChildren();

    /** True when the node and all its children can be evaluated on one source row. */
    boolean isTerminal();

    String getTypeName();

    /** Binds the node (and its children) to the columns of its source. */
    void accept(ColumnSource source) throws Exception;

    /** Evaluates the node on a source row (an expression must implement this one or evaluate). */
    default Value resolve(Row row) throws Exception {
        return evaluate(row);
    }

    /** Evaluates the node on a result row (an expression must implement this one or evaluateResult). */
    default Value resolveAll(Row row) throws Exception {
        return evaluateResult(row);
    }

    /** The leaf nodes that give result columns. */
    Column[] getAncestors();

    int getCount();

    void setIndex(int index);

    int getSize();

    void setLevel(int level);

    String getDisplayName();

    boolean isMarked();

    boolean isPinned();

    boolean isFrozen();

    boolean isActive();

    boolean isEnabled();

    boolean isOpen();

    default Value evaluate(Row row) throws Exception {
        return resolve(row);
    }

    default Value evaluateResult(Row row) throws Exception {
        return resolveAll(row);
    }

    default Value evaluateAlt(Row row) throws Exception {
        return resolveAll(row);
    }

    /** The value on a result row, as FunctionExpression names it (its twin of evaluate). */
    default Value evaluateNullable(Row row) throws Exception {
        return resolveAll(row);
    }

    default void bind(ColumnSource source) throws Exception {
        accept(source);
    }

    default void collect(ColumnSource source) throws Exception {
        accept(source);
    }

    default void bindArguments(ColumnSource source) throws Exception {
        accept(source);
    }

    default void addChild(Toggleable previous, Toggleable child) throws Exception {
        link(previous, child);
    }

    default Column[] expand() {
        return getAncestors();
    }

    default ColumnInfo describe(int index) {
        return cursorAt(index);
    }

    default boolean isInCondition() {
        return isMarked();
    }

    default boolean isCondition() {
        return isMarked();
    }

    default boolean isInHaving() {
        return isPinned();
    }

    default boolean isHaving() {
        return isPinned();
    }

    default boolean isJoinCondition() {
        return isFrozen();
    }

    default boolean isInFunction() {
        return isActive();
    }

    default boolean isInGroupBy() {
        return isEnabled();
    }

    default boolean isGroupBy() {
        return isEnabled();
    }

    default boolean isInOrderBy() {
        return isOpen();
    }

    default boolean isOrderBy() {
        return isOpen();
    }

    /** True for a node that keeps a state across rows (an aggregate): see {@link ParamColumn}. */
    default boolean isParameterized() {
        return false;
    }

    /** True for the GROUP BY root, whose value is the group key of a row. */
    default boolean isGroupKey() {
        return false;
    }

    /** True for a node whose value keys the rows into groups without GROUP BY (DISTINCT). */
    default boolean isAggregateKey() {
        return false;
    }

    /** The alias of the table the node belongs to (a join condition: the joined table). */
    default String getTableName() {
        return getParent() == null ? null : getParent().getTableName();
    }

    /** The column this node reads its value from, when it stands for another (null: none). */
    default Column getInner() {
        return null;
    }

    /** Puts {@code to} in the place of the child {@code from}; a node without that child is unchanged. */
    default void replace(Toggleable from, Toggleable to) {
        List<Toggleable> children = getChildren();
        int at = children == null ? -1 : children.indexOf(from);
        if (at >= 0)
            children.set(at, to);
    }

    default void replaceChild(Toggleable from, Toggleable to) {
        replace(from, to);
    }

    default void replaceArgument(Toggleable from, Toggleable to) {
        replace(from, to);
    }

    /** The clause the node stands in, as SQL names it (for messages). */
    default String getClauseName() {
        if (isInGroupBy())
            return "GROUP BY";
        if (isInOrderBy())
            return "ORDER BY";
        if (isInHaving())
            return "HAVING";
        if (isJoinCondition())
            return "ON";
        if (isInCondition())
            return "WHERE";
        return "SELECT";
    }

    /** True for a node whose value does not depend on the row. */
    default boolean isConstant() {
        List<Toggleable> children = getChildren();
        if (children == null || children.isEmpty())
            return false;
        for (Toggleable child : children)
            if (!child.isConstant())
                return false;
        return true;
    }

    /** The place of the node among the result columns: a root's place is the first of its columns' places. */
    default int getPosition() {
        int position = Integer.MAX_VALUE;
        List<Toggleable> children = getChildren();
        if (children != null)
            for (Toggleable child : children)
                if (child != null)
                    position = Math.min(position, child.getPosition());
        return position;
    }

    /** True for a root that gives no result column: a WHERE or ON condition, the GROUP BY / ORDER BY key. */
    default boolean isHidden() {
        return isInCondition() && !isInHaving() || isGroupKey();
    }

    /** True for a root evaluated apart from the rows' columns: a join's ON condition. */
    default boolean isInternal() {
        return isJoinCondition();
    }

    /** True for the HAVING root, evaluated on the result row of each group. */
    default boolean isCrosstabLeft() {
        return isInCondition() && isInHaving();
    }

    /** True for an ORDER BY root, which (with aggregates) sorts the result rows. */
    default boolean isCrosstabTop() {
        return isInOrderBy();
    }

    /** True for the ON condition of an outer join. */
    default boolean isOuterJoin() {
        return false;
    }

    /**
     * True when the node is one of the given statement nodes (the same node, or one written as the
     * same SQL): the parts of a clause the data source is not asked to evaluate.
     */
    default boolean isExcluded(List<Object> filters) {
        if (filters == null || filters.isEmpty())
            return false;
        String text = toString();
        for (Object filter : filters)
            if (filter == this || filter != null && text != null && text.equals(filter.toString()))
                return true;
        return false;
    }

    /** Puts a column a star stood for among the node's arguments, before the star. */
    default void expandChild(Toggleable star, Key column) throws Exception {
        List<Toggleable> children = getChildren();
        int at = children == null ? -1 : children.indexOf(star);
        if (at >= 0)
            children.add(at, column);
        else
            link(star, column);
    }
}
