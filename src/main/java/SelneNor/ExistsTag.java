package SelneNor;

/**
 * rsb:exists: see {@link TagHandlerBase} for the condition it tests.
 */
public class ExistsTag extends TagHandlerBase {

  public ExistsTag(ElementNode element) throws ScriptErrorException {
    readAttributes(element, "exists");
  }
}
