/*
 * Builds a date from year, month and day arguments. A null in any of the three raises an error,
 * and each one is converted to int with 0 as fallback. DateFormatter2 then assembles the result.
 */
package SelneNor;

public class DateFromPartsFunction extends AbstractFunction {
	
	public DateFromPartsFunction() {
		super("DATEFROMPARTS", 12, 3, 3);
	}
	
	@Override
	public Object evaluate3(Object[] params) throws Exception {
		checkParams(params);
		if (params[0] == null || params[1] == null || params[2] == null) {		
			throw ErrorFactory2.create("Function", ErrorFactory2.localize("The parameter is not a valid value."), new Object[] {});
		}
			
		int year = sharedParser.toInt(params[0], 0);
		int month = sharedParser.toInt(params[1], 0);
		int day = sharedParser.toInt(params[2], 0);
		
		DateFormatter2 date = new DateFormatter2(year, month, day);
		return date.toDate();
	}
}
