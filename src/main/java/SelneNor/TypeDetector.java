/*
 * Guesses a type name for a string. Every allowed type starts as a candidate, and a character scan
 * clears candidates it rules out. Numbers are then confirmed by length and parsing, dates by the
 * shared parser, and getType reports the first survivor in a fixed priority order. detectType only
 * clears flags, so a second call on one instance starts from the first call's eliminations unless
 * setType resets them.
 */
package SelneNor;

import java.text.DecimalFormat;

public class TypeDetector
{
  private static DateFormatter2 parser = new DateFormatter2();
  private boolean allowBoolean = false;
  private boolean allowCurrency = false;
  private boolean allowDate = false;
  private boolean allowDateTime = false;
  private boolean allowDouble = false;
  private boolean allowInteger = false;
  private boolean unknownType = true;
  private String value;
  private char minusSign = '-';

  private char[] dateSeparators = { '/', '-', ':', ' ' };

  private String format = "";
  private char decimalSeparator;
  private String[] formats = new String[0];

  public TypeDetector(String value)
  {
    this(value, true, true, true, true, true, true);
  }

  public TypeDetector(String value, boolean detectBooleans, boolean detectCurrency, boolean detectDates, boolean detectDateTime, boolean detectDoubles, boolean detectIntegers)
  {
    this.value = value;
    this.allowBoolean = detectBooleans;
    this.allowCurrency = detectCurrency;
    this.allowDate = detectDates;
    this.allowDateTime = detectDateTime;
    this.allowDouble = detectDoubles;
    this.allowInteger = detectIntegers;

    // Taken from the default locale: with ',' as the separator "12,5" is a double, while "12.5"
    // loses every numeric type and ends as a string.
    this.decimalSeparator = ((DecimalFormat)DecimalFormat.getInstance()).getDecimalFormatSymbols().getDecimalSeparator();
  }

  public void setFormat(String format) {
    if (StringUtils2.isNullOrEmpty(format))
      this.format = "";
    else
      this.format = format;
  }

  public void setFormats(String[] formats) {
    this.formats = formats;
  }

  /**
   * An empty or null format makes detection use the formats list instead.
   */
  public String detectWithFormat(String value, String format) {
    setFormat(format);
    return detectType(value);
  }

  public String detectType(String value)
  {
    if (!StringUtils2.isNullOrEmpty(value)) {
      this.unknownType = false;

      boolean foundDecimal = false;
      boolean foundDash = false;

      // Example "true": 't' is a letter, so the numeric flags clear; the whole value is "true", so
      // boolean survives and the loop stops. "t" alone also stays boolean, "tx" does not.
      if ((this.allowInteger) || (this.allowDouble) || (this.allowBoolean) || (this.allowCurrency)) {
        for (int i = 0; i < value.length(); i++) {
          char c = value.charAt(i);
          if (((c >= 'A') && (c <= 'Z')) || ((c >= 'a') && (c <= 'z')))
          {
            // A letter rules out the numeric types; only a boolean literal may remain.
            this.allowInteger = false; this.allowDouble = false; this.allowCurrency = false;

            if (this.allowBoolean) {
              if ((c != 't') && (c != 'T') && (c != 'f') && (c != 'F'))
              {
                this.allowBoolean = false;
                break;
              }
              if ((value.length() > 1) && (!(value.equalsIgnoreCase("true"))) && (!(value.equalsIgnoreCase("false"))))
              {
                this.allowBoolean = false;
              }
            }
            break;
          }

          // Any non-letter, digits included, rules out boolean; letters leave the loop before
          // reaching here.
          this.allowBoolean = false;

          if ((this.allowCurrency) || (this.allowInteger) || (this.allowDouble)) {
            if ((c < '0') || (c > '9')) {
              // One separator turns an integer into a double; a second, as in "1.2.3", also clears
              // double and currency.
              if (c == this.decimalSeparator) {
                this.allowInteger = false;
                if (!foundDecimal) {
                  foundDecimal = true;
                }
                else {
                  this.allowCurrency = false;
                  this.allowDouble = false;
                }
              }
              // 26 is Character.CURRENCY_SYMBOL.
              else if (Character.getType(c) == 26)
              {
                // A currency symbol leaves only currency; a second symbol, counted through
                // foundDash, clears that too, so "$5" is currency and "$5$" is not.
                this.allowInteger = false;
                this.allowDouble = false;
                if (!foundDash)
                  foundDash = true;
                else
                  this.allowCurrency = false;
              }
              // Only a leading minus sign is allowed besides digits.
              else if ((c != this.minusSign) || (i > 0)) {
                // For example "12-3": the '-' is not at index 0, so every numeric type is cleared.
                this.allowInteger = false;
                this.allowDouble = false;
                this.allowCurrency = false;
              }
            }

            if (i > 11) {
              this.allowInteger = false;
            }
            else if (i > 21) {
              this.allowDouble = false;
            }
          }
        }
      }

      // Survivors under 10 characters (11 with a leading minus) are accepted unparsed. At exactly
      // that length parseInt decides, so "2147483647" stays an integer and "2147483648" does not.
      // Longer values are rejected.
      if (this.allowInteger) {
        int maxLength = 10;
        if (value.charAt(0) == this.minusSign) maxLength++;
        if (value.length() == maxLength) {
          try {
            Integer.parseInt(value);
            this.allowInteger = true;
          } catch (Exception ignored) {
            this.allowInteger = false;
          }
        } else if (value.length() > maxLength)
          this.allowInteger = false;
      }
      // Dates are considered only when neither integer nor double survived, because the else below
      // belongs to the double test.
      if (!this.allowInteger) {
        if (this.allowDouble) {
          int maxLength = 20;
          if (value.charAt(0) == this.minusSign) maxLength++;
          // Only values of at least 20 characters (21 with a minus) are confirmed by parsing;
          // shorter ones stay double on the scan alone.
          if (value.length() >= maxLength)
            try {
              Double.parseDouble(value);
              this.allowDouble = true;
            } catch (Exception ignored) {
              this.allowDouble = false;
            } 
        }
        else {
          // A remaining boolean or currency candidate excludes dates without consulting the
          // parser.
          if ((this.allowBoolean) || (this.allowCurrency)) {
            this.allowDate = false;
            this.allowDateTime = false;
          }
          else if ((this.allowDate) || (this.allowDateTime)) {
            checkAgainstFormats(value, this.format.isEmpty() ? this.formats : new String[] { this.format });
          }
        }
      }
    }
    return getType();
  }

  // Keeps the date types only if the value parses; a time part rules out a plain date.
  private void checkAgainstFormats(String value, String[] formats) {
    synchronized (parser) {
      // The first format that parses decides and returns, and a failing format is skipped. If
      // every format fails, control falls through to clear both date types.
      if (formats.length > 0) {
        for (String fmt : formats)
          try {
            DateFormatter2 p = parser.parse(value, fmt);

            if ((p.getHour() != 0) || (p.getMinute() != 0) || (p.getSecond() != 0)) {
              this.allowDate = false;
            }

            return;
          } catch (Exception ignored) {
          }
      } else {
        try {
          boolean foundSep = false;
          for (int i = 0; (!(foundSep)) && (i < this.dateSeparators.length); i++) {
            // indexOf returns the first occurrence, so "/12/3" never counts a separator and is not
            // parsed as a date.
            if (value.indexOf(this.dateSeparators[i]) > 0) {
              foundSep = true;
            }
          }

          if (foundSep) {
            // Only QbException3 is caught; it then falls through to clearing both date types.
            DateFormatter2 p = parser.parse(value);

            if ((p.getHour() != 0) || (p.getMinute() != 0) || (p.getSecond() != 0))
              this.allowDate = false;
            return;
          }
        } catch (QbException3 ignored) {
        }
      }
    }
    this.allowDate = false;
    this.allowDateTime = false;
  }

  public String getType()
  {
    // Priority decides ties: a value passing as date and datetime reports "date", and "12.5",
    // which keeps currency too, reports "double".
    if (this.unknownType) return "unknown";
    if (this.allowInteger) return "integer";
    if (this.allowDouble) return "double";
    if (this.allowCurrency) return "currency";

    if (this.allowBoolean) return "boolean";
    if (this.allowDate) return "date";
    if (this.allowDateTime) return "datetime";
    return "string";
  }

  public void setType(String type)
  {
    this.unknownType = false;
    this.allowCurrency = false;
    this.allowInteger = false;
    this.allowDouble = false;
    this.allowDate = false;
    this.allowDateTime = false;
    this.allowBoolean = false;

    // Matching ignores case; "string" leaves every flag false so getType returns "string", and an
    // unrecognised name gives "unknown".
    type = type.toLowerCase();
    if (type.equals("string"))
      return;
    if (type.equals("integer"))
      this.allowInteger = true;
    else if (type.equals("double"))
      this.allowDouble = true;
    else if (type.equals("date"))
      this.allowDate = true;
    else if (type.equals("datetime"))
      this.allowDateTime = true;
    else if (type.equals("boolean"))
      this.allowBoolean = true;
    else if (type.equals("currency"))
      this.allowCurrency = true;
    else
      this.unknownType = true;
  }

  public boolean containsChar(char toFind, char[] list)
  {
    for (int i = 0; i < list.length; i++)
      if (list[i] == toFind) return true;
    return false;
  }

  @Override
  public int hashCode() {
    return super.hashCode(); } 
  @Override
  public boolean equals(Object obj) {
    if (((TypeDetector)obj).getValue().equals(this.value)) return true;
    return false;
  }

  /**
   * Returns the constructor's value; detectType's argument does not change it.
   */
  public String getValue()
  {
    return this.value;
  }
}
