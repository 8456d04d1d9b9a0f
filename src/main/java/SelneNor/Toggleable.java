package SelneNor;

/**
 * Adds an enabled flag to Value and Column; implementations must provide both the getter and the
 * setter.
 */
@SuppressWarnings({ "javadoc", "rawtypes" })
public abstract interface Toggleable extends Value, Column {

  /**
   * Checks that a feature is enabled or disabled.
   * 
   * @return true if the feature is enabled, else false.
   */
  public abstract boolean isEnabled();

  /**
   * Sets a status indicating whether a feature is enabled or disabled.
   * 
   * @param isEnabled
   *          true if it should be enabled, else false.
   */
  public abstract void setEnabled(boolean isEnabled);
}
