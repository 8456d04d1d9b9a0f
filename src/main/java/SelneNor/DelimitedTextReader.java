package SelneNor;

import java.util.Vector;

/**
 * Splits delimited text (CSV and the like) into rows of fields. A field may be enclosed in
 * double quotes, inside which delimiters are kept and a doubled quote stands for one quote.
 * With a header row, the first row names the columns and is left out of the rows.
 */
class DelimitedTextReader
{
  private final Vector<Vector<String>> rows = new Vector<Vector<String>>();

  DelimitedTextReader(String text, String fieldDelimiter, String rowDelimiter, boolean hasHeaderRow)
  {
    parse(text == null ? "" : text, fieldDelimiter, rowDelimiter);
    if (hasHeaderRow && rows.size() > 0)
      rows.remove(0);
  }

  private void parse(String text, String fieldDelimiter, String rowDelimiter)
  {
    Vector<String> row = new Vector<String>();
    StringBuilder field = new StringBuilder();
    boolean quoted = false;
    int i = 0, n = text.length();
    while (i < n)
    {
      char c = text.charAt(i);
      if (quoted)
      {
        if (c == '"' && i + 1 < n && text.charAt(i + 1) == '"')
        {
          field.append('"');
          i += 2;
        }
        else if (c == '"')
        {
          quoted = false;
          i++;
        }
        else
        {
          field.append(c);
          i++;
        }
      }
      else if (c == '"' && field.toString().trim().length() == 0)
      {
        field.setLength(0);
        quoted = true;
        i++;
      }
      else if (text.startsWith(fieldDelimiter, i))
      {
        row.add(field.toString().trim());
        field.setLength(0);
        i += fieldDelimiter.length();
      }
      else if (isRowEnd(text, i, rowDelimiter))
      {
        row.add(field.toString().trim());
        field.setLength(0);
        rows.add(row);
        row = new Vector<String>();
        i += text.startsWith(rowDelimiter, i) ? rowDelimiter.length() : 1;
      }
      else
      {
        field.append(c);
        i++;
      }
    }
    row.add(field.toString().trim());
    if (rows.size() == 0 || row.size() > 1 || row.get(0).length() > 0)
      rows.add(row);
  }

  /** A row ends at the row delimiter, or at a bare line break when the delimiter is CRLF. */
  private static boolean isRowEnd(String text, int i, String rowDelimiter)
  {
    if (text.startsWith(rowDelimiter, i))
      return true;
    char c = text.charAt(i);
    return rowDelimiter.indexOf('\n') >= 0 && (c == '\n' || c == '\r');
  }

  /** The rows, each a Vector of its fields. */
  public Vector<Vector<String>> getRows()
  {
    return rows;
  }
}
