package SelneNor;

/**
 * A node of a tree that a {@link VisitRequest} is taken through (see {@link ForwardingVisitor}):
 * it passes the request on to its children and to itself, and knows the node it hangs under.
 *
 * @param <P> the payload the nodes carry
 */
public interface Visitor<P> {

    <R> void visit(VisitRequest<R, P> request) throws Exception;

    /** The node this one hangs under, or null for the root. */
    Visitor<P> getDelegate();
}
