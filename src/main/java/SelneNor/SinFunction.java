/*
 * Returns the sine of one argument converted to double and taken as radians; a null argument is
 * rejected before conversion.
 */
package SelneNor;

public class SinFunction extends AbstractFunction {

 public SinFunction() {
  super("SIN", 8, 1, 1);
 }

 @Override
 public Object evaluate3(Object[] parameters)
  throws Exception {
   checkParams(parameters);
   if (parameters[0] == null) throw ErrorFactory2.create("Function", ErrorFactory2.create("The parameter is not a valid value."));    
   
   double angleRadians = sharedParser.toDouble(parameters[0], 0.0);      
   
   return Math.sin(angleRadians);
  }
}
