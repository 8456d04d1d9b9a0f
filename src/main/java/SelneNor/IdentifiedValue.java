/*
 * Result sink that resolves a ForeignKeyString at construction, keeps its value as the identifier
 * and lets ForeignKeyParser configure the sink from it. accept does nothing.
 */
package SelneNor;

public class IdentifiedValue extends ResultSink3 {

  private String identifier;

  public IdentifiedValue(ForeignKeyString keyString, SinkOptions options)
      throws Exception {
    super(options);

    keyString.resolve();

    identifier = keyString.getValue();

    ForeignKeyParser.parse(this, keyString);
  }

  // clone support

  private IdentifiedValue(SinkOptions options) {
    super(options);
  }

  @Override
  public void accept(SqlVisitor visitor) throws Exception {
  }

  public String getIdentifier() {
    return identifier;
  }

  @Override
  public Object clone() {
    // The clone is built with null options and then filled by copyFrom, which copies the base
    // state and then the identifier.
    IdentifiedValue clone = new IdentifiedValue(null);
    clone.copyFrom(this);
    return clone;
  }

  @Override
  protected void copyFrom(ResultSink3 source) {
    super.copyFrom(source);

    identifier = ((IdentifiedValue) source).identifier;
  }
}
