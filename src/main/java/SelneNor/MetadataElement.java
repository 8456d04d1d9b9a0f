package SelneNor;

/**
 * An element of an OData service's metadata document (CSDL): read from the element the reader has
 * selected, with the namespace of the schema it belongs to. Its name is its Name attribute; a
 * type named in the schema's namespace ("NS.Customer", or "Collection(NS.Customer)") resolves to
 * the name within it.
 */
class MetadataElement {
    private final String namespace;
    private final String name;
    private final int version;

    /**
     * @param namespace the namespace of the schema
     * @param reader    the reader, on the element
     * @param version   the CSDL version the document follows (1 to 4)
     */
    MetadataElement(String namespace, XmlReader reader, int version) {
        this.namespace = namespace == null ? "" : namespace;
        this.name = reader.getAttribute("Name");
        this.version = version;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return getNamespace();
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    /** The type name within the schema: the namespace taken off a name qualified by it. */
    protected String resolveType(String type) {
        if (type == null)
            return "";
        String t = type;
        boolean collection = t.startsWith("Collection(") && t.endsWith(")");
        if (collection)
            t = t.substring("Collection(".length(), t.length() - 1);
        if (namespace.length() > 0 && t.startsWith(namespace + "."))
            t = t.substring(namespace.length() + 1);
        return collection ? "Collection(" + t + ")" : t;
    }
}
