package SelneNor;

/**
 * What is done at each node of a {@link Visitor} tree, given the node and its payload.
 *
 * @param <R> what the request gives for a node
 * @param <P> the payload the nodes carry
 */
public interface VisitRequest<R, P> {

    R visit(Visitor<P> node, P payload) throws Exception;
}
