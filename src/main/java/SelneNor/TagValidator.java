package SelneNor;

/**
 * Checks where a tag stands in its script.
 */
public class TagValidator {

  /** A tag that must be nested in another keyword: its parent must be one. */
  public static void checkParent(ElementNode parent) throws ScriptErrorException {
    if (parent == null || parent.name == null || !parent.name.startsWith("rsb:"))
      throw new ScriptErrorException("rsb:parse", "The keyword must be nested in another keyword.", parent);
  }

  public static void validate(ElementNode parent) throws ScriptErrorException {
    checkParent(parent);
  }

  public static void check(ElementNode parent) throws ScriptErrorException {
    checkParent(parent);
  }
}
