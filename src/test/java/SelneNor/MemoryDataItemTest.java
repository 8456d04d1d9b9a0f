package SelneNor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class MemoryDataItemTest {

    @Test
    void valuesAreKeptPerNameIgnoringCaseAndAddressedByPosition() throws Exception {
        ParamMap row = new MemoryDataItem();
        row.put("TABLE_NAME", "Customers");
        row.add("Column", "Id");
        row.addValue("column", "Name");
        row.put("COLUMN", "ListId", 0);
        row.putIndexed("column", "Balance", 7);

        assertEquals("Customers", row.get("table_name"));
        assertEquals(3, row.getCount("Column"));
        assertEquals("ListId", row.getValueAt("column", 0));
        assertEquals("Balance", row.getValue("column", 2));
        assertEquals(0, row.getValueCount("missing"));
        assertEquals("", row.getValue("missing"));

        ParamMap copy = PropertyBagFactory.copy(row);
        assertEquals(3, copy.countValues("column"));
        ParamMap other = new MemoryDataItem();
        other.copyFrom(row);
        assertArrayEquals(new String[] { "ListId", "Name", "Balance" },
            new String[] { other.getValueAt("column", 0), other.getValueAt("column", 1), other.getValueAt("column", 2) });

        row.clearValues("column");
        assertArrayEquals(new String[] { "table_name" }, row.getNames());
    }

    @Test
    void unsupportedOperationsFailWithTheItemError() {
        MemoryDataItem row = new MemoryDataItem();
        QbException3 e = assertThrows(QbException3.class, () -> row.putValue("a", "b"));
        assertEquals("MySqlDataItem", e.getCode());
        assertThrows(QbException3.class, () -> row.countOf("a"));
        assertThrows(QbException3.class, () -> row.getIntAt(0));
    }
}
