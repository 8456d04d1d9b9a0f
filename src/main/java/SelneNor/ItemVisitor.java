package SelneNor;

interface ItemVisitor {
    void visit(Item item, DataItem context) throws QbException3;
}
