/*
 * Supplies a SQRT scalar function. getName returns its descriptor markup, and evaluate parses the
 * first argument as a double and returns its square root as a string.
 */
package SelneNor;

public class SqrtFunction extends BaseScalarFunction implements XmlRequestResolver {
    @Override
    public String getName() {
        return "<rsb:info title='SQRT ( float_expression )' desc='Returns the square root of the specified float value.'><ns prefix=SqlMath        name=http://www.formatters.example/formatters/string /><input name='float_expression' desc='The expression of type float.' required='true' /><output desc='The square root of the specified float expression.' xs:type='double'/></rsb:info>";
    }

    @Override
    public String evaluate(String[] args)

            throws QbException3 {
        double[] values = new double[1];
        // Only the first argument is used; any further ones are ignored.
        if (args.length < 1)
            throw ErrorFactory2.create("SQRT", "You must set one parameter.", new Object[0]);

        if (!NumberUtils.tryParseDouble(args[0], values))
            NumberUtils.reportInvalidNumber("SQRT", args[0]);
        // For example "16" gives "4.0", and a negative value gives "NaN".
        return "" + Math.sqrt(values[0]);
    }
}
