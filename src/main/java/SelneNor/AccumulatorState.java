package SelneNor;

/**
 * The running state of an aggregate in a group's row: the value so far and the number of values
 * taken into it.
 */
public class AccumulatorState extends NullValue {

    private int count;

    public AccumulatorState(Object initial) {
        super(initial);
    }

    /** Counts one more value taken into the state. */
    public void markUsed() {
        count++;
    }

    public int getCount() {
        return count;
    }
}
