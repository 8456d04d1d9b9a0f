/*
 * Adds an entity's key property names and navigation properties to the property-list metadata the
 * superclass reads. Both are read under the reader's current path before leave releases it.
 */
package SelneNor;

import java.util.Vector;

class EntityTypeMetadata extends PropertyListMetadata {
	private String[] keyNames = null;

	private Vector navigationProperties = new Vector();

	public String[] getKeyNames() {
		return this.keyNames;
	}

	public Vector getNavigationProperties() {
		return this.navigationProperties;
	}

	public EntityTypeMetadata(String namespace, XmlReader xmlReader,
			int xmlNamespaceIndex) {
		super(namespace, xmlReader, xmlNamespaceIndex);

		String al = xmlReader.getPath();

		Vector keys = new Vector();
		int ix = 1;
		// PropertyRef indices start at 1, and scanning stops at the first missing index. With no
		// keys, keyNames stays null rather than becoming an empty array.
		while (xmlReader.hasElement(al + "/Key/PropertyRef[" + ix + "]")) {
			keys.add(xmlReader.readValue("Name"));
			ix++;
		}
		if (keys.size() > 0) {
			this.keyNames = new String[keys.size()];
			for (int i = 0; i < keys.size(); i++) {
				this.keyNames[i] = ((String) keys.get(i));
			}
		}
		ix = 1;
		while (xmlReader.hasElement(al + "/NavigationProperty[" + ix + "]")) {
			this.navigationProperties.add(new NavigationPropertyMetadata(
					getNamespace(), xmlReader, xmlNamespaceIndex));
			ix++;
		}

		xmlReader.leave(al);
	}
}
