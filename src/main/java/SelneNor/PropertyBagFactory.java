package SelneNor;

/**
 * Makes the in-memory rows (writable {@link HtcResult} items) used for metadata and cached
 * results: rows the result sets read by position and by name.
 */
public class PropertyBagFactory {

  private PropertyBagFactory() {
  }

  /** A new empty row. */
  public static ParamMap create() {
    HtcResult row = new HtcResult(new DataItem());
    row.setWritable(true);
    return row;
  }

  /** A new row holding every value of another row. */
  public static ParamMap copy(ParamMap source) throws QbException3 {
    ParamMap row = create();
    if (source == null)
      return row;
    String[] names = source.getNames();
    for (int i = 0; i < names.length; i++)
      for (int j = 0; j < source.countValues(names[i]); j++)
        row.addValue(names[i], source.getValueAt(names[i], j));
    return row;
  }
}
