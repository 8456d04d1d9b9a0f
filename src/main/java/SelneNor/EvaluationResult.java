package SelneNor;

/**
 * What an evaluator found the data source can do with a query (QueryEvaluator): the
 * completeness, and for a partial result the part the source evaluates and the part left to the
 * SQL engine. A null completeness means nothing is known: the SQL engine evaluates the query.
 */
public class EvaluationResult {
  private final ResultCompleteness completeness;
  private final ResultSink3 supportedPart;
  private final ResultSink3 unsupportedPart;

  public EvaluationResult(ResultCompleteness completeness, ResultSink3 supportedPart, ResultSink3 unsupportedPart) {
    this.completeness = completeness;
    this.supportedPart = supportedPart;
    this.unsupportedPart = unsupportedPart;
  }

  public ResultCompleteness getCompleteness() {
    return completeness;
  }

  /** The part of the query the data source evaluates (Partial). */
  public ResultSink3 getSupportedPart() {
    return supportedPart;
  }

  /** The part of the query left to the SQL engine (Partial). */
  public ResultSink3 getUnsupportedPart() {
    return unsupportedPart;
  }
}
