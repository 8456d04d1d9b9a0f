package SelneNor;

/**
 * Thrown when a required argument is null; the message names the argument.
 */
public class NullArgumentException extends IllegalArgumentException {
  private final String paramName;

  public NullArgumentException(String paramName) {
    super("Value cannot be null. Parameter name: " + paramName);
    this.paramName = paramName;
  }

  public String getParamName() {
    return paramName;
  }
}
