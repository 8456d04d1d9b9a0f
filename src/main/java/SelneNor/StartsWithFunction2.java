/*
 * Implements a STARTSWITH expression function that compares its two arguments as strings.
 */
package SelneNor;

public class StartsWithFunction2 extends AbstractFunction
{
    public StartsWithFunction2()
    {
        super("STARTSWITH", 4, 2, 2);
    }

    @Override
    public Object evaluate3(Object[] values)
            throws Exception
    {
        this.checkParams(values);
        if (values[0] == null)
        {
            return false;
        }
        if (values[1] == null)
        {
            throw ErrorFactory2.create("Function", ErrorFactory2.localize("The parameter is not a valid value."), new Object[0]);
        }
        {
            // Returns 1 or 0 as an integer here, while a null first argument returns Boolean false
            // above.
            return sharedParser.asString(values[0], (String) null).startsWith(sharedParser.asString(values[1], (String) null)) ? 1 : 0;
        }
    }
}
