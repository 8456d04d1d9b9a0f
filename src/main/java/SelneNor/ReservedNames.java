package SelneNor;

/** Names the engine gives to things that have none in the query. */
public final class ReservedNames {

    /** The source of constants and of columns that belong to no table of the query. */
    public static final String DEFAULT_SOURCE = "$default";

    private ReservedNames() {
    }
}
