package SelneNor;

import java.util.ArrayList;

/**
 * The expressions that give one sort key of a join's right side (the first one is evaluated):
 * the values, from the tables before it, that a column of the joined table is compared equal to.
 * A bucket made under an OR does not restrict the rows joined.
 */
public class Bucket extends ArrayList<Column> {
    private final boolean restrictive;

    public Bucket() {
        this(true);
    }

    /** {@code restrictive}: the comparison is AND-ed with the rest of the condition, so it restricts the rows. */
    public Bucket(boolean restrictive) {
        this.restrictive = restrictive;
    }

    public boolean isRestrictive() {
        return restrictive;
    }
}
