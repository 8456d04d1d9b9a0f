/*
 * Splits the attribute value on a delimiter and returns one token picked by a 1-based index from
 * the left or a negative index from the right, or an empty string when none matches.
 */
package SelneNor;

public class TokenAtIndexFormatter extends AttributeFormatter2 implements XmlRequestResolver {

 @Override
 public String getName() {
  return "<rsb:info title='[rss:attr | " + StringUtils2.nameOf(this) + "(delimiter, integer_index)]' desc='Splits the string represented by the attribute value into tokens delimited by the first parameter and returns the token at the index specified by the second parameter; counts from the left.'>" + "<ns prefix=String         name=http://www.formatters.example/formatters/string />" 
 + "<input name='delimiter' desc='The string used as a separator for splitting the string into tokens.' required='true' />" 
 + "<input name='index' desc='The index of the token requested where the first token is at index 1.' required='true' />" 
 + "<output desc='The requested token.'/>" + "</rsb:info>";
 }

 @Override
 public String format(String value, String[] params) throws QbException3 {
  if (params.length < 2) {
   throw new QbException3(StringUtils2.nameOf(this), "You must set two parameters.");
  }

  // An unparsable index defaults to 1; an index of 0 or a blank value returns an empty string.
  int index = StringUtils2.parseIntOrDefault(params[1], 1);
  if (index != 0 && !StringUtils2.isBlank(value)) {     
   // A blank delimiter falls back to a single space.
   String delimiter = StringUtils2.isBlank(params[0]) 
    ? " " : params[0];
   String[] tokens = StringUtils2.splitString(value, false, delimiter);
   int total = tokens.length;

   if ((index >= 1) && (index <= total)) {
     index--;
   } else {
     // negative indexes count back from the last token
     if (index < 0 && (total + index >= 0)) {
        // With four tokens, -1 selects the last (index 3) and -4 the first; -5 returns an empty
        // string.
        index = total + index;
     } else {
        return "";
     }
   }
   return tokens[index];
  }
 
  return ""; 
 }

}
