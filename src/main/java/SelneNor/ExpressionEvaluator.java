/*
 * Computes a SQL value from a copyable digest input, reporting failures as QbException3.
 */
package SelneNor;

public interface ExpressionEvaluator {
  public SqlValue evaluate(AbstractCopyableDigest inData) throws QbException3;
}
