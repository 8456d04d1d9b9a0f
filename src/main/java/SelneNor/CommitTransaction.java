/*
 * A COMMIT statement node: the parsing constructor accepts only the keyword COMMIT with nothing
 * after it, accept ignores the visitor, and clone builds a fresh instance whose state comes from
 * copyFrom.
 */
package SelneNor;

public class CommitTransaction extends ResultSink3 {

    public CommitTransaction(SinkOptions scope) {
        super(scope);
    }

    @Override
    public void accept(SqlVisitor visitor) throws Exception {
    }

    public CommitTransaction(ForeignKeyString parser, SinkOptions scope) throws Exception {
        super(scope);

        // PARSE: COMMIT
        parser.expect("COMMIT");

        // Any token left after COMMIT is rejected with a QueryException that quotes its text.
        Token token = parser.nextToken();
        if (!token.isEmpty())
            throw ErrorFactory2.create("QueryException",
                "Unexpected token encountered: [{0}].", new Object[] { token.text });
    }

    @Override
    public Object clone() {
        CommitTransaction rollback = new CommitTransaction(null);
        rollback.copyFrom(this);
        return rollback;
    }

    @Override
    protected void copyFrom(ResultSink3 query) {
        super.copyFrom(query);
    }
}
