/*
 * Implements a SQL-style STUFF scalar function on string arguments. It deletes a run of characters
 * at a 1-based start position and inserts a replacement there. It returns null when the source
 * string is null or when start or length is out of range.
 */
package SelneNor;

public class StuffFunction extends BaseScalarFunction implements XmlRequestResolver {
   public StuffFunction() {
      super();
   }

   @Override
   public String getName() {
      // The name returned is a full rsb:info descriptor that documents the four inputs and the
      // output, not a bare function name.
      return "<rsb:info title='STUFF(character_expression , integer_start , integer_length , replaceWith_expression)' desc='Inserts a string into another string. It deletes the specified length of characters in the first string at the start position and then inserts the second string into the first string at the start position.'><ns prefix=SqlString         name=http://www.scriptformats.example/formatters/string /><input name='character_expression' desc='The string expression.' req='true' /><input name='start' desc='The integer value that specifies the location to start deletion and insertion. If start or length is negative, null is returned. If start is longer than the string to be modified, character_expression, null is returned.' req='true' /><input name='length' desc='The integer that specifies the number of characters to delete. If length is longer than character_expression, deletion occurs up to the last character in replaceWith_expression.' req='true' /><input name='replaceWith_expression' desc='The expression of character data that will replace length characters of character_expression beginning at the start value.' req='true' /><output desc='The new string.'/></rsb:info>";
   }

   @Override
   public String evaluate(String args[]) throws QbException3 {
      // Exactly four arguments are required, even when some of them are null.
      if(args == null || args.length != 4) {
         throw ErrorFactory2.create(StringUtils2.nameOf(this),"You must set four parameters.",new Object[0]);
      }
      if(args[0] == null) {
         return null;
      }
      String self    = args[0];
      String replace = args[3];
      int    start;
      int    length;

      try {
         // Subtracting one converts the 1-based start to a 0-based index; a start of 0 becomes -1
         // and fails the range check below.
         start = Integer.parseInt(args[1])-1;
      }
      catch(Exception e) {
         throw ErrorFactory2.create(StringUtils2.nameOf(this),"You must specify an integer for the start position.",new Object[0]);
      }
      try {
         length = Integer.parseInt(args[2]);
      }
      catch(Exception e) {
         throw ErrorFactory2.create(StringUtils2.nameOf(this),"You must specify an integer for the length.",new Object[0]);
      }

      // The start must fall inside the string and the length must not be negative; otherwise the
      // result is null instead of an error.
      if(start >= 0
         && start < self.length()
         && length >= 0) {

         // For "abcdef" with start 2, length 3 and "XY": the index is 1, giving "a" + "XY" + "ef"
         // = "aXYef". Math.min clamps an overlong length, so start 5 with length 10 gives "abcd" +
         // "XY".
         return self.substring(0,start)+replace+self.substring(Math.min(self.length(),start+length));
      }
      else {
         return null;
      }
   }
}
