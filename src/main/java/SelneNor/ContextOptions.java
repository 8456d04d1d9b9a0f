package SelneNor;

/**
 * The options of a script context, kept as attributes of its item.
 */
public class ContextOptions {
  private static final String ENABLED = "enabled";
  private final DataItem item;

  public ContextOptions(DataItem item) {
    this.item = item == null ? new DataItem() : item;
  }

  public DataItem getItem() {
    return item;
  }

  public void setEnabled(boolean enabled) {
    item.set(ENABLED, enabled ? "true" : "false");
  }

  public boolean isEnabled() {
    return "true".equalsIgnoreCase(item.get(ENABLED));
  }
}
