package SelneNor;

/**
 * A class found by a {@link TypeFinder}.
 */
public class ClassHolder {
  public Class type;
}
