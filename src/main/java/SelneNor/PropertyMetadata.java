package SelneNor;

/**
 * A Property of an entity or complex type in OData metadata: its name, type, whether it may be
 * null and its greatest length (-1 where not given).
 */
class PropertyMetadata extends MetadataElement {
    private final String type;
    private final boolean nullable;
    private final int maxLength;

    PropertyMetadata(String namespace, XmlReader reader, int version) {
        super(namespace, reader, version);
        type = reader.getAttribute("Type");
        nullable = !"false".equalsIgnoreCase(reader.getAttribute("Nullable"));
        int length = -1;
        try {
            length = Integer.parseInt(reader.getAttribute("MaxLength").trim());
        } catch (NumberFormatException e) {
            // "Max" or not given
        }
        maxLength = length;
    }

    public String getType() {
        return resolveType(type);
    }

    public boolean isNullable() {
        return nullable;
    }

    public int getMaxLength() {
        return maxLength;
    }
}
