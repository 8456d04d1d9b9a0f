package SelneNor;

/**
 * A node of a statement tree ({@link SyncNode}): a {@link Visitor} whose parent is again a
 * statement node, and which takes a request through itself and its children.
 *
 * @param <P> the payload the nodes carry
 */
public interface ChildNode<P> extends Visitor<P> {

    @Override
    ChildNode<P> getDelegate();

    /** Takes the request through the node's children and then the node. */
    default <R> void accept(VisitRequest<R, P> request) throws Exception {
        visit(request);
    }
}
