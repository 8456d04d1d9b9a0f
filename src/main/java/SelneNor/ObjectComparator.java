package SelneNor;

/**
 * Compares a fixed value with others: values of one comparable kind by their order, numbers by
 * their numeric value, anything else by its text; null comes before any value.
 */
public class ObjectComparator {
  private final Object value;

  public ObjectComparator(Object value) {
    this.value = value;
  }

  /** Less than 0 when the value comes before the other, 0 when equal, greater than 0 when after. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public int compare(Object other) {
    if (value == null || other == null) {
      return value == null ? (other == null ? 0 : -1) : 1;
    }
    if (value instanceof Number && other instanceof Number) {
      return Double.compare(((Number) value).doubleValue(), ((Number) other).doubleValue());
    }
    if (value instanceof Comparable && value.getClass().isInstance(other)) {
      return ((Comparable) value).compareTo(other);
    }
    return value.toString().compareTo(other.toString());
  }
}
