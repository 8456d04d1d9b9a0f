/*
 * Builds the handler for the null script tag from its element. The attributes attr, action and
 * item are matched without regard to case and stored, and attr and item are compiled as
 * ValueExpressions. Any other attribute throws a ScriptErrorException. Construction also fails
 * unless attr or item is present.
 */
package SelneNor;

import java.util.Enumeration;

class NullTagHandler extends TagHandlerBase
{
	public NullTagHandler(ElementNode tagContext) throws ScriptErrorException
	{
		element = tagContext;
		content = null;

		int attributeIndex = 0;
		Enumeration eAttributes = element.attributes.elements();
		while (eAttributes.hasMoreElements()) {
			Attribute attribute = (Attribute)eAttributes.nextElement();
			String attributeName = attribute.getName();
			String attributeValue = attribute.getValue();
			if (attributeName.equalsIgnoreCase("attr")) {
				attrExpression = new ValueExpression(attributeValue, element);
			} else if (attributeName.equalsIgnoreCase("action")) {
				action = attributeValue;
			} else if (attributeName.equalsIgnoreCase("item")) {
				itemExpression = new ValueExpression(attributeValue, element);
			} else {
				throw new ScriptErrorException("rsb:notexist", "Unknown attribute " + attributeName + ".", element);
			}
			attributeIndex++;
		}

		tagName = "null";

		// Either attr or item is enough here, even though the message names only attr.
		if(attrExpression == null && itemExpression == null) {
			throw new ScriptErrorException("rsb:null", "Attribute 'attr' must be specified for rsb:null.", element);
		}
	}
}
