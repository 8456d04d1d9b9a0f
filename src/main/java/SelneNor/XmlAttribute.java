package SelneNor;

/**
 * An attribute of an XML element: its prefix, its (local) name, the URI of its namespace and its
 * value. A namespace declaration xmlns:p="uri" is the attribute p of prefix xmlns, so an element
 * resolves a prefix through its attributes.
 */
class XmlAttribute {
    private final String prefix;
    private final String name;
    private final String namespace;
    private final String value;

    XmlAttribute(String prefix, String name, String namespace, String value) {
        this.prefix = prefix == null ? "" : prefix;
        this.name = name == null ? "" : name;
        this.namespace = namespace == null ? "" : namespace;
        this.value = value == null ? "" : value;
    }

    /** The attribute of a name as written ("xml:lang"), in the namespace of that URI. */
    static XmlAttribute parse(String qualifiedName, String namespace, String value) {
        int colon = qualifiedName.indexOf(':');
        return new XmlAttribute(colon < 0 ? "" : qualifiedName.substring(0, colon), qualifiedName.substring(colon + 1), namespace, value);
    }

    public String getPrefix() {
        return prefix;
    }

    public String getName() {
        return name;
    }

    public String getLocalName() {
        return name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getValue() {
        return value;
    }
}
