package SelneNor;

/**
 * Ends a run that was aborted (an operation iterator stopped by its reader, a context aborted).
 */
public class AbortSignal extends QbException3 {
  public AbortSignal(String message) {
    super("rsb:abort", message == null ? "The operation was aborted." : message);
  }
}
