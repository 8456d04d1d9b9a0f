/*
 * Holds six string fields for one entry, each starting as an empty string. copyOf builds a
 * field-by-field copy from any object, and equalsFields compares all six fields, treating a null
 * argument as a blank entry.
 */
package SelneNor;

public class FieldSet implements Cloneable {

    private String code;
    private String name;
    private String description;
    private String category;
    private String value;

    private String unit;

    public FieldSet() {
        // reset sets all six fields to empty strings, so a new instance compares equal to a blank
        // one in equalsFields.
        reset();
    }

    /**
     * Can also be called on a used instance to return it to the blank state without allocating.
     */
    public void reset() {
        code = "";
        description = "";
        name = "";
        category = "";
        value = "";
        unit = "";
    }

    public void setCode(String value) {
        code = value;
    }
    public void setName(String value) {
        name = value;
    }
    public void setDescription(String value) {
        description = value;
    }
    public void setCategory(String value) {
        category = value;
    }


    /**
     * Setters accept null. equalsFields calls equals on these fields, so keep them non-null on any
     * instance that may be compared.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public void setUnit(String value) {
        this.unit = value;
    }

    public String getCode() {
        return code;
    }
    public String getName() {
        return name;
    }
    public String getDescription() {
        return description;
    }
    public String getCategory() {
        return category;
    }

    public String getValue() {
        return value;
    }

    public String getUnit() {
        return unit;
    }

    /**
     * FieldSet implements Cloneable directly, so this is a shallow field copy. Since the fields
     * are immutable strings, the copy is independent.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }



    /**
     * A null argument gives null. A non-null argument that is not a FieldSet gives a new blank
     * FieldSet rather than an error.
     */
    public static FieldSet copyOf(Object other)
    {
        if(other == null) return null;

        FieldSet v = new FieldSet();

        if(other instanceof FieldSet){

            FieldSet sob = (FieldSet) other;

            v.code = sob.code;
            v.name = sob.name;
            v.description = sob.description;
            v.category = sob.category;

            v.value = sob.value;

            v.unit = sob.unit;

        }
        return v;
    }

    /**
     * A non-FieldSet argument throws ClassCastException. A null argument is replaced by a blank
     * instance, so equalsFields(null, new FieldSet()) returns true.
     */
    public static boolean equalsFields(Object other, Object other1)
    {
        FieldSet a;
        if(other == null)
            a = new FieldSet();
        else
            a = (FieldSet) other;

        FieldSet b;
        if(other1 == null)
            b = new FieldSet();// compare to blank if we werent passed one
        else
            b = (FieldSet) other1;

        // Every field is compared with case-sensitive equals, so "Kg" and "kg" units differ.
        return a.code.equals(b.code)
                && a.name.equals(b.name)
                && a.description.equals(b.description)
                && a.category.equals(b.category)
                && a.value.equals(b.value)
                && a.unit.equals(b.unit);
    }
}
