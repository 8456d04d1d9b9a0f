package SelneNor;

import java.util.List;

/** The column references of a query that belong to one table, and the position of the table. */
public interface ColumnGroup {

    int getPosition();

    void setPosition(int position);

    List<Key> getColumns();

    void addColumn(Key key);
}
