package SelneNor;

/**
 * An operation a request names: a script at a location ({@link UrlSource}) or a Java operation
 * ({@link QbOperation}). It runs against a context and describes itself with its info.
 */
public interface ScriptSource {

  /** Takes the parameters of a path suffix (<code>?name=value</code>...) for the next run. */
  public void reload(String suffix) throws QbException3;

  /** Runs the operation; with useCurrentStreams it writes to the context's own streams. */
  public void execute(RequestContext context, boolean useCurrentStreams) throws QbException3;

  /** The info of the operation. */
  public OperationInfo getResult(RequestContext context) throws QbException3;
}
