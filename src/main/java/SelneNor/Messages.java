package SelneNor;

/**
 * Formats message patterns: each {n} in the pattern is replaced by the text of the n-th
 * argument; a pattern may first be translated by a Translator.
 */
public class Messages
{
  public static final String TRANSLATE_CATEGORY = "message";

  public static String format(String pattern, Object... arguments)
  {
    if (pattern == null)
      return null;
    StringBuilder sb = new StringBuilder(pattern.length() + 16);
    int i = 0;
    while (i < pattern.length())
    {
      char c = pattern.charAt(i);
      int end = c == '{' ? pattern.indexOf('}', i + 1) : -1;
      if (end > i + 1 && isIndex(pattern, i + 1, end))
      {
        int index = Integer.parseInt(pattern.substring(i + 1, end));
        if (arguments != null && index < arguments.length)
        {
          sb.append(String.valueOf(arguments[index]));
          i = end + 1;
          continue;
        }
      }
      sb.append(c);
      i++;
    }
    return sb.toString();
  }

  private static boolean isIndex(String s, int start, int end)
  {
    if (end - start > 4)
      return false;
    for (int i = start; i < end; i++)
    {
      if (!Character.isDigit(s.charAt(i)))
        return false;
    }
    return true;
  }

  public static String get(String text)
  {
    return ErrorFactory2.instance.translate(TRANSLATE_CATEGORY, text);
  }

  public static String format(Translator translator, String pattern, Object[] arguments)
  {
    String text = translator == null ? pattern : translator.translate(TRANSLATE_CATEGORY, pattern);
    return format(text, arguments);
  }

  public static QbException3 formatException(Translator translator, String code, String pattern, Object[] arguments)
  {
    return new QbException3(code, format(translator, pattern, arguments));
  }
}
