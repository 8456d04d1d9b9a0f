package SelneNor;

/**
 * Resolves a class by its name.
 */
public interface ClassResolver
{
  /**
   * A name that cannot be resolved is reported through QbException3.
   */
  Class resolveClass(String classname) throws QbException3;
}
