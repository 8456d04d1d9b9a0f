package SelneNor;

import java.util.TreeMap;

/**
 * The equality conditions of a join kept by table: for a table, each of its columns that is
 * compared equal to values of the tables before it, with the expressions that give those values.
 * A join cursor reads the rows of the table in the order of these columns, and looks up the rows
 * that match a row of the tables before it.
 */
public interface ConditionTree {

    /** Forgets every condition. */
    void clear();

    /** Adds a condition: a column of the table equal to the values the group gives. */
    void addCondition(TableReference table, Key column, Bucket group, boolean outerJoin);

    /** The columns of the table with the values they are compared to, ordered by column name. */
    TreeMap<Key, Bucket> getConditions(TableReference table, int level) throws Exception;
}
