package SelneNor;

/**
 * A call of a script operation prepared by {@link RequestContext3#createCall} and run later.
 */
public interface CallHandle {

  /** Runs the call; returns its result items beyond the first, which goes to the output item. */
  public ParamMap[] run() throws QbException3;

}
