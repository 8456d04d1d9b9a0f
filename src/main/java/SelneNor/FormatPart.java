package SelneNor;

import java.util.Vector;

/**
 * A formatter call of a format expression: its name and argument values. The first part of an
 * expression reads its value from an item; each part passes the value through the formatter.
 */
public class FormatPart {
  private final String name;
  private final Vector args;

  public FormatPart(String name, Vector args) {
    this.name = name;
    this.args = args == null ? new Vector() : args;
  }

  /** Passes a value through the formatter. */
  public String apply(RequestContext context, String value) throws QbException3 {
    String[] params = new String[args.size()];
    for (int i = 0; i < params.length; i++) {
      Object a = args.elementAt(i);
      params[i] = a instanceof ValueExpression ? ((ValueExpression) a).evaluate(context) : String.valueOf(a);
    }
    return context.applyFormatter(name, value, params);
  }

  /**
   * Formats an attribute of an item. Items whose name starts with '_' (driver items) are read
   * with their parents; mode 4 reads the attribute from the feed's properties.
   */
  public String formatItem(RequestContext context, DataItem item, boolean isDriver, String attr, int mode) throws QbException3 {
    if (item == null || attr == null)
      return apply(context, null);
    return apply(context, isDriver || mode == 4 ? item.getValue(attr, true) : item.get(attr));
  }

  /** Formats an attribute of the item of a name (the current item for none). */
  public String formatByName(RequestContext context, String itemName, String attr) throws QbException3 {
    DataItem item = itemName == null ? context.getCurrentItem() : context.findItem(itemName);
    if (item == null)
      throw new QbException3("rsb:format", "Item " + itemName + " specified in the formatter does not exist.");
    return formatItem(context, item, itemName == null || itemName.startsWith("_"), attr, 2);
  }
}
