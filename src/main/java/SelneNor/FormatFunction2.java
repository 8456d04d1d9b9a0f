package SelneNor;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class FormatFunction2 extends BaseScalarFunction implements XmlRequestResolver {

	@Override
	public String getName() {
		return "<rsb:info title='FORMAT(value, format)' " +
			"desc='Returns the value formatted with the specified format.'>" +
			"<ns prefix=SqlString         name=http://www.vendor.example/formatters/string />" +
			"<input name='value' desc='The string to format.' req='true' />" +
			"<input name='format' desc='The string specifying the syntax of the date format.' req='true'/>" +
			"<output desc='The formatted string.'/>" +
			"</rsb:info>";
	}

	@Override
	public String evaluate(String[] params) throws QbException3 {
		String result;
		if (params == null || params.length != 2) {
			throw ErrorFactory2.create(StringUtils2.getClassName(this), "Two parameters are required.");
		}
		
		String value = params[0];
		String format = params[1];
		
		try {
			DateFormatter2 date = DateFormatter2.parse(value);
			result = date.format(format);
		} catch (Exception ex1) {
			try {
				Number dnum = NumberFormat.getNumberInstance().parse(value);
				
				DecimalFormat formatter = new DecimalFormat(format);
				result = formatter.format(dnum);
			} catch (Exception ex2) {
				result = value;
			}
		}
		
		return result;
	}
}
