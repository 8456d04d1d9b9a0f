/*
 * Callback interface: visit receives an item and a context, and may throw QbException3.
 */
package SelneNor;

interface ItemVisitor {
    void visit(RequestContext item, DataItem context) throws QbException3;
}
