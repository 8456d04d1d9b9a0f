package SelneNor;

/**
 * Decides how much of a query the data source of a connection evaluates itself
 * (BaseConnection.getQueryEvaluator; a provider may set its own in
 * ConnectionProperty.QueryEvaluation).
 */
public interface QueryEvaluator extends ConnectionExecutor {

  public void setConnection(BaseConnection connection);
}
