package SelneNor;

/**
 * rsb:if: see {@link TagHandlerBase} for the condition it tests.
 */
public class IfTag extends TagHandlerBase {

  public IfTag(ElementNode element) throws ScriptErrorException {
    readAttributes(element, "if");
  }
}
