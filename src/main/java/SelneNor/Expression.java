package SelneNor;

import java.util.ArrayList;
import java.util.List;

/**
 * A computed node of an expression tree evaluated in memory: an operation or a function applied
 * to argument nodes. It is bound to its source by binding its arguments, and evaluated on a row
 * by evaluating them. Subclasses keep their arguments in {@link #getArguments()} (or override
 * getChildren / replace), give their result column in {@link #getCurrentValue()} and evaluate in
 * {@link #evaluate(Row)}.
 */
public abstract class Expression extends ElementBase implements Toggleable {
    private List<Toggleable> arguments;
    private AbstractCopyableDigest source;
    private boolean enabled;
    private int index = -1;
    private int level = -1;

    protected Expression(String text, Column origin) {
        super(text, origin);
    }

    /** The statement node the expression was built from. */
    public AbstractCopyableDigest getSource() {
        return source;
    }

    public void setParent(AbstractCopyableDigest source) {
        this.source = source;
    }

    /** The name of the column the expression gives: the alias the select list gives it, else its key (as an aggregate's). */
    public String getColumn() {
        if (source instanceof ChainedColumn)
            return StringUtil2.isEmpty(((ChainedColumn) source).getAlias()) ? QuickBooksUtil.buildExpressionKey((ChainedColumn) source)
                    : ((ChainedColumn) source).getAlias();
        return getDisplayName();
    }

    /** The description of the result column. */
    protected abstract ColumnInfo getCurrentValue();

    @Override
    protected ColumnInfo createCursor() {
        return getCurrentValue();
    }

    public List<Toggleable> getArguments() {
        if (arguments == null)
            arguments = new ArrayList<Toggleable>();
        return arguments;
    }

    @Override
    public List<Toggleable> getChildren() {
        return getArguments();
    }

    /** Puts {@code to} in the place of {@code from} among the arguments (at the end when from is null). */
    public void replaceArgument(Toggleable from, Toggleable to) {
        List<Toggleable> args = getArguments();
        int at = from == null ? -1 : args.indexOf(from);
        if (at < 0)
            args.add(to);
        else
            args.set(at, to);
    }

    public void replace(Toggleable from, Toggleable to) {
        replaceArgument(from, to);
    }

    @Override
    public void link(Toggleable previous, Toggleable current) throws Exception {
        replace(previous, current);
    }

    /** Binds the arguments to the columns of the source. */
    @Override
    public void collect(ColumnSource source) throws Exception {
        List<Toggleable> children = getChildren();
        if (children != null)
            for (Toggleable child : children)
                child.accept(source);
    }

    @Override
    public void bindArguments(ColumnSource source) throws Exception {
        collect(source);
    }

    @Override
    public void accept(ColumnSource source) throws Exception {
        bindArguments(source);
    }

    @Override
    public abstract Value evaluate(Row row) throws Exception;

    /** The value on a result row: a subclass implements this one or evaluateNullable. */
    @Override
    public Value evaluateAlt(Row row) throws Exception {
        return evaluateNullable(row);
    }

    @Override
    public Value resolve(Row row) throws Exception {
        return evaluate(row);
    }

    @Override
    public Value resolveAll(Row row) throws Exception {
        return evaluateAlt(row);
    }

    /** Whether the value is not computed here row by row (an aggregate or server-side function). */
    public boolean isFoldable() {
        return false;
    }

    /** True when every argument can be evaluated on one source row. */
    @Override
    public boolean isTerminal() {
        List<Toggleable> children = getChildren();
        if (children != null)
            for (Toggleable child : children)
                if (!child.isTerminal())
                    return false;
        return true;
    }

    @Override
    public String getTypeName() {
        return cursorAt(-1).getTypeName();
    }

    @Override
    public Column[] getAncestors() {
        return new Column[] { this };
    }

    @Override
    public int getCount() {
        return index;
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public int getSize() {
        return level;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    /** The arguments of a function are in a function (as an aggregate's are), so that a call among them is computed too. */
    @Override
    public boolean isActive() {
        return this instanceof FunctionExpression || super.isActive();
    }

    /** Marks the expression as one of the GROUP BY keys. */
    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return enabled || super.isEnabled();
    }
}
