package SelneNor;

/**
 * An operation that accepts a parameter map.
 */
abstract public interface SchemaOperation {

  /**
   * Implementations report failure by throwing QbException3, not by returning a status.
   */
  public void accept(ParamMap paramMap) throws QbException3;
  
}
