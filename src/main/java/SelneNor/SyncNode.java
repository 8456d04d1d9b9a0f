package SelneNor;

import java.util.ArrayList;
import java.util.List;

public abstract class SyncNode<P> extends ForwardingVisitor<P>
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
  protected <R> void doVisit(Visitor<R,P> visitor)
    throws Exception
  {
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
    if (request != null) {
      rs.add(request);
    }
    return rs;
  }

  protected TableReference resolveContext(ResultSink3 context)
  {
    return context.getReference();
  }

  protected abstract void writeSelf(int param1, QueryContext paramQueryContext)
    throws Exception;
}
