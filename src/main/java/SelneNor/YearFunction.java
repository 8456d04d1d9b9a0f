package SelneNor;

/**
*Finds the year of a date field.
*/
public class YearFunction extends AbstractFunction {   
    public YearFunction() {
        super("YEAR", -5, 1, 1);
    }
    /**
    *Extracts the year from the date passed in as a parameter.  
    */
    @Override
    public Object evaluate3( Object[] parameters ) throws Exception {
        checkParams(parameters);

        // checkParams runs first, so parameters[0] is read only after the argument list has passed
        // validation.
        return sharedParser.toDate( parameters[0], new ConversionOptions() ).getYear();
    }
}
