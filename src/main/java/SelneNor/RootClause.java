package SelneNor;

/**
 * The root of an expression tree that is a function over rows (an aggregate): it says whether
 * its argument may be the star, as in COUNT(*).
 */
public interface RootClause extends Column {

    boolean allowsStar();
}
