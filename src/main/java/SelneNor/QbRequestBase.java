package SelneNor;

/**
 * A QuickBooks request component that reports its events to a listener (null: none).
 */
public class QbRequestBase extends QbxmlComponent
{
  protected final QbRequestContract listener;

  public QbRequestBase(QbRequestContract listener)
  {
    this.listener = listener;
  }
}
