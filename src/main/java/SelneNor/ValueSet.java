package SelneNor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The distinct values a sub-query gave for an IN condition, in the order they came. Values are
 * the same when they compare equal (so 1 and 1.0 are one value).
 */
public class ValueSet extends NullValue {

    private final List<Value> values = new ArrayList<Value>();

    public ValueSet() {
        super(null);
    }

    /** Adds the value unless the set holds an equal one; true when it was added. */
    public boolean add(Value value) {
        if (contains(value))
            return false;
        values.add(value);
        setValue(Collections.unmodifiableList(values));
        return true;
    }

    public boolean contains(Value value) {
        for (Value v : values) {
            if (v.isNull() || value.isNull()) {
                if (v.isNull() && value.isNull())
                    return true;
                continue;
            }
            try {
                if (v.compare(value) == 0)
                    return true;
            } catch (RuntimeException e) {
                // values of types that do not compare are not equal
            }
        }
        return false;
    }

    public int size() {
        return values.size();
    }

    /** The values of the set. */
    public List<Value> keySet() {
        return Collections.unmodifiableList(values);
    }
}
