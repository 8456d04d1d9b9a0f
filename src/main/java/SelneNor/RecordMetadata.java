package SelneNor;

/**
 * The option flags of a client's LOGIN7 record (OptionFlags1..3 and TypeFlags), its time zone
 * and locale id.
 */
public class RecordMetadata {
  public int optionFlags1;
  public int optionFlags2;
  public int typeFlags;
  public int optionFlags3;
  public int timeZone;
  public int lcid;

  /** fReadOnlyIntent: the client asked for a read-only connection. */
  public boolean isReadOnlyIntent() {
    return (typeFlags & 0x20) != 0;
  }

  /** fExtension: the login carries a feature extension block. */
  public boolean hasExtension() {
    return (optionFlags3 & 0x10) != 0;
  }
}
