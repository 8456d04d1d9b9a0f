/*
 * Registers the ATN2 function: after checkParams, a null argument is an error, and the result is
 * Math.atan2 of both arguments converted to doubles.
 */
package SelneNor;

public class Atan2Function extends AbstractFunction {
    public Atan2Function() {
        super("ATN2", 8, 2, 2);
    }
    
    @Override
    public Object evaluate3(Object parameters[]) throws Exception {
        checkParams(parameters);
        
        if( parameters[0] == null || parameters[1] == null )
            throw ErrorFactory2.create( "Function", ErrorFactory2.message( "The parameter is not a valid value." ), new Object[0] );

        // Argument order follows Math.atan2, so the first parameter is y and the second is x, with
        // 0.0 as the conversion default.
        return Math.atan2( sharedParser.toDouble(parameters[0], 0.0), sharedParser.toDouble(parameters[1], 0.0) );
    }    
}
