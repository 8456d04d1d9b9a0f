/*
 * Runs a one-column subquery, gathers its non-null values into a ValueSet and renders them as a
 * SQL IN list of single-quoted, escaped literals. readValue fills the set from the cursor, and
 * buildInClause obtains it through resolveValue and returns null instead of an empty list.
 */
package SelneNor;

/**
 *  A class that builds an IN clause enumerating the values of a column specified.
 */
public class InClauseBuilder extends SubqueryCursor {

    //used to escape literal
    private static Session2 literalFormatter = Session2.DEFAULT.clone();

    static {
        // Non-strict mode is set once on the shared static formatter that every instance uses to
        // escape literals.
        literalFormatter.setStrict( false );
    }


    InClauseBuilder(ValueWrapper resolver, String column, Column col, QueryProvider subQuery, ConnectionOwner owner) {
        super( resolver, column, col, subQuery, owner );
    }

    @Override
    protected ColumnNode createCursor(ValueWrapper resolver, String column, Column col, QueryProvider subQuery, ConnectionOwner owner) {
        return new InClauseBuilder( resolver, column, col, subQuery, owner );
    }

    @Override
    protected boolean isSupported(ResultCursor resultSet) throws Exception {
        // Result sets with more or fewer than one column are rejected, since readValue reads only
        // column 0.
        return resultSet.columnCount() == 1;
    }

    @Override
    protected Value readValue(ResultCursor resultSet) throws Exception {
        ValueSet set = new ValueSet();

        while ( resultSet.next() ) {
            Object val = resultSet.getObject(0);

            // Database nulls are dropped here; buildInClause also skips values whose isNull is
            // true.
            if (val != null) {
                set.add( new NullValue(val) );
            }
        }

        return set;
    }

    /**
     * Builds the resulting IN clause. For example IN ('value 1', 'value 2')
     */
    public String buildInClause(QueryPlan valueResolver) throws Exception {
        ValueSet set = (ValueSet)resolveValue( valueResolver );

        // Both an empty set and a set holding only null values give null, so callers must handle
        // the case of no clause.
        if ( set.size() == 0)  {
            return null;
        } else {
            // for resulting text
            StringBuilder result = new StringBuilder();
            result.append( "IN (" );

            int processed = 0;

            for ( Value v : set.keySet() ) {

                if (v.isNull()) {
                    continue;
                }

                // A separator goes before every written value but the first, e.g. values x and y
                // give IN ('x', 'y').
                if (processed > 0) {
                    result.append( ", " );
                }

                result.append( "'" ).append( literalFormatter.escape( v.asString() ) ).append( "'" );
                processed++;
            }

            if (processed == 0) {
                return null;
            }

            result.append( ")" );
            return result.toString();
        }
    }
}
