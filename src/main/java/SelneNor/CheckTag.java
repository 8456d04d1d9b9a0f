package SelneNor;

/**
 * rsb:check: see {@link TagHandlerBase} for the condition it tests.
 */
public class CheckTag extends TagHandlerBase {

  public CheckTag(ElementNode element) throws ScriptErrorException {
    readAttributes(element, "check");
  }
}
