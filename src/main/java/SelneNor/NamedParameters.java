/*
 * Holds a namespace, a local name and an attribute table for a named element. The constructor
 * copies the given table with every key upper-cased, which makes attribute lookup
 * case-insensitive. getCatalogName and getSchemaName return the same values as getNamespace and
 * getLocalName. clone rebuilds the object through the constructor, so the copy gets its own table.
 */
package SelneNor;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public final class NamedParameters {
    public final String localName;
    public final String namespace;
    public final Hashtable attributes;

    public NamedParameters(String namespace, String localName, Hashtable source) {
        this.namespace = namespace;
        this.localName = localName;
        // A new table is created, so later changes to the source table do not show here. The
        // source keys must be Strings. Two keys that differ only in case, such as "id" and "ID",
        // collapse into one, and whichever is enumerated last wins.
        this.attributes = new Hashtable();
        if (source != null) {
            Enumeration keys = source.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                this.attributes.put(key.toUpperCase(), source.get(key));
            }
        }
    }

    /** The catalog of a schema entry (its namespace). */
    public String getCatalogName() {
        return namespace;
    }

    /** The name of a schema entry. */
    public String getSchemaName() {
        return localName;
    }

    public String getNamespace() {
        return this.namespace;
    }

    public String getLocalName() {
        return this.localName;
    }

    /**
     * Because the stored keys are already upper-case, this gives a copy of the table with the same
     * keys. The values themselves are shared, not copied.
     */
    public Hashtable copyAttributes() {
        Hashtable h = new Hashtable();
        Enumeration keys = this.attributes.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            h.put(key.toUpperCase(), this.attributes.get(key));
        }
        return h;
    }

    /**
     * The name is upper-cased before the lookup, so "Href" finds the key "HREF". A null name or a
     * missing key returns null.
     */
    public String getAttribute(String name) {
        if (!(this.attributes == null || name == null)) {
            String upperName = name.toUpperCase();
            if (this.attributes.containsKey(upperName)) {
                return (String) this.attributes.get(upperName);
            }
        }
        return null;
    }

    /**
     * Names come back upper-case, in the Hashtable's unspecified enumeration order. With no
     * attributes the array is empty.
     */
    public String[] attributeNames() {
        List<String> names = new ArrayList<>();
        if (this.attributes != null) {
            Enumeration keys = this.attributes.keys();
            while (keys.hasMoreElements()) {
                names.add((String) keys.nextElement());
            }
        }
        return names.toArray(new String[names.size()]);
    }

    @Override
    public NamedParameters clone() {
        // The constructor copies the table, so changing attributes on the clone does not affect
        // the original.
        return new NamedParameters(this.namespace, this.localName, this.attributes);
    }
}
