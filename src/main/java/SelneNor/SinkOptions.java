package SelneNor;

/**
 * The options a SQL statement is parsed with and keeps: the dialect extension that may read
 * operators, literals and statements of its own (none by default).
 */
public class SinkOptions {
    private final ParserDialect dialect;

    public SinkOptions() {
        this(null);
    }

    public SinkOptions(ParserDialect dialect) {
        this.dialect = dialect;
    }

    public ParserDialect getDialect() {
        return dialect;
    }
}
