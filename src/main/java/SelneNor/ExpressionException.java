package SelneNor;

/**
 * An error in parsing or evaluating a calculation expression, with the position (1-based,
 * 0 when unknown) in the expression text where it was found.
 */
public class ExpressionException extends Exception {
  private int position;

  public ExpressionException(String message) {
    this(message, 0);
  }

  public ExpressionException(String message, int position) {
    super(message);
    this.position = position;
  }

  public int getPosition() {
    return position;
  }
}
