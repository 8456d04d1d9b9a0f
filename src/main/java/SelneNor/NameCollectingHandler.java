/*
 * While parsing XML, collects element text into a map keyed by each element's name attribute.
 * startElement records the first attribute's value when that attribute is named "name" in any
 * letter case, and endElement stores the element's accumulated text under that key, keeping the
 * first text seen when a name repeats.
 */
package SelneNor;

import java.util.Hashtable;

class NameCollectingHandler extends XmlElementHandler {
    private String currentName = null;
    private Hashtable  nameMap = new Hashtable();

    NameCollectingHandler() {
        super();
    }

    public Hashtable getNameMap() {
        return nameMap;
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, boolean hasAttributes) {
        // Cleared at every element start, so an element without a name attribute cannot reuse the
        // name of an earlier element.
        currentName = null;

        super.startElement(namespaceURI, localName, qName, hasAttributes);

        // Only the first attribute is checked; a name attribute in any other position is ignored.
        if (active && attributes.getCount() > 0) {
            String firstAttributeName = attributes.getName(0);
            boolean isNameAttribute = firstAttributeName != null && firstAttributeName.equalsIgnoreCase("name");
            if (isNameAttribute) {
                currentName = attributes.getValue(0);
            }
        }
    }
 
    @Override
    public void endElement(String namespaceURI, String localName, String qName, boolean hasAttributes) {
        if (active && currentName != null && !StringUtils2.isEmpty(currentName)) {
            // Because of the containsKey test, the first element with a given name wins and later
            // duplicates are dropped.
            if (text != null && nameMap.containsKey(currentName) == false) {
                nameMap.put(currentName, text.toString());
            }
        }
        super.endElement(namespaceURI, localName, qName, hasAttributes);
    }
 
}
