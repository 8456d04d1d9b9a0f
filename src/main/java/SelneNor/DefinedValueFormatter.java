package SelneNor;

/**
 * Returns the attribute value when the attribute exists, otherwise the specified default value
 * (an empty string when none is given): a value that may be missing read without an error.
 */
public class DefinedValueFormatter implements XmlRequestResolver {

	@Override
	public String getName() {
		return "<rsb:info title='[rss:attr | def([default])]' " +
				"desc='Returns the attribute value if the attribute exists, otherwise the default value.'>" +
				"<ns prefix=String         name=http://www.vendor.example/formatters/string />" +
				"<input name='default'    desc='The value returned if the attribute does not exist.' default='' />" +
				"<output desc='The attribute value, or the default value.'/>" +
				"</rsb:info>";
	}

	/**
	 * The first value of the attribute, or the default when the attribute has no value.
	 */
	@Override
	public String resolve(String[] attribValues, String[] args) throws QbException3 {
		if (attribValues != null && attribValues.length > 0 && attribValues[0] != null)
			return attribValues[0];
		return args != null && args.length > 0 && args[0] != null ? args[0] : "";
	}
}
