package SelneNor;

import java.util.Vector;

/**
 * Value list field whose addValue wraps each string in a StringValue and creates the values vector
 * on first use; the constructor passes every argument to ValueListField.
 */
class StringListField2
extends ValueListField {
    StringListField2(Object parent, String name, String label, String description, String inputAlias, int style, int defaultWidth, int flags) {
        super(parent, name, label, description, inputAlias, style, defaultWidth, flags);
    }

    @Override
    public void addValue(String value) {
        if (this.values == null) {
            this.values = new Vector<>();
        }
        this.values.add(new StringValue(value));
    }
}
