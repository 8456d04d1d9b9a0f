/*
 * Formatter that tells whether the attribute value names an existing file and returns
 * caller-chosen strings for the two outcomes; getName supplies the descriptive markup and format
 * does the check.
 */
package SelneNor;

/**
 * Implements fileexists: tells whether the file named by the attribute value exists.
 */
public class FileExistsFunction extends AttributeFormatter2 implements XmlRequestResolver {

  @Override
  public String getName() {
    return "<rsb:info title='[rss:attr | fileexists([ifexist][, ifnotexist])]' desc='Returns true (or ifexist) if the file exists, false (or ifnotexist) otherwise.'>" +
        "<ns prefix='Path'           name='http://www.vendor.example/formatters/path' />" +
        "<input name='ifexist' desc='The optional value returned if the file exists.' default= 'true' />" +
        "<input name='ifnotexist' desc='The optional value returned if the file does not exist.' default= 'false' />" +
        "<output desc='The string true/false or ifexist/ifnotexist as described.'/>" +
        "</rsb:info>";
  }

  /** 
   * Returns ifexist if the value names an existing file, ifnotexist otherwise.
   */
  @Override
  public String format(String value, String[] parameters) throws QbException3 {
    
    // Missing parameters fall back to the literal strings "true" and "false". For example, with
    // parameters {"yes"} an existing file yields "yes" and a missing one yields "false".
    String ifexist = (parameters != null && parameters.length > 0) ? parameters[0] : "true";
    String ifnotexist = (parameters != null && parameters.length > 1) ? parameters[1] : "false";
    // A null or empty value counts as not existing and is never passed to the file check.
    if (StringUtils2.isNullOrEmpty(value) || !StringUtils2.fileExists(value))
      return ifnotexist;
    else
      return ifexist;
  }
  
}
