package SelneNor;

public class CommitTransaction extends ResultSetOptions {

    public CommitTransaction(ParseScope scope) {
        super(scope);
    }

    @Override
    public void visit(SqlVisitor visitor) throws Exception {
    }

    public CommitTransaction(SqlParser parser, ParseScope scope) throws Exception {
        super(scope);

        // PARSE: COMMIT
        parser.expect("COMMIT");

        Token token = parser.nextToken();
        if (!token.isEnd())
            throw QueryErrors.create("QueryException",
                "Unexpected token encountered: [{0}].", new Object[] { token.text });
    }

    @Override
    public Object clone() {
        CommitTransaction rollback = new CommitTransaction(null);
        rollback.copyFrom(this);
        return rollback;
    }

    @Override
    protected void copyFrom(ResultSetOptions query) {
        super.copyFrom(query);
    }
}
