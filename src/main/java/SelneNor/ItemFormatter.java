package SelneNor;

/**
 * A formatter of items: it writes the rows of an item as text (rsb formatters of the Item kind).
 */
public interface ItemFormatter {

  /** The rsb:info block describing the formatter. */
  public String getName();

  /** Formats the rows with the formatter's arguments. */
  public String format(ParamMap rows, String[] args) throws QbException3;
}
