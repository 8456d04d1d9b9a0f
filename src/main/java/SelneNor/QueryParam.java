package SelneNor;

/**
 * A named parameter of a statement, with the other name it may be bound under.
 */
public class QueryParam {
  public String name;
  public String value;
  public String alternateName;

  public QueryParam(String name, String value) {
    this.name = name;
    this.value = value;
  }
}
