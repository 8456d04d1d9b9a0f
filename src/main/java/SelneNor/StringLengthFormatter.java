package SelneNor;

/**
 * Returns the length of an attribute as a formatter.
 */
public class StringLengthFormatter extends AttributeFormatter2 implements XmlRequestResolver {

  /**
   * Returns the info block describing the formatter.
   */
  public String getName() {

    return "<rsb:info title='[rss:attr | getlength()]' desc='Returns the number of characters in the attribute value.'>" +
        "<ns prefix=String         name=http://www.rssbus.com/formatters/string />" +
        "<output desc='The number of characters.'/></rsb:info>";

  }

  /**
   * The method which returns the number of characters.
   */
  public String format(String input, String[] args) throws QbException3 {

    // Empty input gives "0"; args are ignored.
    if (StringUtils2.isEmpty(input)) {
      return StringUtils2.intToString(0);
    } else {
      // Counts UTF-16 units, so a character outside the Basic Multilingual Plane counts as 2.
      return StringUtils2.intToString(input.length());
    }

  }

}
