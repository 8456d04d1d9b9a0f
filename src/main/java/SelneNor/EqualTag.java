package SelneNor;

/**
 * rsb:equals: see {@link TagHandlerBase} for the condition it tests.
 */
public class EqualTag extends TagHandlerBase {

  public EqualTag(ElementNode element) throws ScriptErrorException {
    readAttributes(element, "equals");
  }
}
