/*
 * Scalar LOWER function that takes exactly one argument. It returns null for a null argument and
 * otherwise the default-locale lower-case form. getName returns its XML help block.
 */
package SelneNor;

public class LowerFunction extends BaseScalarFunction implements XmlRequestResolver {
   @Override
   public String getName() {
      return "<rsb:info title='LOWER ( character_expression )' desc='Returns the character expression with the uppercase character data converted to lowercase.'><ns prefix=SqlString         name=http://www.vendor.example/formatters/string /><input name='character_expression' desc='The character expression.' required='true' /><output desc='The string in lowercase.'/></rsb:info>";
   }

   @Override
   public String evaluate(String[] values) throws QbException3 {
      // Any other argument count, zero included, throws the error from ErrorFactory2 instead of
      // evaluating.
      if(values.length != 1) {
         throw ErrorFactory2.create("lower", "You must set one parameter.", new Object[0]);
      } else if(values[0] == null) {
         return null;
      } else {
         return values[0].toLowerCase();
      }
   }
}
