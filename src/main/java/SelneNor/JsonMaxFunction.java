/*
 * Evaluates JSON_MAX. It selects values from a JSON document with an optional JSONPath and returns
 * the largest numeric one as a formatted string. It returns null when the document is null or
 * nothing numeric is found.
 */
package SelneNor;

import java.util.Iterator;
import java.util.Vector;

/**
 * Returns the maximum value in a json document (Numeric values only).
 */
public class JsonMaxFunction extends BaseScalarFunction implements XmlRequestResolver {
	@Override
	public String getName(){
		return "<rsb:info title='JSON_MAX(json, jsonpath)' " +
		  "desc='Get the maximum value in json according to the JSONPath expression. Return value is numeric or null.'>" + 
		  "<ns prefix=SqlString         name=http://www.vendor.example/formatters/string />" +
		  
		  "<input name='json' desc='The JSON document to compute.' required='true'/>" +
	      "<input name='jsonpath' desc='The JSONPath used to select the nodes, [x], [2..], [..8] or [1..12] are accepted.'/>" +
		  "<output desc='Get the maximum value in json according to the JSONPath expression. Return value is numeric or null.' xsi:type='string'/>" +
		  "</rsb:info>";
	}
	
	
	@Override
	public String evaluate(String[] params) throws QbException3 {
		// At least the JSON argument is needed. The JSONPath may be left out.
		if (params.length < 1) {
			throw ErrorFactory2.create("JSON_MAX", "You must set at least one parameter.", new Object[0]);
		} else {
			if (params[0] == null)
				return null;

			// The whole parameter array is passed, so the path, if given, is read from it there.
			Vector items = JsonPathUtil.selectValues(params);
			double m = 0;
			// With this flag the first numeric value always sets m, so negatives work. For -5 then
			// -2, m becomes -5 and then -2. Comparing against the starting 0 alone would wrongly
			// keep 0.
			boolean found = false;
			Iterator ite = items.iterator();
			
			while (ite.hasNext()) {
				Object item = ite.next();
				String stritem = (String) item;
				
				// Null and empty selections are skipped, so they neither count as zero nor raise
				// an error.
				if (! StringUtils2.isNullOrEmpty(stritem)) {
					try {
						double temp = StringUtils2.toDouble(stritem, 0);
						if (!found || temp > m) {
							m = temp;
							found = true;
						}
					} catch (Exception e) {
						// Any failure while converting a value is rethrown with that value named
						// in the message.
						throw new WrappedOAuthException("The value " + item + " is not a numeric.");
					}
				}
			}
			// Also covers an empty selection or one where every value was blank.
			if (!found)
				return null;
			return StringUtils2.formatDouble(m);
		}
	}
}
