package SelneNor;

/**
 * Thrown by rsb:continue to end the current pass of the enclosing loop, which catches it and
 * goes on with the next item; escaping every loop it is reported as an error at the element.
 */
class ContinueException extends ScriptErrorException {
  public ContinueException(ElementNode element) {
    super("rsb:continue", "rsb:continue may only be used inside a loop.", element);
  }
}
