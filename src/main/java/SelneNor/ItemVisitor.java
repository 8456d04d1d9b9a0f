package SelneNor;

interface ItemVisitor {
    void visit(Item item, Context context) throws QbException3;
}
