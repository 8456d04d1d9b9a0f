package SelneNor;

import java.util.StringTokenizer;

/**
 * A script: the document tag of a parsed script file (its path, folder, info and cache settings),
 * and the rsb:script keyword, whose body runs only for the request methods it names
 * (<code>&lt;rsb:script method="GET,POST"&gt;</code>).
 */
public class ScriptTag implements ValidationRule {
  /** The path the script was read from; null for a script given as text. */
  public String sourcePath;
  /** The folder of the script, which relative paths in it start from. */
  public String directory = "";
  /** The line of the file the script starts at (0 when it fills the file). */
  public int firstLine = 0;

  private ElementNode element;
  private ValueExpression method;
  private OperationInfo info;
  private CacheTag cacheTag;

  /** The document tag of a script read from a path. */
  ScriptTag(String sourcePath) {
    setPath(sourcePath);
  }

  /** The rsb:script keyword. */
  public ScriptTag(ElementNode element) throws ScriptErrorException {
    this.element = element;
    for (int i = 0; i < element.attributes.size(); i++) {
      Attribute a = (Attribute) element.attributes.elementAt(i);
      if (a.getName().equalsIgnoreCase("method") || a.getName().equalsIgnoreCase("methods"))
        method = new ValueExpression(a.getValue(), element);
      else if (!a.getPrefix().equals("xmlns") && !a.getName().equals("xmlns"))
        throw new ScriptErrorException("rsb:script", "Unknown attribute " + a.getName() + ".", element);
    }
    if (method != null && getInfo() != null) getInfo().setMethods(getInfo().getMethods().length() == 0 ? method.toString() : getInfo().getMethods() + "," + method.toString());
  }

  void setElement(ElementNode element) {
    this.element = element;
  }

  public ElementNode getElement() {
    return element;
  }

  public void setDirectory(String directory) {
    this.directory = directory == null ? "" : directory;
  }

  public void setPath(String path) {
    this.sourcePath = path;
    if (path != null) {
      String p = path.replace('\\', '/');
      int slash = p.lastIndexOf('/');
      this.directory = slash > 0 ? p.substring(0, slash) : "";
    }
  }

  /** The document this tag belongs to: itself for a document. */
  private ScriptTag document() {
    return element == null || element.document == null || element.document == this ? this : element.document;
  }

  /** The info of the script (from its rsb:info); null when it has none. */
  public OperationInfo getInfo() {
    return document().info;
  }

  public OperationInfo getOperationInfo() {
    return getInfo();
  }

  public OperationInfo getOperation() {
    return getInfo();
  }

  void setInfo(OperationInfo info) {
    document().info = info;
  }

  /** The rsb:cache settings of the script; null when it has none. */
  public CacheTag getCacheTag() {
    return document().cacheTag;
  }

  void setCacheTag(CacheTag cacheTag) {
    document().cacheTag = cacheTag;
  }

  /** The name of the script: its file name without the extension. */
  public String getName() {
    return sourcePath == null ? "script" : ValidationVisitor.getBaseName(sourcePath);
  }

  @Override
  public void execute(RequestContext context) throws QbException3 {
    context.checkAborted();
    if (element == null)
      return;
    if (method != null) {
      context.setLine(element.line);
      if (!allows(method.evaluate(context), context.getMethod()))
        return;
      context.runChildren(element);
      return;
    }
    context.queryState.stack.push(this);
    try {
      context.append(element.getText().trim().length() == 0 ? "" : element.getText());
      context.runChildren(element);
    } catch (InfoTag.Done done) {
      // a request for the info ends the script once the info is written
      if (document() != this)
        throw done;
    } finally {
      context.queryState.stack.pop();
    }
  }

  /** True when a list of methods ("GET, POST", "*") holds the method. */
  static boolean allows(String methods, String method) {
    if (methods == null || methods.trim().length() == 0 || methods.trim().equals("*"))
      return true;
    StringTokenizer st = new StringTokenizer(methods, ", ");
    while (st.hasMoreTokens())
      if (st.nextToken().equalsIgnoreCase(method == null ? "GET" : method))
        return true;
    return false;
  }

  @Override
  public void accept(ValidationVisitor visitor) throws QbException3 {
    if (visitor instanceof CodeWriter)
      ((CodeWriter) visitor).writeBlock("if", "RSBScriptKeyWord", element, new Object[] { method });
    else
      visitor.unsupported("rsb:script");
  }
}
