package SelneNor;

class ColumnInfo {
    public String name = "";
    public String description = "";
    public String javaType = "string";
    public String sqlType = "string";
    public int length = 0;
}
