package SelneNor;

/**
 * The name of an XML element: as written (with its prefix), its prefix, its local name and the
 * URI of its namespace. A name matches the name as written, the local name, or the namespace URI
 * followed by the local name ("http://purl.org/dc/elements/1.1/title").
 */
class NameSpec {
    final String name;
    final String prefix;
    final String localName;
    final String namespace;

    /** The nameless name of a document node. */
    NameSpec() {
        this("", "", "", "");
    }

    NameSpec(String name, String prefix, String localName, String namespace) {
        this.name = name == null ? "" : name;
        this.prefix = prefix == null ? "" : prefix;
        this.localName = localName == null ? "" : localName;
        this.namespace = namespace == null ? "" : namespace;
    }

    /** The parts of a name as written ("dc:title"), in the namespace of that URI. */
    static NameSpec parse(String qualifiedName, String namespace) {
        int colon = qualifiedName.indexOf(':');
        return new NameSpec(qualifiedName, colon < 0 ? "" : qualifiedName.substring(0, colon),
                qualifiedName.substring(colon + 1), namespace);
    }

    boolean matches(String other) {
        if (other.equals(name) || other.equals(localName))
            return true;
        if (namespace.length() == 0)
            return false;
        String uri = namespace.endsWith("/") ? namespace : namespace + "/";
        return other.equals(namespace + localName) || other.equals(uri + localName);
    }
}
