package SelneNor;

/**
 * Returns the original attribute value if not empty.
 * Otherwise it returns the specified value.
 */
public class EmptyOrDefaultFunction extends AttributeFormatter2 implements XmlRequestResolver{
	
	@Override
	public String getName(){
		return "<rsb:info title='[rss:attr | empty(value)]' " +
				"desc='Returns the specified value if the attribute value is empty, otherwise the original attribute value.'>" +
				"<ns prefix=String         name=http://www.vendor.example/formatters/string />" +
				
				"<input name='value'      desc='The value that will be used if the attribute is empty.' required='true' />" +
				"<output desc='The result of the empty comparison.'/>" +
				"</rsb:info>";
	}

	
	/**
	 * Returns a default value if the given database value is not set
	 */
	@Override
	public String format(String databaseValue, String[] params) throws QbException3{
		// At least one parameter is required. params[0] is the default, and any further parameters
		// are ignored.
		if(params.length < 1) throw new QbException3(StringUtils2.getShortName(this),
				"You must set one parameter.");

		// Only a zero-length value is replaced, so whitespace is returned as is. databaseValue
		// must not be null.
		if(databaseValue.length() <= 0) return params[0];
		return databaseValue;
	}
}
