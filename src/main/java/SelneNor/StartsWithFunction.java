/*
 * Implements the STARTSWITH(expression, prefix) SQL function. getName returns its metadata XML.
 * evaluate checks that exactly two arguments are present, then delegates to a shared string
 * formatter.
 */
package SelneNor;

public class StartsWithFunction extends BaseScalarFunction implements
		XmlRequestResolver {
	/**
	 * One formatter instance is shared by every call and every instance.
	 */
	private static final StartsWithFormatter evaluator = new StartsWithFormatter();

	public String getName() {
		StringBuffer xml = new StringBuffer();
		xml.append("<rsb:info title='STARTSWITH(character_expression, character_prefix)' ");
		xml.append("desc='Returns 1 if character_expression starts with character_prefix; ");
		xml.append("otherwise, 0.'>");

		xml.append("<ns prefix=SqlString         name=http://www.rssbus.com/formatters/string />");

		xml.append("<input name='character_expression' desc='The character expression.' req='true'/>");
		xml.append("<input name='character_prefix' desc='The character prefix to search for.' req='true'/>");
		xml.append("<output desc='Returns 1 if character_expression starts with character_prefix; otherwise, 0.' xs:type='int'/>");
		xml.append("</rsb:info>");

		return xml.toString();
	}

	public String evaluate(String[] args) throws QbException3 {
		if (args.length != 2) {
			throw ErrorFactory2.create(StringUtils2.nameOf(this),
					"Two parameters are required.");
		}
		// The prefix is followed by "1" and "0", the results the description promises for a match
		// and a non-match. An argument count other than 2 throws before this point.
		return evaluator.evaluate(args[0], new String[] { args[1], "1", "0" });
	}
}
