package SelneNor;

/**
 * How the SQL engine runs a SELECT: the statement, and when the data source evaluates only a
 * part of it (EvaluationResult), the part the source evaluates and the part left to the
 * engine. The plan travels with the cursors of the statement, so that its subqueries are run
 * with the same plan.
 */
public class QueryPlan {
  private final ResultSink3 statement;
  private ResultSink3 supportedPart;
  private ResultSink3 unsupportedPart;

  public QueryPlan(ResultSink3 statement) {
    this.statement = statement;
  }

  /** The statement the plan is for. */
  public ResultSink3 getStatement() {
    return statement;
  }

  /** Marks the plan partial: the source evaluates one part, the engine the other. */
  public void setPartial(ResultSink3 supportedPart, ResultSink3 unsupportedPart) {
    this.supportedPart = supportedPart;
    this.unsupportedPart = unsupportedPart;
  }

  /** Whether the source evaluates only a part of the statement. */
  public boolean isPartial() {
    return supportedPart != null || unsupportedPart != null;
  }

  /** The part the data source evaluates, null when the plan is not partial. */
  public ResultSink3 getSupportedPart() {
    return supportedPart;
  }

  /** The part left to the SQL engine, null when the plan is not partial. */
  public ResultSink3 getUnsupportedPart() {
    return unsupportedPart;
  }
}
