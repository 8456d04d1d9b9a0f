/*
 * Computes the two-argument arctangent of two numeric text arguments and returns it as text.
 * getName supplies an info descriptor for the two inputs and the output.
 */
package SelneNor;

public class Atan2Function2 extends BaseScalarFunction implements XmlRequestResolver {

  @Override
  public String getName() {
    return "<rsb:info title='ATN2 ( float_expression1 , float_expression2 )' desc='Returns the angle in radians between the positive x-axis and the ray from the origin to the point (y, x) where x and y are the values of the two specified float expressions.'>"
      + "<ns prefix=SqlMath        name=http://www.vendor.example/formatters/string />"
      + "<input name='float_expression1' desc='The float expression that is the y-coordinate.' required='true' />"
      + "<input name='float_expression2' desc='The float expression that is the x-coordinate.' required='true' />"
      + "<output desc='The angle in radians between the two coordinates.' xs:type='double'/>"
      + "</rsb:info>";
  }

  @Override
  public String evaluate(String[] args) throws QbException3 {
    if (args.length != 2) {
      throw ErrorFactory2.create("ATN2", "Two parameters are required.", new Object[0]);
    }
    
    // One array serves as the out-parameter for both parses, so the first value is read into f1
    // before the second parse overwrites it.
    double[] d = new double[1];
    
    // On a parse failure the function name and the raw argument text are passed to reportInvalid.
    if (!NumberUtils.tryParse(args[0], d)) {
      NumberUtils.reportInvalid("ATN2", args[0]);
    }
    
    double f1 = d[0];
    
    if (!NumberUtils.tryParse(args[1], d)) {
      NumberUtils.reportInvalid("ATN2", args[1]);
    }
    
    double f2 = d[0];
    
    // Math.atan2 takes y first. Arguments "1","0" give π/2, and "0","-1" give π, so the result is
    // "3.141592653589793" after string concatenation.
    return "" + Math.atan2(f1, f2);
  }
}
