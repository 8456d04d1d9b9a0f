package SelneNor;

import java.util.Comparator;
import java.util.TreeSet;

/**
 * The running state of an aggregate in a group's row: the value so far and the number of values
 * taken into it.
 */
public class AccumulatorState extends NullValue {

    private int count;
    private TreeSet<Value> seen;

    public AccumulatorState(Object initial) {
        super(initial);
    }

    /** Counts one more value taken into the state. */
    public void markUsed() {
        count++;
    }

    /**
     * Records a value of an aggregate over distinct values (COUNT(DISTINCT x)); false when the state
     * has taken an equal value already (equal as the engine compares values, as GROUP BY does).
     */
    public boolean addDistinct(Value value) {
        if (seen == null)
            seen = new TreeSet<Value>(new Comparator<Value>() {
                @Override
                public int compare(Value a, Value b) {
                    return a.compare(b);
                }
            });
        return seen.add(value);
    }

    public int getCount() {
        return count;
    }
}
