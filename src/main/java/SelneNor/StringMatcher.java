package SelneNor;

/** String comparisons that take null as "". */
public class StringMatcher
{
  /** Whether two strings are equal, case ignored; null equals "". */
  public static boolean equalsIgnoreCase(String a, String b)
  {
    return (a == null ? "" : a).equalsIgnoreCase(b == null ? "" : b);
  }
}
