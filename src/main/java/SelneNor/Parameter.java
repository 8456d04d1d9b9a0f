package SelneNor;

/**
 * A parameter of an RPC request: its name (with the '@', empty when passed by position), its
 * status flags (1: output parameter), its type and its value.
 */
public class Parameter {
  public static final byte STATUS_BY_REF = 1;
  public static final byte STATUS_DEFAULT = 2;

  public String name;
  public byte status;
  public byte typeCode;
  public int length;
  public short precision;
  public short scale;
  public Object value;

  public Parameter() {
  }

  public Parameter(String name, Object value) {
    this.name = name;
    this.value = value;
  }

  public boolean isOutput() {
    return (status & STATUS_BY_REF) != 0;
  }

  @Override
  public String toString() {
    return (name == null ? "" : name) + "=" + value;
  }
}
