/*
 * Implements the SQL COS function: getName returns its rsb:info description XML, and evaluate
 * parses the first parameter as a double and returns Math.cos of it, in radians, as a string.
 */
package SelneNor;

public class CosFunction extends BaseScalarFunction implements XmlRequestResolver {
    @Override
    public String getName() {
        return "<rsb:info title='COS ( float_expression )' desc='Returns the trigonometric cosine of the specified angle in radians in the specified expression.'>"
                + "<ns prefix=SqlMath        name=http://www.vendor.example/formatters/string />"
                + "<input name='float_expression' desc='The float expression of the specified angle in radians.' required='true' />"
                + "<output desc='The trigonometric cosine of the angle.' xs:type='double'/>"
                + "</rsb:info>";
    }

    @Override
    public String evaluate(String[] parameters)throws QbException3 {
        if(parameters.length < 1)
            throw ErrorFactory2.create("COS","You must set one parameter.");
        double[] num = new double[1];
        if(!NumberUtils.tryParseDouble(parameters[0],num))
            NumberUtils.reportInvalidNumber("COS",parameters[0]);
        // For example "0" yields "1.0". Parameters after the first are ignored.
        return ""+Math.cos(num[0]);
    }
}
