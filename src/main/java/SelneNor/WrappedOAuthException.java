package SelneNor;

/**
 * A QbException3 raised from another exception (its code, message and detail are kept when it
 * is a QbException3 already) or from a bare message.
 */
public class WrappedOAuthException extends QbException3 {

  public WrappedOAuthException(Exception cause) {
    super(cause instanceof QbException3 ? ((QbException3) cause).getCode() : "",
        cause instanceof QbException3 ? cause.getMessage() : EncodingException.describe(cause),
        cause instanceof QbException3 ? ((QbException3) cause).getDetail() : null);
    initCause(cause);
  }

  public WrappedOAuthException(String message) {
    super("", message);
  }
}
