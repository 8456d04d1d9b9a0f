/*
 * Holds a typed list of ProcedureInfo entries and exposes each field two ways: by index through
 * the inherited get, and by name through the inherited find. Most accessors fetch the entry, then
 * return one field or property from it. compare sorts entries by catalog, then schema, then name.
 * getKey makes the name alone the key for an entry.
 */
package SelneNor;

public class ListItemArray extends ColumnCollection<ProcedureInfo> {

    public ListItemArray(ProcedureInfo[] initialList) {
        super(initialList);
    }

    public ProcedureInfo getItem(int index) throws QbException3 {
        return get(index);
    }

    public ProcedureInfo getItemByName(String name) throws QbException3 {
        return find(name);
    }

    public String getCatalog(int index) throws QbException3 {
        return get(index).getCatalog();
    }

    public String getCatalogByName(String name) throws QbException3 {
        return find(name).getCatalog();
    }

    public String getSchema(int index) throws QbException3 {
        return get(index).getSchema();
    }

    public String getSchemaByName(String name) throws QbException3 {
        return find(name).getSchema();
    }

    public String getName(int index) throws QbException3 {
        return get(index).getName();
    }

    public String getNameByName(String name) throws QbException3 {
        return find(name).getName();
    }

    public String getDescription(int index) throws QbException3 {
        return get(index).getDescription();
    }

    public String getDescriptionByName(String name) throws QbException3 {
        return find(name).getDescription();
    }

    public String getType(int index) throws QbException3 {
        return get(index).getType();
    }

    public String getTypeByName(String name) throws QbException3 {
        return find(name).getType();
    }

    @Override
    public String renameAt(int index, String newName) throws QbException3 {
        // Returns the value of the property named newName on the entry at index. Nothing is
        // renamed.
        return get(index).getProperty(newName);
    }

    @Override
    public String lookupPair(String findName, String propName) throws QbException3 {
        return find(findName).getProperty(propName);
    }

    @Override
    public String[] lookupAt(int index, String findName) throws QbException3 {
        // Returns all property names of the entry at index. Only the index selects the entry.
        return get(index).getPropertyNames();
    }

    @Override
    public String[] lookup(String findName) throws QbException3 {
        return find(findName).getPropertyNames();
    }

    @Override
    public int compare(ProcedureInfo o1, ProcedureInfo o2) {
        // If either side is null, the pair counts as equal, so nulls keep their relative place in
        // a stable sort.
        if (o1 == null || o2 == null)
            return 0;
        // The first non-zero key comparison decides the result. For example, two entries with the
        // same catalog but schemas "a" and "b" are ordered by schema, and their names are never
        // compared.
        int groupOrder = compareKeys(o1.getCatalog(), o2.getCatalog());
        if (groupOrder != 0)
            return groupOrder;
        int typeOrder = compareKeys(o1.getSchema(), o2.getSchema());
        if (typeOrder != 0)
            return typeOrder;
        return compareKeys(o1.getName(), o2.getName());
    }

    @Override
    protected String getKey(ProcedureInfo o) {
        // Only the name forms the key, so entries in different catalogs or schemas with the same
        // name share a key.
        return o.getName();
    }

    // ---------------------------------------------------------------- other names

    public String getCatalogName(int index) throws QbException3 {
        return getCatalog(index);
    }

    public String getSchemaName(int index) throws QbException3 {
        return getSchema(index);
    }

    public int getCount() {
        // Alias of size(), kept alongside the index-based getter aliases.
        return size();
    }
}
