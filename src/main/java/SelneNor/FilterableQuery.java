package SelneNor;

/**
 * A query that takes an extra filter, e.g. the ReplicateFilter of a REPLICATE run, applied to the
 * rows it reads.
 */
interface FilterableQuery {

  void setFilter(String filter);
}
