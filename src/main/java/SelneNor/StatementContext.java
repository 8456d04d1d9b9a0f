package SelneNor;

/** A statement a rewriter is taken through, with the statement it is nested in (null for none) and its kind. */
public class StatementContext {
    private final StatementContext parent;
    private final ResultSink3 statement;
    private final StatementKind kind;

    public StatementContext(StatementContext parent, ResultSink3 statement, StatementKind kind) {
        this.parent = parent;
        this.statement = statement;
        this.kind = kind;
    }

    public StatementContext getParent() {
        return parent;
    }

    public ResultSink3 getStatement() {
        return statement;
    }

    public StatementKind getKind() {
        return kind;
    }
}
