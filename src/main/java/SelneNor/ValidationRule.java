package SelneNor;

/**
 * A tag of a parsed script (rsb:set, rsb:call, ...): it runs against the script engine, and shows
 * itself to a visitor (a {@link CodeWriter} writes it as code, other visitors check it).
 */
public interface ValidationRule {

  /** Runs the tag. */
  public void execute(RequestContext context) throws QbException3;

  /** Shows the tag to a visitor. */
  public void accept(ValidationVisitor visitor) throws QbException3;
}
