package SelneNor;

import java.util.Vector;

/**
 * Parses a group of {@code JournalCreditLine} or {@code JournalDebitLine} elements
 * in a journal transaction.
 */
class JournalLines extends BaseField {
    JournalLines(Object parent, int minOccurences, int lowerRange, int maxOccurs) {
        super(parent, "", "", "JournalCreditLine", "JournalDebitLine", minOccurences, lowerRange, maxOccurs);
    }

    @Override
    public void addItem(String lpRef) {
        // Each reference becomes its own JournalLine; repeated references are all kept.
        JournalLine jlTemp = new JournalLine(lpRef);
        items.add(jlTemp);
    }

    public Vector getLines() {
        // Returns items itself, so changes to it show in this object.
        return items;
    }
}
