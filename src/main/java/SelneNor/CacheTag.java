package SelneNor;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * rsb:cache: the cache settings of a script: how long its results may be kept
 * (<code>duration</code>, in seconds), whether caching is on (<code>enabled</code>), and whether
 * the items of failed runs are written to the error output (<code>echoerrors</code>).
 */
public class CacheTag implements ValidationRule {
  private final ElementNode element;
  public int duration = 0;
  public boolean echoErrors = false;
  private boolean disabled = false;

  public CacheTag(ElementNode element) throws ScriptErrorException {
    this.element = element;
    for (int i = 0; i < element.attributes.size(); i++) {
      Attribute a = (Attribute) element.attributes.elementAt(i);
      String n = a.getName().toLowerCase();
      String v = a.getValue().trim();
      if (n.equals("duration")) {
        try {
          duration = Integer.parseInt(v);
        } catch (NumberFormatException e) {
          throw new ScriptErrorException("rsb:cache", "The duration '" + v + "' is not a number of seconds.", element);
        }
      } else if (n.equals("enabled")) {
        disabled = !v.equalsIgnoreCase("true");
      } else if (n.equals("echoerrors")) {
        echoErrors = v.equalsIgnoreCase("true");
      } else {
        throw new ScriptErrorException("rsb:cache", "Unknown attribute " + a.getName() + ".", element);
      }
    }
    if (element.document != null)
      element.document.setCacheTag(this);
  }

  public boolean isDisabled() {
    return disabled || duration <= 0;
  }

  /** Writes the items kept from a failed run to the error output of the context. */
  public void writeErrors(RequestContext context, Vector errors) throws QbException3 {
    OutputStream out = context.getErrorStream();
    if (out == null || errors == null)
      return;
    try {
      for (int i = 0; i < errors.size(); i++)
        out.write(StringUtils2.toBytes(String.valueOf(errors.elementAt(i)) + "\n"));
    } catch (IOException e) {
      throw new QbException3("rsb:cache", e.getMessage());
    }
  }

  @Override
  public void execute(RequestContext context) throws QbException3 {
    context.checkAborted();
    context.setLine(element.line);
  }

  @Override
  public void accept(ValidationVisitor visitor) throws QbException3 {
    if (visitor instanceof CodeWriter)
      ((CodeWriter) visitor).writeKeyword("RSBCacheKeyWord", element, Integer.valueOf(duration), Boolean.valueOf(echoErrors));
    else
      visitor.unsupported("rsb:cache");
  }
}
