/*
 * Abstract base with no members beyond a protected no-argument constructor.
 */
package SelneNor;

public abstract class AbstractBase {
  protected AbstractBase(){}
}
