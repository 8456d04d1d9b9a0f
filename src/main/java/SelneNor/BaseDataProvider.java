package SelneNor;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Hosts the script engine that serves a connection's tables: one engine context (operation classes
 * found by a class resolver, scripts at a location), reused from request to request. Each request
 * sets its variables, headers and value resolvers, runs an operation or a script, and hands every
 * item the run pushes to the collector set for it.
 */
public class BaseDataProvider
{
  /** The header giving the method (GET, POST, MERGE, DELETE) of the script section run. */
  public static final String METHOD_HEADER = "@x-http-method";

  private final RequestContext engine;
  private final ReportExecutor context;
  private ItemListener collector = null;

  public BaseDataProvider() throws QbException3
  {
    this(null, null, null);
  }

  public BaseDataProvider(String user, String location) throws QbException3
  {
    this(user, location, null);
  }

  /**
   * @param user     the user the scripts run for (the variable "user"), or null
   * @param location the folder scripts and operation libraries are found in, or null
   * @param resolver resolves operation classes by name, or null for the class path
   */
  public BaseDataProvider(String user, String location, ClassResolver resolver) throws QbException3
  {
    engine = new RequestContext(location);
    if (resolver != null)
      engine.setClassResolver(resolver);
    if (user != null)
      engine.setVariable("user", user);
    engine.setVisitor(new ItemVisitor()
    {
      @Override
      public void visit(RequestContext item, DataItem row) throws QbException3
      {
        deliver(item, row);
      }
    });
    context = new ReportExecutor(engine);
  }

  /** Hands an item pushed by a run to the collector, as the current row of a context. */
  private void deliver(RequestContext item, DataItem row) throws QbException3
  {
    if (collector == null)
      return;
    HtcResult current = new HtcResult(row);
    collector.collect(new ReportExecutor(item, new HtcResult(new DataItem()), current, new HtcResult(new DataItem()), item.getItemVisitor()));
  }

  /** The context requests are run in. */
  public ReportExecutor getContext()
  {
    return context;
  }

  /** A context for reading items (e.g. rows parsed from XML or JSON) outside a run. */
  public RequestContext3 createContext()
  {
    return new ReportExecutor(engine.createChild(null, null, null));
  }

  /** Makes the engine ready for the next request: the inputs and output of the last one and its collector are dropped. */
  public void reset() throws QbException3
  {
    engine.reset();
    engine.getInput().clear();
    engine.getOutput().clear();
    collector = null;
  }

  public void setCollector(ItemListener collector)
  {
    this.collector = collector;
  }

  /** The request's headers: the method header chooses the script section, all are inputs of the run (_input). */
  public void setHeaders(Hashtable headers) throws QbException3
  {
    for (Enumeration e = headers.keys(); e.hasMoreElements();)
    {
      String name = String.valueOf(e.nextElement());
      String value = String.valueOf(headers.get(name));
      if (name.equalsIgnoreCase(METHOD_HEADER))
        engine.setMethod(value);
      engine.getInput().put(name, value);
    }
  }

  /** Makes the values of each resolver readable in the scripts as [base.name] (e.g. [_connection.url]). */
  public void setResolvers(StringResolver[] resolvers) throws QbException3
  {
    for (StringResolver resolver : resolvers)
    {
      DataItem item = engine.getItem(resolver.getBaseName());
      for (String name : resolver.getNames())
        item.put(name, resolver.getString(name, ""));
    }
  }

  /** Runs an operation; the items it pushes go to the collector. */
  public void run(Searchable operation) throws QbException3
  {
    engine.run(operation, engine.getInputContext(), engine.getItemVisitor(), null, null);
  }
}
