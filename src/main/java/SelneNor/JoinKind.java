package SelneNor;

/**
 * How a joined table is combined with the tables before it.
 */
public enum JoinKind {
    NONE("JOIN"),
    INNER("INNER JOIN"),
    LEFT("LEFT OUTER JOIN"),
    RIGHT("RIGHT OUTER JOIN"),
    FULL("FULL OUTER JOIN"),
    CROSS("CROSS JOIN"),
    NATURAL("NATURAL JOIN"),
    COMMA(",");

    private final String sql;

    JoinKind(String sql) {
        this.sql = sql;
    }

    /** The keywords that write this join in SQL. */
    public String toSql() {
        return sql;
    }
}
