package SelneNor;

/** Base of the objects owned by a ResponseHandler component (the company). */
public abstract class EntityBase extends QbEntity
{
  protected ResponseHandler commandHandler;

  public EntityBase(Object root)
  {
    super(root);
  }
}
