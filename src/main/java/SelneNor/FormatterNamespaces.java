/*
 * Holds shared string constants: ns declarations that map formatter prefixes to namespace names
 * for rsb:info descriptions, plus the literal text for true, false and the empty string.
 */
package SelneNor;

public class FormatterNamespaces {
	/**
	 * Some declarations quote the prefix and name values and others leave them bare, so
	 * declarations for different prefixes differ in form, not only in content.
	 */
	public static final String pathNamespace = "<ns prefix='Path'           name='http://www.rssbus.com/formatters/path' />";
	public static final String dateNamespace = "<ns prefix='Date'           name=http://www.rssbus.com/formatters/date />";
	public static final String htmlNamespace = "<ns prefix=HTML             name=http://www.rssbus.com/formatters/html />";
	public static final String miscNamespace = "<ns prefix=Miscellaneous    name=http://www.rssbus.com/formatters/misc />";
	public static final String mathNamespace = "<ns prefix=Math             name=http://www.rssbus.com/formatters/math />";
	public static final String stringNamespace = "<ns prefix=String         name=http://www.rssbus.com/formatters/string />";
	/**
	 * This constant holds exactly the same text as stringNamespace.
	 */
	public static final String stringNamespaceAlt = "<ns prefix=String         name=http://www.rssbus.com/formatters/string />";
	public static final String graphicNamespace = "<ns prefix='Graphic'    name='http://www.rssbus.com/formatters/graphics' />";
	public static final String jsonNamespace = "<ns prefix='JSON'             name='http://www.rssbus.com/formatters/json' />";
	/**
	 * Chart and Feed use a versioned name of a different form from the formatter paths above.
	 */
	public static final String chartNamespace = "<ns prefix='Chart'          name='http://www.rssbus.com/ns?GChartFormatter/v1'/>";
	public static final String feedNamespace = "<ns prefix='Feed' name='http://www.rssbus.com/ns?FeedFormatter/v1'/>";

	public static final String trueText = "true";
	public static final String falseText = "false";
	public static final String emptyText = "";
}
