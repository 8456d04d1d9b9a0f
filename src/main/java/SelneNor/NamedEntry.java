package SelneNor;

/**
 * An entry known by a name (its label), with text content and a value.
 */
public class NamedEntry implements Cloneable {
  private String label;
  private String content;
  private String value;

  public NamedEntry(String label, String content, String value) {
    this.label = label == null ? "" : label;
    this.content = content == null ? "" : content;
    this.value = value == null ? "" : value;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label == null ? "" : label;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content == null ? "" : content;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value == null ? "" : value;
  }

  /** The name the entry is found by: its label. */
  public String getName() {
    return label;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  @Override
  public String toString() {
    return label + "=" + value;
  }
}
