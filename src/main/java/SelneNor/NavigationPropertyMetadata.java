package SelneNor;

/**
 * A NavigationProperty of an entity type in OData metadata: in CSDL before version 4 its
 * association (Relationship) and the roles it goes from and to; from version 4 on its type and
 * partner.
 */
class NavigationPropertyMetadata extends MetadataElement {
    private final String relationship;
    private final String fromRole;
    private final String toRole;
    private final String type;
    private final String partner;

    NavigationPropertyMetadata(String namespace, XmlReader reader, int version) {
        super(namespace, reader, version);
        relationship = reader.getAttribute("Relationship");
        fromRole = reader.getAttribute("FromRole");
        toRole = reader.getAttribute("ToRole");
        type = reader.getAttribute("Type");
        partner = reader.getAttribute("Partner");
    }

    public String getRelationship() {
        return resolveType(relationship);
    }

    public String getFromRole() {
        return fromRole;
    }

    public String getToRole() {
        return toRole;
    }

    public String getType() {
        return resolveType(type);
    }

    public String getPartner() {
        return partner;
    }
}
