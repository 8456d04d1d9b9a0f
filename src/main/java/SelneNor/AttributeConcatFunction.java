/*
 * Concatenates the given attribute values into one string, putting the delimiter from args[0] (a
 * comma when no args are given) between neighbours and never after the last value.
 */
package SelneNor;

public class AttributeConcatFunction implements XmlRequestResolver {
	
	@Override
	public String getName() {
		return "<rsb:info title='[rss:attr | print([delim])]' desc='Returns a string with all the values of the attribute concatenated using the specified delimiter.'><ns prefix=String         name=http://www.vendor.example/formatters/string /><input name='delim' desc='The optional delimiter to separate values with. Default is a comma.' default=','/><output desc='The concatenated values.'/></rsb:info>";
	}

	@Override
	public String resolve(String[] parameters, String[] args) throws QbException3 {
		if (parameters == null || parameters.length < 1) {
			throw new QbException3(StringUtils2.getClassName(this), "Attribute value is required.");
		}
		String delim = ",";
		if (args != null && args.length > 0) {
			delim = args[0];
		}
		String value = "";
		for (int i = 0; i < parameters.length; i++) {
			// Example: values a, b, c with delimiter ';' give a;b;c, and a single value comes back
			// with no delimiter.
			value += parameters[i] + ((i == (parameters.length  - 1)) ? "" : delim);
		}
		return value;
	}

}
