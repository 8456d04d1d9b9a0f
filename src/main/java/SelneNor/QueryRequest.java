package SelneNor;

import java.util.List;

/**
 * Represents a query request.
 */
public interface QueryRequest extends QueryResult {

	/**
	 * Retrieve the query associated with this QueryRequest.
	 */
	public Query getQuery();

	/**
	 * Retrieve the index of the first row to return.
	 */
	public int getStartIndex();
	
	/**
	 * Retrieve the maximum number of rows to return.
	 */
	public int getMaxRecords();
	
	/**
	 * Retrieve the prepared parameters for this query.
	 */
	public List<TypedParameter> getParams();
}
