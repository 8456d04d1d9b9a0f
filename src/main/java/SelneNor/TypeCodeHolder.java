package SelneNor;

/**
 * The base of the TDS tokens the server writes: each token starts with its one-byte type
 * (0xAD LOGINACK, 0xFD DONE, 0xE3 ENVCHANGE, 0xD1 ROW, 0xAC RETURNVALUE, ...).
 */
public class TypeCodeHolder {
  /** The token type byte. */
  public final byte tokenType;

  protected TypeCodeHolder(byte tokenType) {
    this.tokenType = tokenType;
  }

  /** The token type as an unsigned value. */
  public int getTokenType() {
    return tokenType & 0xFF;
  }
}
