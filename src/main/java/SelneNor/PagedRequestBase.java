package SelneNor;

public abstract class PagedRequestBase extends ResultSink3 {
    protected AbstractCopyableDigest startPage;
    protected AbstractCopyableDigest endPage;
    protected AbstractCopyableDigest currentPage;
    protected boolean ready;

    public abstract void setRecords(CloneableList<ColumnBinding> records);

    public abstract CloneableList<ColumnBinding> getRecords();

    protected PagedRequestBase(SinkOptions request) {
        super(request);

        this.ready = false;
    }

    public boolean isCompleted() {
        return false;
    }

    public void setAsync(boolean isAsync) {
    }

    public CloneableList<ColumnFilter> getPendingItems() {
        return new CloneableList();
    }

    public CloneableList<AbstractCopyableDigest> getChildren() {
        return new CloneableList();
    }

    public boolean hasChildren() {
        return false;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return this.ready;
    }

    public void setEndPage(AbstractCopyableDigest EndPage) {
        this.endPage = EndPage;
    }

    public AbstractCopyableDigest getEndPage() {
        return this.endPage;

    }

    public void setStartPage(AbstractCopyableDigest StartPage) {
        this.startPage = StartPage;
    }

    public AbstractCopyableDigest getStartPage() {
        return this.startPage;
    }

    public void setCurrentPage(AbstractCopyableDigest CurrentPage) {
        this.currentPage = CurrentPage;
    }

    /**
     * The end page read as an int, or -1 when no end page is set.
     */
    public int getEndPageIndex() {
        int i = -1;

        try {
            if (this.endPage == null) {
                return i;
            }

            return this.endPage.createContext().asInt(i);
        } catch (Exception ex) {
            // any failure falls back to -1
        }
        return i;
    }

    /**
     * The start page read as an int, or -1 when no start page is set.
     */
    public int getStartPageIndex()

    {
        int i = -1;

        try {
            if (this.startPage == null) {
                return i;
            }

            return this.startPage.createContext().asInt(i);
        } catch (Exception ex) {
            // any failure falls back to -1
        }
        return i;
    }

    /** The joins of the FROM clause. */
    public CloneableList<ColumnFilter> getJoins() {
        return getPendingItems();
    }

    /** Whether the select list has a * (all columns of the tables, or of one table). */
    public boolean hasWildcard() {
        for (ColumnAlias item : getColumns())
            if (item instanceof ColumnRef && ((ColumnRef) item).isStar())
                return true;
        return false;
    }

    public boolean isWildcard() {
        return hasWildcard();
    }

    /** Whether the select list must be rewritten against the columns a result has (a *). */
    public boolean isRewriteNeeded() {
        return hasWildcard();
    }

    public boolean needsRewrite() {
        return isRewriteNeeded();
    }

    @Override
    public boolean isQualified() {
        // getPendingItems in this class is always empty, so this is false unless a subclass
        // returns joins.
        return getJoins().size() > 0;
    }

    public CloneableList<ColumnAlias> getColumnAliases() {
        return getColumns();
    }

    public TableReference getContext() {
        return getTable();
    }

    /** The most rows to return (LIMIT, TOP), -1 when there is no limit. */
    public int getMaxResults() {
        return getEndPageIndex();
    }

    /**
     * The conditions of the WHERE clause on a column (compared with a value): those joined with
     * AND or OR, and those in NOT. The column may be qualified with a table (alias or name) when
     * table is given. An empty list when there is none.
     */
    public CloneableList<BaseTask> lookup(String column, String table) {
        CloneableList<BaseTask> found = new CloneableList<BaseTask>();
        collectConditions(getWhere(), column, table, found);
        return found;
    }

    /**
     * Walks the WHERE tree depth first, left before right, so matches keep their order in the
     * clause. A condition with the column only on its right side is not found.
     */
    private static void collectConditions(AbstractCopyableDigest node, String column, String table, CloneableList<BaseTask> found) {
        if (node instanceof LogicalExpression2) {
            collectConditions(((LogicalExpression2) node).getLeft(), column, table, found);
            collectConditions(((LogicalExpression2) node).getRight(), column, table, found);
        } else if (node instanceof BooleanTest) {
            collectConditions(((BooleanTest) node).getExpression(), column, table, found);
        } else if (node instanceof BaseTask && ((BaseTask) node).getLeft() instanceof ColumnRef) {
            ColumnRef left = (ColumnRef) ((BaseTask) node).getLeft();
            // A null table, or a column with no qualifier, matches either way. Qualifiers compare
            // without regard to case.
            if (left.matches(column) && (table == null || left.getQualifier() == null || StringUtils2.equalsIgnoreCase(table, left.getQualifier())))
                found.add((BaseTask) node);
        }
    }

    public boolean isDefined() {
        return ForeignKeyParser.isValid(getData());
    }

    @Override
    protected void copyFrom(ResultSink3 p_other) {
        super.copyFrom(p_other);

        // p_other must be a PagedRequestBase, or this cast throws ClassCastException.
        PagedRequestBase other = (PagedRequestBase) p_other;

        // Pages are cloned rather than shared by reference, so changing one copy's page leaves the
        // other alone.
        this.startPage = (other.startPage == null ? null : (AbstractCopyableDigest) other.startPage.clone());
        this.endPage = (other.endPage == null ? null : (AbstractCopyableDigest) other.endPage.clone());
        this.currentPage = (other.currentPage == null ? null : (AbstractCopyableDigest) other.currentPage.clone());

        this.ready = other.ready;
    }
}
