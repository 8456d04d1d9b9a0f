/*
 * Empty abstract base class with a protected no-argument constructor that does nothing.
 */
package SelneNor;

public abstract class AbstractBase2 {
   protected AbstractBase2() {
   }
}
