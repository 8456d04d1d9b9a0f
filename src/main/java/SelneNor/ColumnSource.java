package SelneNor;

/**
 * The source an expression tree is bound to before it is evaluated: it gives the plan of the
 * running query, which the sub-queries of the tree run under.
 */
public interface ColumnSource {

    QueryPlan getContext();
}
