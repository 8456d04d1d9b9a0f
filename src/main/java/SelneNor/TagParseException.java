package SelneNor;

/**
 * An error found while parsing a script tag, with the tag's context.
 */
public class TagParseException extends QbException3 {
  private TagContext context;

  public TagParseException(String code, String message, TagContext context) {
    super(code, message);
    this.context = context;
  }

  public TagContext getContext() {
    return context;
  }
}
