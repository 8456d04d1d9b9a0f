package SelneNor;

class TableInfo2 {
    String name = "";
    String alias = "";
    TypedColumn column = null;
 }
