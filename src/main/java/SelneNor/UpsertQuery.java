package SelneNor;

/**
 *   An upsert query.
 */
public class UpsertQuery extends SqlStatement {

    /**
     *    Creates an upsert query from a {@link SinkOptions} object.
     */
    public UpsertQuery(SinkOptions parser) {
        super(parser);
        // Assigned after super(), so it replaces any statement type that the base constructor
        // sets.
        statementType = "UPSERT";
    }

    public UpsertQuery(ForeignKeyString queryData, SinkOptions parser) throws Exception {
        super(queryData, parser);
        statementType = "UPSERT";
    }

}
