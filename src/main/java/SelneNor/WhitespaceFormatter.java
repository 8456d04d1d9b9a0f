/*
 * Formatter that strips whitespace from an attribute value. Its getName returns rsb:info markup
 * describing the nowhitespace() syntax, namespace and output rather than a plain name.
 */
package SelneNor;

public class WhitespaceFormatter extends AttributeFormatter2 implements XmlRequestResolver {
	
    static final String WHITESPACE_REGEX = "\\s+";	
	
	@Override
	public String getName() { 

	    StringBuffer xml = new StringBuffer();
        xml.append("<rsb:info ");

        xml.append("title='[rss:attr | ");
        xml.append("nowhitespace() ]'");
        
        xml.append(" desc='Removes the white space from the string represented by the atttribute value.'");
        xml.append(">");
                
        xml.append("<ns prefix=String ");
		xml.append("        name=http://www.acme.example/formatters/string ");
		xml.append("/>");
        

        xml.append("<output ");
        xml.append("desc='The string without the space.'");
        xml.append("/>");
        
        xml.append("</rsb:info>");
        
        return xml.toString();
	}



	@Override
	public String format(String value, String[] options) throws QbException3
	{
		 // Every run of spaces, tabs or line breaks is deleted, so "a b" followed by a tab and "c"
		 // becomes abc.
		 return (value.replaceAll(WHITESPACE_REGEX, ""));
      }



}
