/*
 * Implements a FORMAT function over a value and a pattern. Dates, and strings that parse as dates,
 * are formatted with the pattern. Other values are parsed as locale numbers and formatted with
 * DecimalFormat. If that fails, the value is returned unchanged.
 */
package SelneNor;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class FormatFunction extends AbstractFunction {
	public FormatFunction() {
		super("FORMAT", 12, 2, 2);
	}

	@Override
	public Object evaluate3(Object[] argValues) throws Exception {
		checkParams(argValues);
		Object firstParam = argValues[0];
		if (firstParam == null)
			return null;
		String formatString = sharedParser.asString(argValues[1], (String) null);
		if (firstParam instanceof String)
			try {
				DateFormatter2 date = DateFormatter2.parse((String) firstParam);
				return date.format(formatString);
			} catch (Exception e) {
			}
		else if (firstParam instanceof DateFormatter2) {
			DateFormatter2 date = (DateFormatter2) firstParam;
			return date.format(formatString);
		}
		String formattedValue = firstParam.toString();
		try {
			Number value = NumberFormat.getNumberInstance().parse(formattedValue);
			return (new DecimalFormat(formatString)).format(value);
		} catch (Exception e) {
			return firstParam;
		}
	}
}
