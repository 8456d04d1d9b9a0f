package SelneNor;

/**
 *   An upsert query.
 */
public class UpsertQuery extends QueryStatement {

    /**
     *    Creates an upsert query from a {@link QueryParser} object.
     */
    public UpsertQuery(QueryParser parser) {
        super(parser);
        statementType = "UPSERT";
    }

    public UpsertQuery(QueryData queryData, QueryParser parser) throws Exception {
        super(queryData, parser);
        statementType = "UPSERT";
    }

}
