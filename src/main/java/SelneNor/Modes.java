/*
 * Three public int constants valued 1, 2 and 3.
 */
package SelneNor;

public class Modes
{
  public static final int FIRST = 1;
  public static final int SECOND = 2;
  public static final int THIRD = 3;
}
