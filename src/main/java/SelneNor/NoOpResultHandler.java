/*
 * Query step whose start hook does nothing, whose results pass through unchanged, and whose
 * execution yields an IntegerResult of 0.
 */
package SelneNor;

class NoOpResultHandler extends DataQuery {
  @Override
  protected void markStart() throws Exception {
  }

  @Override
  protected ResultCursor processResult(ResultCursor cursor) throws Exception {
    return cursor;
  }

  @Override
  protected ResultCursor doExecute() throws Exception {
    return new IntegerResult(0);
  }
}
