/*
 * Abstract visitor wrapper that holds a delegate visitor. visit drops null requests, hands the
 * rest to the subclass's doVisit, and rethrows any exception unchanged.
 */
package SelneNor;

public abstract class ForwardingVisitor<P> implements Visitor<P> {
  Visitor<P> delegate;
  
  
  public ForwardingVisitor(Visitor<P> delegate) {
    this.delegate = delegate;
  }
  
  @Override
  public <R> void visit(VisitRequest<R, P> request) throws Exception {
    try {
      if (request == null) {
        return;
      }
      
      doVisit(request);
    }
    catch (Exception ex) {
      throw ex;
    }
  }
  
  protected abstract <R> void doVisit(VisitRequest<R, P> request) throws Exception;
  
  @Override
  public Visitor<P> getDelegate() {
    return delegate;
  }
}
