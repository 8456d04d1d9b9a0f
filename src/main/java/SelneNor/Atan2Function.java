package SelneNor;

public class Atan2Function extends AbstractFunction {
    public Atan2Function() {
        super("ATN2", 8, 2, 2);
    }
    
    @Override
    public Object evaluate3(Object parameters[]) throws Exception {
        checkParams(parameters);
        
        if( parameters[0] == null || parameters[1] == null )
            throw ExceptionFactory.create( "Function", ExceptionFactory.message( "The parameter is not a valid value." ), new Object[0] );

        return Math.atan2( Converter.toDouble(parameters[0], 0.0), Converter.toDouble(parameters[1], 0.0) );
    }    
}
