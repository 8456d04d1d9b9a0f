/*
 * Converts a position into a percentage of total, e.g. 250 of 1000 gives 25. Unless both are
 * positive it returns the last value, initially -1.
 */
package SelneNor;

class ProgressTracker {
    long total = 0;
    private int percent = -1;

    public void setTotal(long total) {
        this.total = total;
    }

    public void reset() {
        total = 0;
        percent = -1;
    }
    
    int computePercent(long position) {
        if (total > 0 && position > 0)
            percent = (int) ((100 * position) / total);
        return percent;
    }
}
