package SelneNor;

/**
 * The two sort directions, ascending and descending.
 */
public enum SortOrder {
    Asc,
    Desc
}
