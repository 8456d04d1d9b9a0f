package SelneNor;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The join conditions kept by table alias. Only comparisons AND-ed with the rest of the condition
 * are kept: one under an OR does not restrict the rows joined, so it cannot select them. A column
 * compared several times keeps the first values it was compared to. The rows of an outer join that
 * match nothing are found by the join cursor itself, so a condition is kept alike for every join.
 */
public class DefaultConditionTree implements ConditionTree {

    private static final Comparator<Key> BY_NAME = new Comparator<Key>() {
        @Override
        public int compare(Key a, Key b) {
            return StringUtil2.compareIgnoreCase(a.getColumnName(), b.getColumnName());
        }
    };

    private final Map<String, TreeMap<Key, Bucket>> tables = new HashMap<String, TreeMap<Key, Bucket>>();

    @Override
    public void clear() {
        tables.clear();
    }

    @Override
    public void addCondition(TableReference table, Key column, Bucket group, boolean outerJoin) {
        // a pseudo-column is an input of the source, not in its rows: the rows cannot be looked up by it
        if (group == null || !group.isRestrictive() || group.isEmpty() || column.isPseudoColumn())
            return;
        String alias = keyOf(table);
        TreeMap<Key, Bucket> conditions = tables.get(alias);
        if (conditions == null) {
            conditions = new TreeMap<Key, Bucket>(BY_NAME);
            tables.put(alias, conditions);
        }
        if (!conditions.containsKey(column))
            conditions.put(column, group);
    }

    /** The conditions of the table; {@code level}, the place of its first column in the joined rows, does not change them. */
    @Override
    public TreeMap<Key, Bucket> getConditions(TableReference table, int level) {
        TreeMap<Key, Bucket> conditions = tables.get(keyOf(table));
        return conditions == null ? new TreeMap<Key, Bucket>(BY_NAME) : new TreeMap<Key, Bucket>(conditions);
    }

    private static String keyOf(TableReference table) {
        String alias = table.getAliasName() != null ? table.getAliasName() : table.getTableName();
        return alias == null ? "" : alias.toUpperCase();
    }
}
