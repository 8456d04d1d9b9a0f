package SelneNor;

/** Shared empty arrays. */
final class EmptyArrays
{
  public static final byte[] BYTES = new byte[0];

  private EmptyArrays()
  {
  }
}
