package SelneNor;

/**
 * A script operation implemented in Java (rsb:call target): it reads its inputs from the
 * operation context, writes and pushes its output items there, and describes itself with an
 * rsb:info block.
 */
public interface Searchable {

  /**
   * Runs the operation against the given context.
   */
  public void execute(RequestContext3 context) throws QbException3;

  /**
   * @return the rsb:info XML describing the inputs and outputs of the operation.
   */
  public String getDescription();

}
