package SelneNor;

/**
 * An entry of an {@link ItemList}: an item and its name.
 */
public class ItemEntry {
  public final String name;
  public final DataItem item;

  public ItemEntry(String name, DataItem item) {
    this.name = name;
    this.item = item;
  }
}
