package SelneNor;

import java.util.ArrayList;
import java.util.List;

public abstract class SyncNode<P> extends ForwardingVisitor<P> implements ChildNode<P>
{
  private P payload;
  private List<ChildNode<P>> children;
  private ResultSink3 context;

  protected SyncNode(P payload, ResultSink3 context, ChildNode<P> parent)
  {
    super(parent);
    this.children = new ArrayList();
    this.context = context;
    this.payload = payload;
  }

  @Override
  @SuppressWarnings("unchecked")
  public ChildNode<P> getDelegate()
  {
    return (ChildNode<P>) super.getDelegate();
  }

  /** The node of the enclosing statement, null for the outermost one. */
  @SuppressWarnings("unchecked")
  protected SyncNode<P> getParentNode()
  {
    ChildNode<P> parent = getDelegate();
    return parent instanceof SyncNode ? (SyncNode<P>) parent : null;
  }

  public ResultSink3 getStatement()
  {
    return getContext();
  }

  /** The owner of the functions a statement may call (the payload of the tree). */
  protected P getFunctionRegistry()
  {
    return payload;
  }

  /**
   * Resolves the statement tree into the scope's query context: every node lists its tables and
   * resolves its columns against them (writeTo), then the nodes, the inner ones first, put their
   * columns in the context (writeSelf).
   */
  public void prepare(SessionScope scope)
    throws Exception
  {
    final QueryContext queryContext = scope.getContext();
    accept(new VisitRequest<Void, P>() {
      @Override
      public Void visit(Visitor<P> node, P payload)
        throws Exception
      {
        ((SyncNode<P>) node).writeTo(queryContext);
        return null;
      }
    });
    // Starts from this node's own depth, so writeSelf gets the same depth that writeTo gave
    // addRows, provided each child was built with this node as its parent.
    writeRecursive(getDepth(), queryContext);
  }

  /** Takes an executor through the statement tree, the inner nodes first. */
  public <R> void execute(VisitRequest<R, P> executor)
    throws Exception
  {
    accept(executor);
  }

  private TableReference createRequest()
  {
    return resolveContext(getContext());
  }

  protected P getPayload()
  {
    return payload;
  }

  public List<ChildNode<P>> getChildren()
  {
    return children;
  }

  public ResultSink3 getContext()
  {
    return context;
  }

  /**
   * Counts delegate hops to the top: 0 for the outermost node, 2 for a node nested twice. The
   * chain is walked anew on every call.
   */
  protected int getDepth()
  {
    int depth = 0;
    for (ChildNode child = getDelegate(); child != null; child = child.getDelegate())
      depth++;
    return depth;
  }

  protected void addChild(ChildNode<P> child)
  {
    children.add(child);
  }

  /**
   * Any exception from an override of clearChildren is swallowed.
   */
  protected void syncChildren()
  {
    try
    {
      clearChildren(children);
    }
    catch (Exception e)
    {
      // ignore...
    }
  }

  protected void clearChildren(List<ChildNode<P>> children)
  {
    children.clear();
  }

  @Override
  protected <R> void doVisit(VisitRequest<R,P> visitor)
    throws Exception
  {
    // Children are visited before this node, so the walk is post-order and prepare's writeTo
    // reaches inner statements before outer ones.
    for (ChildNode child : getChildren())
      child.accept(visitor);

    visitor.visit(this, getPayload());
  }

  public void writeTo(QueryContext queryContext)
    throws Exception
  {
    ArrayList<TableReference> rs = collectRequests(queryContext, getContext());

    queryContext.addRows(getDepth(), rs);
  }

  public void writeRecursive(int depth, QueryContext queryContext)
    throws Exception
  {
    for (ChildNode child : getChildren()) {
      // Children that are not SyncNode get no writeSelf call, though doVisit still visits them.
      if (child instanceof SyncNode) {
        ((SyncNode)child).writeRecursive(depth + 1, queryContext);
      }
    }
    writeSelf(depth, queryContext);
  }

  protected ArrayList<TableReference> collectRequests(QueryContext queryContext, ResultSink3 context)
    throws Exception
  {
    ArrayList<TableReference> rs = new ArrayList();
    TableReference request = createRequest();
    // A null reference adds nothing, so the list is empty rather than holding null.
    if (request != null) {
      rs.add(request);
    }
    return rs;
  }

  protected TableReference resolveContext(ResultSink3 context)
  {
    return context.getReference();
  }

  protected abstract void writeSelf(int depth, QueryContext queryContext)
    throws Exception;
}
