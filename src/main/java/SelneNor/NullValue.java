/*
 * A Variant over the given object that can be used wherever a Value is expected.
 */
package SelneNor;

public class NullValue extends Variant
  implements Value
{
  public NullValue(Object val)
  {
    super(val);
  }
}
