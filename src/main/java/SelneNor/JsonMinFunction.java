package SelneNor;

import java.util.Vector;

/**
 * SQL scalar function JSON_MIN: selects values from the JSON document in the first parameter using
 * the JSONPath in the parameters, and returns the smallest as a string, or null when none is
 * found. getName supplies its rsb:info description.
 */
public class JsonMinFunction extends BaseScalarFunction implements XmlRequestResolver {

	@Override
	public String getName() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("<rsb:info title='JSON_MIN(json, jsonpath)' desc='Get the minimum value in json according to the JSONPath expression. Return value is numeric or null.'>");
        buffer.append("<ns prefix=SqlString         name=http://www.vendor.example/formatters/string />");
		buffer.append("<input name='json' desc='The JSON document to compute.' required='true'/>");
		buffer.append("<input name='jsonpath' desc='The JSONPath used to select the nodes, [x], [2..], [..8] or [1..12] are accepted.'/>");
		buffer.append("<output desc='Get the minimum value in json according to the JSONPath expression. Return value is numeric or null.' xsi:type='string'/>");
		buffer.append("</rsb:info>");	
		return buffer.toString();
	}

	@Override
	public String evaluate(String[] parameters) throws QbException3 {
		if (parameters.length < 1)
			throw ErrorFactory2.build("JSON_MIN", "You must set at least one parameter.", new Object[0]);
		
		// A null document yields null rather than an error.
		if(parameters[0] == null) 
			return null;
		
		Vector result = JsonPathUtil.selectValues(parameters);
		
		
		// Starting at Double.MAX_VALUE with a found flag lets the result be null when every
		// selected value is null or empty; the values "3", "", "1.5" give 1.5.
		double min = Double.MAX_VALUE;
		boolean found = false;
		
		for(Object element : result) {
			String strElement = (String)element;
			
			if(StringUtils2.isNullOrEmpty(strElement))
				continue;
			
			try {
				double doucleValue = StringUtils2.parseDouble(strElement, 0.0);
				found = true;
				if(doucleValue < min)
					min = doucleValue;
			} catch(Exception ex) {
				// Any exception while parsing is rethrown as WrappedOAuthException naming the
				// offending value.
				throw new WrappedOAuthException("The value " + element + " is not a numeric.");
			}
		}
		
		return found ? StringUtils2.fromDouble(min) : null;
	}

}
