package SelneNor;

/**
 * Reads the properties of a connection string one at a time: "Key=Value" pairs separated by ';'.
 * A value may be quoted with ' or " (a doubled quote stands for one), which lets it hold ';'; keys
 * and unquoted values are trimmed and empty entries skipped.
 */
public class ConnectionStringParser
{
  private final String text;
  private int pos = 0;

  public ConnectionStringParser(String connectionString)
  {
    this.text = connectionString == null ? "" : connectionString;
  }

  /** The next property, or null after the last one. */
  public ConnectionParam next() throws QbException3
  {
    while (pos < text.length())
    {
      int eq = text.indexOf('=', pos);
      int semi = text.indexOf(';', pos);
      if (eq < 0 || (semi >= 0 && semi < eq))
      {
        String stray = text.substring(pos, semi < 0 ? text.length() : semi).trim();
        if (stray.length() > 0)
          throw new QbException3("500", "Invalid connection string near '" + stray + "': '=' expected.");
        pos = semi < 0 ? text.length() : semi + 1;
        continue;
      }
      String key = text.substring(pos, eq).trim();
      pos = eq + 1;
      while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
        pos++;
      String value;
      if (pos < text.length() && (text.charAt(pos) == '\'' || text.charAt(pos) == '"'))
      {
        char quote = text.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        while (true)
        {
          if (pos >= text.length())
            throw new QbException3("500", "Invalid connection string: the value of " + key + " is not closed.");
          char c = text.charAt(pos++);
          if (c == quote)
          {
            if (pos < text.length() && text.charAt(pos) == quote)
            {
              sb.append(quote);
              pos++;
              continue;
            }
            break;
          }
          sb.append(c);
        }
        value = sb.toString();
        int end = text.indexOf(';', pos);
        pos = end < 0 ? text.length() : end + 1;
      }
      else
      {
        int end = text.indexOf(';', pos);
        value = text.substring(pos, end < 0 ? text.length() : end).trim();
        pos = end < 0 ? text.length() : end + 1;
      }
      if (key.length() > 0)
        return new ConnectionParam(key, value);
    }
    return null;
  }
}
