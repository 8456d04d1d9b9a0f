package SelneNor;

/** Base of the objects owned by an ExtendedEvaluator component (time tracking). */
public abstract class QbEntryBase extends QbEntity
{
  protected ExtendedEvaluator bc;

  public QbEntryBase(Object root)
  {
    super(root);
  }
}
