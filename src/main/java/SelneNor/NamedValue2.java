/*
 * Holds a mutable name and value pair, both empty strings by default.
 */
package SelneNor;

public class NamedValue2 extends Cloneable_Base {
    private String name = "";
    private String value = "";

    public NamedValue2() {
        this("", "");
    }

    public NamedValue2(String new_name, String new_value) {
        name = new_name;
        value = new_value;
    }

    public void setName(String new_name) {
        name = new_name;
    }

    public String getName() {
        return name;
    }

    public void setValue(String new_value) {
        value = new_value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Adds a single space separator only when the value is non-empty: "a" then "b" gives "a b".
     */
    public void appendValue(String add_value) {
        if (value.length() > 0) value += " ";
        value += add_value;
    }

    /**
     * Matches ignoring case; a null argument throws NullPointerException.
     */
    public boolean nameEquals(String new_name) {
        return new_name.equalsIgnoreCase(name);
    }
}
