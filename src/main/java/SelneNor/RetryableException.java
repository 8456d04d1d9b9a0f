package SelneNor;

/**
 * A failure of a request that may succeed when the request is sent again (the query executor
 * retries it a few times, waiting longer each time).
 */
public class RetryableException extends QbException3 {
  public RetryableException(String code, String message) {
    super(code, message);
  }
}
