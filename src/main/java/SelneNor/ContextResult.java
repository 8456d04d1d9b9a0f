package SelneNor;

/**
 * The rows of a query read through a language service: an item that may close itself once read.
 */
public class ContextResult extends HtcResult {
  private boolean autoClose = false;

  public ContextResult(DataItem item) {
    super(item);
  }

  public void setAutoClose(boolean autoClose) {
    this.autoClose = autoClose;
  }

  public boolean isAutoClose() {
    return autoClose;
  }
}
