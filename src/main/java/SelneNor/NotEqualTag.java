package SelneNor;

/**
 * rsb:notequals: see {@link TagHandlerBase} for the condition it tests.
 */
public class NotEqualTag extends TagHandlerBase {

  public NotEqualTag(ElementNode element) throws ScriptErrorException {
    readAttributes(element, "notequals");
  }
}
