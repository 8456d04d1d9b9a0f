/*
 * Reads a metadata element and then one PropertyMetadata for each consecutive Property child under
 * the reader's current path, counting from 1 until an index is missing. Afterwards it restores the
 * reader's path to where it started.
 */
package SelneNor;

import java.util.Vector;

class PropertyListMetadata extends MetadataElement {
    private Vector properties = new Vector();

    public Vector getProperties() {
        return properties;
    }

    public PropertyListMetadata(String path, XmlReader xmlReader, int option) {
        super(path, xmlReader, option);
        String basePath = xmlReader.getCurrentPath();
        int propertyIndex = 1;
        while (xmlReader.hasNode(basePath + "/Property[" + propertyIndex + "]")) {
            properties.add(new PropertyMetadata(getPath(), xmlReader, option));
            propertyIndex++;
        }
        xmlReader.setCurrentPath(basePath);
    }
}
