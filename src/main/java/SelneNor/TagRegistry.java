package SelneNor;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Registrations that scripts use: custom keywords (<code>rsb:name</code> running an operation,
 * see {@link AliasKeyword}) and operations answered from recorded items instead of being run.
 */
public class TagRegistry {
  private static final Hashtable tags = new Hashtable();
  private static final Vector handlers = new Vector();
  private static final Vector recordings = new Vector();
  private static final Vector inputs = new Vector();

  /** The custom keywords: keyword to the name of the operation it runs. */
  public static Hashtable getTags() {
    return tags;
  }

  public static Hashtable getAliases() {
    return tags;
  }

  /** Makes <code>rsb:keyword</code> run an operation. */
  public static void registerTag(String keyword, String operation) {
    tags.put(keyword, operation);
  }

  /** Makes an operation be answered with recorded items instead of being run. */
  public static synchronized void record(Searchable handler, ParamMap[] items) {
    int i = handlers.indexOf(handler);
    if (i >= 0) {
      recordings.set(i, items);
    } else {
      handlers.add(handler);
      recordings.add(items);
      inputs.add(null);
    }
  }

  /** The index of a recorded operation; -1 when it is not recorded. */
  public static synchronized int indexOf(Searchable handler) {
    return handlers.indexOf(handler);
  }

  /** Keeps the input of the last call of a recorded operation. */
  public static synchronized void bind(HtcResult input, int index) {
    inputs.set(index, input);
  }

  public static synchronized HtcResult lastInput(int index) {
    return (HtcResult) inputs.elementAt(index);
  }

  public static synchronized ParamMap[] records(int index) {
    return (ParamMap[]) recordings.elementAt(index);
  }

  /** Passes properties (request headers) to a run as variables of its context. */
  public static void register(RequestContext context, Hashtable properties) {
    if (context != null && properties != null)
      context.variables.putAll(properties);
  }
}
