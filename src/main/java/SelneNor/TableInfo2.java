/*
 * Holds a name and alias, empty by default, and a column, null by default.
 */
package SelneNor;

class TableInfo2 {
    String name = "";
    String alias = "";
    ColumnInfo column = null;
 }
