/*
 * Formatter that returns, as a string, the last index at or before a start position where a
 * substring occurs in the attribute value, or -1 when it does not occur.
 */
package SelneNor;

/**
 * Implements rfind: the highest index at which a substring occurs in the attribute value.
 */
public class RssFunctionLimitedLastIndexOf extends AttributeFormatter2
  implements XmlRequestResolver 
{

	@Override
	public String getName() {
		return "<rsb:info title='[rss:attr | rfind(substring[, integer_startindex]) ]' desc='Returns the highest zero-based index at which the substring is found in the attribute value.'>"
		     + "<ns prefix=String         name=http://www.vendor.example/formatters/string />"
			   + "<input name='substring' desc='The string to search for in the original value.' required='true' />"
			   + "<input name='startindex' desc='The optional index at which to start the search.' />"
			   + "<output desc='The index at which the substring is found.  If the substring is not found, -1 is returned.'/>"
			   + "</rsb:info>";	
	}

	@Override
	public String format(String attrValue, String[] params) 
	  throws QbException3 {

	  int start;
	  String result;

	  // The substring parameter is required; the start index is optional.
	  if (params.length < 1)
	    throw new QbException3(StringUtils2.getShortClassName(this),
	      "You must set at least one parameter.");
	  // The second argument to parseInt is the last-character index, the same value used when no
	  // start index is given.
	  start = (params.length > 1 ?
	    StringUtils2.parseInt(params[1], attrValue.length() - 1) : attrValue.length() - 1);
	  // The start is clamped into 0..length-1. For "abcabc" and "bc", a start of 10 becomes 5 and
	  // yields 4, while a start of 3 yields 1; an empty value clamps the start to 0.
	  start = Math.min(start, attrValue.length() - 1);
	  start = Math.max(start, 0);
	  
	  result = StringUtils2.intToString(attrValue.lastIndexOf(params[0], start));
	  
	  return(result);
	}

}
