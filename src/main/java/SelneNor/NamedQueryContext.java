/*
 * A result sink that carries a name. The name is either given directly, or read as the next token
 * of a foreign-key segment before the rest of the segment is parsed into this sink. accept does
 * nothing. Cloning copies the base state and the name.
 */
package SelneNor;

public class NamedQueryContext extends ResultSink3 {
  private String name;
  
  
  public NamedQueryContext(String name, SinkOptions options) {
    super(options);
    this.name = name;
  }
  
  public NamedQueryContext(ForeignKeyString segment, SinkOptions opts) throws Exception {
    super(opts);
    
    // The segment is advanced first, so the name is the token after the current position.
    // ForeignKeyParser then reads the remainder into this sink.
    segment.advance();
    name = segment.getToken();
    ForeignKeyParser.parse(this, segment);
  }
  
  private NamedQueryContext(SinkOptions options) {
    super(options);
  }
  
  public String getName() {
    return name;
  }
  
  
  @Override
  public void accept(SqlVisitor visitor) throws Exception {
  }
  
  
  @Override
  public Object clone() {
    // The private constructor leaves name null until copyFrom fills it from the source.
    NamedQueryContext copy = new NamedQueryContext(null);
    
    copy.copyFrom(this);
    return copy;
  }
  
  @Override
  protected void copyFrom(ResultSink3 source) {
    super.copyFrom(source);
    
    name = ((NamedQueryContext)source).name;
  }
}
