package SelneNor;

import java.util.Comparator;

/** Orders names as SQL compares identifiers: without regard to case. */
public class NameComparator implements Comparator<String> {

    @Override
    public int compare(String a, String b) {
        if (a == null || b == null)
            return a == b ? 0 : (a == null ? -1 : 1);
        return a.compareToIgnoreCase(b);
    }
}
