package SelneNor;

/** Base of the transactions owned by a JobHandler component (deposits). */
public abstract class TransactionBase extends QbEntity
{
  protected JobHandler commandHandler;

  public TransactionBase(Object root)
  {
    super(root);
  }

  /** Read by TxnID with the lines, which a modification of them starts from. */
  @Override
  boolean readsLines()
  {
    return true;
  }
}
