package SelneNor;

public interface ResultFactory {
	
	/**
	 * Creates a query result for the given connection.
	 */
	DataQuery create(BaseConnection connection, int count, String name) throws Exception;
}
