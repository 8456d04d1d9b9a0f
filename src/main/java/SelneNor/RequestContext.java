package SelneNor;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * The script engine. A context runs scripts (.rsb, .rsd) and operations: it holds the named items
 * of a run (<code>_input</code>, the current item, <code>_out1</code> ... of nested calls),
 * resolves attribute references for {@link ValueExpression}s, calls operations by name (scripts
 * found under the location, or {@link Searchable}s registered or resolved by class) and sends the
 * items they push to the caller's {@link ItemVisitor}. Each call runs in a child context; the
 * registrations, objects and settings are shared by a context and its children.
 */
public class RequestContext {

  // ---------------------------------------------------------------- state reached by its users

  /** How items are handled while a run goes. */
  public static class Settings {
    /** Copies each pushed item before handing it to the caller. */
    public boolean cloneOnPush = true;
    /** "info" makes operations describe themselves instead of running. */
    public String action;
    /** The request method scripts select their blocks by (rsb:script method="GET"). */
    public String method = "GET";
  }

  /** How strictly scripts are evaluated. */
  public static class Options {
    /** A missing attribute reads as empty instead of failing. */
    public boolean relaxed;
    /** Errors of pushed items are not echoed. */
    public boolean silent;
    /** Console output lists each item's fields one a line instead of as a table row. */
    public boolean listing;
    /** The width of a console output column, as given. */
    public String widthOption;
    /** Settings of the request's answer by name (e.g. odata:nexturl). */
    public Hashtable settings = new Hashtable();

    /** A setting of the request's answer, or null. */
    public String getSetting(String name) {
      Object value = name == null ? null : settings.get(name.toLowerCase());
      return value == null ? null : String.valueOf(value);
    }
  }

  /** The request being served: the format asked for, the answer written for it, posted data. */
  public static class Request {
    /** The options set for the answer (e.g. FormatAsEntry). */
    public Hashtable options = new Hashtable();
    public String format;
    public byte[] output;
    public String postData;
  }

  public static class Response {
    public String contentType;
  }

  /** Where the engine's scripts are served: the site URL feeds and their infos are advertised at. */
  public static class SiteConfig {
    public String siteUrl;
  }

  /** The scripts being run, and the parameters passed on to the scripts they run. */
  public static class Scope {
    public Stack scriptStack = new Stack();
    public Vector paramNames = new Vector();
    public String label;
  }

  /** Where operations on files (FileOperation) read their data. */
  public static class FileSettings {
    public boolean enabled;
    public String location;
  }

  public static class ConnectionInfo {
    public String name;
  }

  /** The template an output format uses and the scripts being run. */
  public static class State {
    public String template;
    public Stack tags;
  }

  /** Where a language service saves rows. */
  public interface Target {
    public void save(DataItem item) throws QbException3;
  }

  /** Writes the messages of scripts to the context's log. */
  public class Logger {
    public void log(String component, String level, String message) throws QbException3 {
      if (logSink != null) {
        logSink.reportMessageDetail(level, component, message);
      } else if (errorStream != null) {
        try {
          errorStream.write(StringUtils2.toBytes("[" + level + "] " + component + ": " + message + "\n"));
        } catch (IOException e) {
          throw new QbException3("rsb:log", e.getMessage());
        }
      }
    }
  }

  public QueryState queryState = new QueryState();
  public Scope scope = new Scope();
  public Settings settings;
  public Options options;
  public Request request = new Request();
  public Response response = new Response();
  public SiteConfig reportConfig = new SiteConfig();
  public ConnectionInfo connectionInfo = new ConnectionInfo();
  public LogSink logSink;
  /** The names of the operations being run, innermost on top. */
  public Stack operationStack;
  /** The paths of the scripts and operations being run, innermost on top. */
  public Stack pathStack;
  public Hashtable variables = new Hashtable();
  public Hashtable params = new Hashtable();
  public long timestamp = System.currentTimeMillis();
  public int mode;
  public OutputStream outputStream;

  // ---------------------------------------------------------------- shared by a context and its children

  private static class Shared {
    String location = "";
    Hashtable objects = new Hashtable();
    Hashtable functions = new Hashtable();
    Hashtable operations = new Hashtable();
    Hashtable scripts = new Hashtable();
    Hashtable services = new Hashtable();
    Hashtable targets = new Hashtable();
    Hashtable resultFormatters = new Hashtable();
    Hashtable feedFormatters = new Hashtable();
    ClassResolver classResolver;
    TypeFinder typeFinder;
    FileSettings fileSettings = new FileSettings();
    State state = new State();
    volatile boolean aborted;
  }

  private final Shared shared;
  private final RequestContext parent;

  // ---------------------------------------------------------------- the run of this context

  private final Hashtable items = new Hashtable();
  private final Stack inputs = new Stack();
  private final Stack scopes = new Stack();
  private DataItem input = new DataItem("_input");
  private DataItem current;
  /** The item a Java operation builds and pushes. */
  private DataItem outItem = new DataItem();
  /** The item receiving the first result of nested calls. */
  private DataItem resultItem = new DataItem();
  private DataItem rootData = new DataItem();
  private ItemVisitor visitor;
  private OutputStream errorStream;
  private int callDepth = 0;
  private int names = 0;
  private int line;
  private String tagName;

  /** A context whose scripts are found in the working folder. */
  public RequestContext() {
    this.shared = new Shared();
    this.parent = null;
    this.settings = new Settings();
    this.options = new Options();
    this.operationStack = new Stack();
    this.pathStack = new Stack();
    this.current = input;
    shared.state.tags = queryState.stack;
  }

  /** A context whose scripts are found in a folder. */
  public RequestContext(String location) {
    this();
    setLocation(location);
  }

  private RequestContext(RequestContext parent, ItemVisitor visitor) {
    this.shared = parent.shared;
    this.parent = parent;
    this.settings = parent.settings;
    this.options = parent.options;
    this.operationStack = parent.operationStack;
    this.pathStack = parent.pathStack;
    this.queryState = parent.queryState;
    this.scope = parent.scope;
    this.request = parent.request;
    this.response = parent.response;
    this.connectionInfo = parent.connectionInfo;
    this.reportConfig = parent.reportConfig;
    this.logSink = parent.logSink;
    this.variables = parent.variables;
    this.visitor = visitor;
    this.outputStream = parent.outputStream;
    this.errorStream = parent.errorStream;
    this.callDepth = parent.callDepth;
    this.current = input;
  }

  // ---------------------------------------------------------------- set-up

  /** The folder scripts are found in. */
  public void setLocation(String location) {
    shared.location = location == null ? "" : location;
  }

  public String getLocation() {
    return shared.location;
  }

  /** The visitor receiving the items pushed by the scripts run in this context. */
  public void setVisitor(ItemVisitor visitor) {
    this.visitor = visitor;
  }

  public void setMethod(String method) {
    settings.method = method == null ? "GET" : method;
  }

  public String getMethod() {
    return settings.method;
  }

  /** Makes an operation callable by name. */
  public void registerOperation(String name, Searchable operation) {
    shared.operations.put(name.toLowerCase(), operation);
  }

  /** Makes a formatter usable in values as <code>[attr | name(...)]</code>. */
  public void registerFunction(String name, XmlRequestResolver formatter) {
    shared.functions.put(name.toLowerCase(), formatter);
  }

  public void setClassResolver(ClassResolver resolver) {
    shared.classResolver = resolver;
  }

  public void setService(String name, Object service) {
    shared.services.put(name, service);
  }

  public void setTarget(String name, Target target) {
    shared.targets.put(name.toLowerCase(), target);
  }

  public void setTypeFinder(TypeFinder finder) {
    shared.typeFinder = finder;
  }

  /** Stops the runs of this context and its children at their next tag. */
  public void abort() {
    shared.aborted = true;
  }

  // ---------------------------------------------------------------- children

  /** A context for a run whose pushed items go to a visitor, writing to the given streams. */
  public RequestContext createChild(ItemVisitor visitor, OutputStream output, OutputStream errors) {
    RequestContext child = new RequestContext(this, visitor);
    child.outputStream = output;
    child.errorStream = errors;
    return child;
  }

  /** A context like this one, with its own items, for a run whose items go to a visitor. */
  public RequestContext copy(ItemVisitor visitor, OutputStream output, int mode) {
    RequestContext copy = createChild(visitor, output, errorStream);
    copy.mode = mode;
    copy.variables = new Hashtable(variables);
    copy.params = new Hashtable(params);
    copy.input = DataItem.copy(input, false);
    copy.current = copy.input;
    return copy;
  }

  // ---------------------------------------------------------------- progress and position

  /** Fails when the run was aborted; called as each tag starts. */
  public void checkAborted() throws QbException3 {
    if (shared.aborted)
      throw new AbortSignal(null);
  }

  public void begin() throws QbException3 {
    checkAborted();
  }

  public void beforeRender() throws QbException3 {
    checkAborted();
  }

  public void beginAction() throws QbException3 {
    checkAborted();
  }

  public void beginTag() throws QbException3 {
    checkAborted();
  }

  public void reset() throws QbException3 {
    checkAborted();
  }

  /** The line of the script being run. */
  public void setLine(int line) {
    this.line = line;
  }

  public void setLocation(int line) {
    setLine(line);
  }

  public void setPosition(int line) {
    setLine(line);
  }

  public int getLine() {
    return line;
  }

  /** The keyword being run. */
  public void setName(String name) {
    this.tagName = name;
  }

  public void writeName(String name) {
    setName(name);
  }

  public void writeTag(String name) {
    setName(name);
  }

  public String getTagName() {
    return tagName;
  }

  // ---------------------------------------------------------------- items

  /** The inputs of the run. */
  public DataItem getInput() {
    return input;
  }

  public DataItem getInputItem() {
    return input;
  }

  public DataItem getResponseContext() {
    return input;
  }

  /** Makes an item the inputs of the run until {@link #popContext}. */
  public void pushContext(DataItem item) {
    inputs.push(input);
    input = item == null ? new DataItem("_input") : item;
    if (current == inputs.peek())
      current = input;
  }

  public void popContext() {
    if (inputs.isEmpty())
      return;
    DataItem old = input;
    input = (DataItem) inputs.pop();
    if (current == old)
      current = input;
  }

  public void applyInput(DataItem item) {
    pushContext(item);
  }

  public void release() {
    popContext();
  }

  /** The item attributes without an item name are read from and written to. */
  public DataItem getCurrentItem() {
    return current;
  }

  public DataItem getDefaultItem() {
    return current;
  }

  public DataItem getDelegate() {
    return current;
  }

  public void setCurrent(DataItem item) {
    if (item != null)
      current = item;
  }

  /** Keeps the current item to be brought back by {@link #popScope}. */
  public void pushScope() {
    scopes.push(current);
  }

  public void popScope() {
    if (!scopes.isEmpty())
      current = (DataItem) scopes.pop();
  }

  /** The number of kept items, for restoring them after an error. */
  int scopeDepth() {
    return scopes.size();
  }

  void restoreScope(int depth) {
    while (scopes.size() > depth)
      popScope();
  }

  /** The item built by an operation and pushed by it. */
  public DataItem getOutput() {
    return outItem;
  }

  public DataItem getInputContext() {
    return outItem;
  }

  public DataItem getOutputItem() {
    return outItem;
  }

  public void setOutput(DataItem item) {
    if (item != null)
      outItem = item;
  }

  /** The item receiving the first result of nested calls. */
  public DataItem getItem() {
    return resultItem;
  }

  public DataItem getOutputContext() {
    return resultItem;
  }

  public DataItem getResultItem() {
    return resultItem;
  }

  public void setResultItem(DataItem item) {
    if (item != null)
      resultItem = item;
  }

  /** The item the loaders of scripts hand on the items of the scripts they run. */
  public DataItem getRootData() {
    return rootData;
  }

  /** Clears what a run left in the result item. */
  public void cleanup() {
    resultItem.clear();
  }

  /** The properties of the feed the run answers with (title, description...). */
  public DataItem getHeader() {
    return getItem("_feeds");
  }

  public DataItem getDataItem() {
    return getHeader();
  }

  /** An item by name, made when there is none. */
  public DataItem getItem(String name) {
    DataItem item = findItem(name);
    if (item == null) {
      item = new DataItem(name);
      items.put(name.toLowerCase(), item);
    }
    return item;
  }

  public DataItem getInternalItem(String name) {
    return getItem(name);
  }

  /** An item by name; null when there is none. Items named with '_' are shared with the parents. */
  public DataItem findItem(String name) {
    if (name == null)
      return null;
    String key = name.toLowerCase();
    if (key.equals("_input"))
      return input;
    if (key.equals("_"))
      return current;
    DataItem item = (DataItem) items.get(key);
    if (item != null)
      return item;
    if (key.equals(HttpHeadersVariable.HTTP_HEADERS_NAME) && RequestContext2.get() != null)
      item = new HttpHeadersVariable(this);
    else if (key.equals(CookieStore.COOKIE_PREFIX) && RequestContext2.get() != null)
      item = new CookieStore(this);
    else if (key.equals(SessionTable.SESSION_PREFIX) && RequestContext2.get() != null)
      item = new SessionTable();
    if (item != null) {
      items.put(key, item);
      return item;
    }
    if (key.startsWith("_") && !key.startsWith("_out") && parent != null)
      return parent.findItem(name);
    return null;
  }

  /** Sets an item under a name. */
  public void setItem(String name, DataItem item) {
    if (name.equalsIgnoreCase("_input"))
      input = item;
    else
      items.put(name.toLowerCase(), item);
  }

  public void removeItem(String name) {
    items.remove(name.toLowerCase());
  }

  public DataItem createItem() {
    return new DataItem();
  }

  // ---------------------------------------------------------------- items of the data services

  /** The name of the item a data service (OData) prepares for the operations and writers of its answer. */
  public static final String DATA_CONTEXT_NAME = "_datacontext";

  /** A named item (such as _httpheaders); null when there is none. */
  public DataItem getSection(String name) {
    return findItem(name);
  }

  public DataItem getContext(String name) {
    return findItem(name);
  }

  /** A named item, made when there is none. */
  public DataItem lookupContext(String name) {
    return getItem(name);
  }

  /** A new item, not kept by the engine. */
  public DataItem createContext() {
    return createItem();
  }

  /** The item a data service prepares for the operations and writers of its answer (shared with the runs below). */
  public DataItem getDataContext() {
    return getItem(DATA_CONTEXT_NAME);
  }

  public DataItem getContext() {
    return getDataContext();
  }

  public DataItem newItem() {
    return new DataItem();
  }

  /** A name for a new item: the base followed by a number not used yet. */
  public String allocName(String base) {
    String name;
    do {
      name = base + (++names);
    } while (findItem(name) != null);
    return name;
  }

  /** The name of the item receiving the results of a call made now: _out1, _out2... by depth. */
  String nextOutName() {
    return "_out" + (callDepth + 1);
  }

  void enterCall() {
    callDepth++;
  }

  void leaveCall() {
    callDepth--;
  }

  // ---------------------------------------------------------------- values

  /**
   * The value of an attribute reference (<code>item.attr</code>, <code>attr</code>,
   * <code>attr#</code>, <code>attr#2</code>); null when the attribute does not exist.
   */
  public String resolveAttribute(String reference, ElementNode element) throws QbException3 {
    DataItem item = current;
    String attr = reference;
    int dot = reference.indexOf('.');
    if (dot > 0) {
      DataItem named = findItem(reference.substring(0, dot));
      if (named != null) {
        item = named;
        attr = reference.substring(dot + 1);
      }
    }
    if (item == null)
      return null;
    if (attr.endsWith("#"))
      return String.valueOf(item.getValues(attr.substring(0, attr.length() - 1), true).size());
    return item.getValue(attr, true);
  }

  /** Evaluates a value with attribute references against this context. */
  public String evaluate(String expression) throws QbException3 {
    return new ValueExpression(expression, null).evaluate(this);
  }

  /** Passes a value (null for a missing attribute) through a registered formatter. */
  public String applyFormatter(String name, String value, String[] params) throws QbException3 {
    XmlRequestResolver formatter = getFunction(name);
    if (formatter == null)
      throw new QbException3("rsb:evaluation", "The formatter '" + name + "' is not known.");
    return formatter.resolve(value == null ? new String[0] : new String[] { value }, params);
  }

  /** The formatter of a name: one registered, else one of the attribute formatters of the driver. */
  public XmlRequestResolver getFunction(String name) throws QbException3 {
    XmlRequestResolver formatter = (XmlRequestResolver) shared.functions.get(name.toLowerCase());
    Class type = formatter == null ? TypeNameFactory.findFormatter(name) : null;
    if (type != null) {
      formatter = (XmlRequestResolver) ObjectFactory.create(type);
      registerFunction(name, formatter);
    }
    return formatter;
  }

  /** The item formatter registered under a name; null when there is none. */
  public ItemFormatter getResultFormatter(String name) {
    return (ItemFormatter) shared.resultFormatters.get(name.toLowerCase());
  }

  /** The feed formatter registered under a name; null when there is none. */
  public QueryTextBuilder getFeedFormatter(String name) {
    return (QueryTextBuilder) shared.feedFormatters.get(name.toLowerCase());
  }

  public void registerResultFormatter(String name, ItemFormatter formatter) {
    shared.resultFormatters.put(name.toLowerCase(), formatter);
  }

  public void registerFeedFormatter(String name, QueryTextBuilder formatter) {
    shared.feedFormatters.put(name.toLowerCase(), formatter);
  }

  public Target getTarget(String name) throws QbException3 {
    Target target = (Target) shared.targets.get(name.toLowerCase());
    if (target == null)
      throw new QbException3("rsb:target", "The target '" + name + "' is not known.");
    return target;
  }

  public Logger getLogger() {
    return new Logger();
  }

  public Object getService(String name) {
    return shared.services.get(name);
  }

  // ---------------------------------------------------------------- objects

  public Object getObject(String name) {
    return shared.objects.get(name);
  }

  /** An object by name; fails when there is none. */
  public Object lookupObject(String name) throws QbException3 {
    Object o = shared.objects.get(name);
    if (o == null)
      throw new QbException3("rsb:object", "The object '" + name + "' does not exist.");
    return o;
  }

  public void setObject(String name, Object value) {
    if (value == null)
      shared.objects.remove(name);
    else
      shared.objects.put(name, value);
  }

  public Object getVariable(String name) {
    return variables.get(name);
  }

  public void setVariable(String name, Object value) {
    if (value == null)
      variables.remove(name);
    else
      variables.put(name, value);
  }

  public Options getOptions() {
    return options;
  }

  public FileSettings getFileSettings() {
    return shared.fileSettings;
  }

  public State getState() {
    return shared.state;
  }

  /** The finder of compiled scripts and operation classes. */
  public TypeFinder getClassCache() {
    if (shared.typeFinder == null)
      shared.typeFinder = new JarTypeFinder(shared.location, null);
    return shared.typeFinder;
  }

  public TypeFinder getRegistry() {
    return getClassCache();
  }

  // ---------------------------------------------------------------- output

  public OutputStream getOutputStream() {
    return outputStream;
  }

  public OutputStream getResponseStream() {
    return outputStream;
  }

  public OutputStream getErrorStream() {
    return errorStream;
  }

  public void setErrorStream(OutputStream stream) {
    this.errorStream = stream;
  }

  /** Writes text to the output of the run, if it has one. */
  public void append(String text) throws QbException3 {
    if (outputStream == null || text == null || text.length() == 0)
      return;
    try {
      outputStream.write(StringUtils2.toBytes(text));
    } catch (IOException e) {
      throw new QbException3("rsb:output", e.getMessage());
    }
  }

  public ItemVisitor getVisitor() {
    return visitor;
  }

  public ItemVisitor getItemVisitor() {
    return visitor;
  }

  public ItemVisitor getWriter() {
    return visitor;
  }

  /** Sends an item to the caller of the run. */
  public void pushItem(DataItem item) throws QbException3 {
    if (visitor == null)
      return;
    visitor.visit(this, settings.cloneOnPush ? DataItem.copy(item, true) : item);
  }

  public void writeItem(DataItem item) throws QbException3 {
    pushItem(item);
  }

  // ---------------------------------------------------------------- running tags

  /** Runs the tags below an element; plain markup is written to the output with its content. */
  public void runChildren(ElementNode element) throws QbException3 {
    Vector kids = element.getChildren();
    for (int i = 0; i < kids.size(); i++)
      runElement((ElementNode) kids.elementAt(i));
  }

  /** Runs one element: its tag, or for plain markup the element written out around its children. */
  public void runElement(ElementNode child) throws QbException3 {
    if (child.tag != null) {
      child.tag.execute(this);
    } else if (outputStream != null) {
      StringBuilder open = new StringBuilder("<").append(child.name);
      for (int k = 0; k < child.attributes.size(); k++)
        open.append(' ').append(((Attribute) child.attributes.elementAt(k)).toXml());
      append(open.append('>').toString());
      append(StringUtils2.escapeXml(child.getText()));
      runChildren(child);
      append("</" + child.name + ">");
    } else {
      runChildren(child);
    }
  }

  // ---------------------------------------------------------------- operations

  /** The full path of a file named relative to the location ("~/..." too). */
  public String resolvePath(String path) {
    if (path == null)
      return null;
    if (StringUtils2.isJarPath(path))
      return path;
    String p = path.startsWith("~") ? path.substring(1) : path;
    if (new File(p).isAbsolute() && !path.startsWith("~"))
      return p;
    while (p.startsWith("/") || p.startsWith("\\"))
      p = p.substring(1);
    // without a location of its own, a relative name is a file of the file operations' location
    String root = shared.location;
    if (root.length() == 0 && shared.fileSettings.enabled && shared.fileSettings.location != null)
      root = shared.fileSettings.location;
    return root.length() == 0 ? p : StringUtils2.combinePath(root, p);
  }

  /** The script loaded from a path (cached), or null when there is no such script. */
  public ScriptLoader lookup(String name) throws QbException3 {
    String path = resolvePath(name);
    FileOperation loader = (FileOperation) shared.scripts.get(path);
    if (loader != null)
      return loader;
    if (StringUtils2.isJarPath(path)) {
      loader = new FileOperation(null);
      loader.fromFile = false;
      try {
        loader.parseSource(this, path, PathJoiner.openJarEntry(path), null, null);
      } catch (IOException e) {
        return null;
      }
    } else {
      if (!new File(path).isFile())
        return null;
      loader = new FileOperation(path);
      loader.open();
    }
    shared.scripts.put(path, loader);
    return loader;
  }

  /** The loaded script of a name, with its definition; null when it was not loaded. */
  public ScriptEntry getScript(String name) throws QbException3 {
    ScriptLoader loader = lookup(name);
    return loader == null ? null : new ScriptEntry(name, loader.getScript());
  }

  /** The script run for an operation name, or null when the name is not a script. */
  private ScriptLoader findScript(String name) throws QbException3 {
    String lower = name.toLowerCase();
    if (lower.endsWith(".rsb") || lower.endsWith(".rsd")) {
      ScriptLoader loader = lookup(name);
      if (loader == null)
        throw new QbException3("rsb:call", "The script '" + name + "' was not found.");
      return loader;
    }
    if (shared.operations.containsKey(lower))
      return null;
    ScriptLoader loader = lookup(name + ".rsb");
    return loader != null ? loader : lookup(name + ".rsd");
  }

  /** The operation of a name: one registered, else the class the name resolves to. */
  public Searchable resolveHandler(String name) throws QbException3 {
    Searchable op = (Searchable) shared.operations.get(name.toLowerCase());
    if (op != null)
      return op;
    Class type = null;
    try {
      type = shared.classResolver != null ? shared.classResolver.resolveClass(name) : Class.forName(name);
    } catch (ClassNotFoundException e) {
      type = null;
    } catch (QbException3 e) {
      type = null;
    }
    if (type == null || !Searchable.class.isAssignableFrom(type))
      throw new QbException3("rsb:call", "The operation '" + name + "' was not found.");
    return (Searchable) ObjectFactory.create(type);
  }

  /** Runs a script file in this context. */
  public void runFile(String path) throws QbException3 {
    ScriptLoader loader = lookup(path);
    if (loader == null)
      throw new QbException3("rsb:call", "The script '" + path + "' was not found.");
    loader.run(this);
  }

  /**
   * Runs an operation (a script or a Java operation) with an input item; each item it pushes goes
   * to the callback, the first also to the output item; with an error item, a failure is written
   * there (_code, _message, _details) instead of being thrown.
   */
  public void execute(String operation, DataItem in, ItemVisitor callback, DataItem out, DataItem error) throws QbException3 {
    call(operation, null, in, callback, out, error);
  }

  public void execute(Searchable operation, DataItem in, ItemVisitor callback, DataItem out, DataItem error) throws QbException3 {
    call(null, operation, in, callback, out, error);
  }

  public void run(String operation, DataItem in, ItemVisitor callback, DataItem out, DataItem error) throws QbException3 {
    execute(operation, in, callback, out, error);
  }

  public void run(Searchable operation, DataItem in, ItemVisitor callback, DataItem out, DataItem error) throws QbException3 {
    execute(operation, in, callback, out, error);
  }

  public void runKeyword(String operation, DataItem in, ItemVisitor callback, DataItem out, DataItem error) throws QbException3 {
    execute(operation, in, callback, out, error);
  }

  public void runOperation(String operation, DataItem in, ItemVisitor callback, DataItem out, DataItem error) throws QbException3 {
    execute(operation, in, callback, out, error);
  }

  public void runOperation(String operation, DataItem in, SchemaOperation callback, DataItem out, DataItem error) throws QbException3 {
    execute(operation, in, new RequestHandlerWrapper(callback), out, error);
  }

  public void runHandler(Searchable operation, DataItem in, SchemaOperation callback, DataItem out, DataItem error) throws QbException3 {
    execute(operation, in, new RequestHandlerWrapper(callback), out, error);
  }

  public void runHandler(Searchable operation, DataItem in, ItemVisitor callback, DataItem out, DataItem error) throws QbException3 {
    execute(operation, in, callback, out, error);
  }

  /** Runs an operation on a thread of its own; a failure goes to the error item when given. */
  public void executeAsync(final String operation, final DataItem in, final SchemaOperation callback, final DataItem out, final DataItem error) {
    Thread t = new Thread() {
      @Override
      public void run() {
        try {
          execute(operation, in, new RequestHandlerWrapper(callback), out, error == null ? new DataItem() : error);
        } catch (QbException3 e) {
          // written to the error item by execute
        }
      }
    };
    t.setDaemon(true);
    t.start();
  }

  /** Runs the operation a statement names and returns the first item it pushes; null for none. */
  public DataItem executeQuery(String statement) {
    DataItem result = new DataItem();
    DataItem error = new DataItem();
    try {
      execute(statement, new DataItem(), null, result, error);
    } catch (QbException3 e) {
      return null;
    }
    return result.isEmpty() ? null : result;
  }

  private void call(String name, Searchable operation, DataItem in, final ItemVisitor callback, final DataItem out, DataItem error) throws QbException3 {
    ItemVisitor target = callback;
    if (out != null) {
      target = new ItemVisitor() {
        private boolean first = true;

        @Override
        public void visit(RequestContext caller, DataItem item) throws QbException3 {
          if (first) {
            first = false;
            out.clear();
            out.add(item);
          }
          if (callback != null)
            callback.visit(caller, item);
        }
      };
    }
    RequestContext frame = new RequestContext(this, target);
    frame.input = in == null ? new DataItem("_input") : in;
    frame.current = frame.input;
    String label = name != null ? name : StringUtils2.nameOf(operation);
    operationStack.push(label);
    pathStack.push(label);
    try {
      ScriptLoader script = operation == null ? findScript(name) : null;
      if (script != null) {
        script.run(frame);
      } else {
        Searchable op = operation != null ? operation : resolveHandler(name);
        new QbOperation(op).execute(frame, false);
      }
    } catch (QbException3 e) {
      if (error == null || e instanceof AbortSignal)
        throw e;
      error.set("_code", e.getCode());
      error.set("_message", e.getMessage());
      error.set("_description", e.getMessage());
      error.set("_details", e.getDetails());
    } finally {
      pathStack.pop();
      operationStack.pop();
    }
  }

  /** The names of the items of this run. */
  public Vector getItemNames() {
    Vector out = new Vector();
    out.add("_input");
    for (Enumeration e = items.keys(); e.hasMoreElements();)
      out.add(e.nextElement());
    return out;
  }
}
