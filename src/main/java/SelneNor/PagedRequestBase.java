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

    public boolean isDefined() {
        return ForeignKeyParser.isValid(getData());
    }

    @Override
    protected void copyFrom(ResultSink3 p_other) {
        super.copyFrom(p_other);

        PagedRequestBase other = (PagedRequestBase) p_other;

        this.startPage = (other.startPage == null ? null : (AbstractCopyableDigest) other.startPage.clone());
        this.endPage = (other.endPage == null ? null : (AbstractCopyableDigest) other.endPage.clone());
        this.currentPage = (other.currentPage == null ? null : (AbstractCopyableDigest) other.currentPage.clone());

        this.ready = other.ready;
    }

    // the names the normalizer uses

    public CloneableList<ColumnBinding> l() {
        return getRecords();
    }

    public CloneableList<AbstractCopyableDigest> o() {
        return getChildren();
    }

    public boolean p() {
        return isCompleted();
    }

    public AbstractCopyableDigest s() {
        return getEndPage();
    }

    public AbstractCopyableDigest r() {
        return getStartPage();
    }

    public CloneableList<ColumnFilter> n() {
        return getPendingItems();
    }
}
