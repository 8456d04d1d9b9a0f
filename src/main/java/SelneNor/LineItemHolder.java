package SelneNor;

class LineItemHolder {
    public LineItemEntry[] items;

    LineItemHolder() {
    }
}
