package SelneNor;

/**
 * The collation a session's character data is sent in: the Windows locale id (LCID), the
 * comparison flags and the SQL sort order id, written as the five collation bytes of TDS. The
 * default is SQL_Latin1_General_CP1_CI_AS (LCID 1033, sort id 52, code page 1252).
 */
public class ColumnSettings {
  public static final int FLAG_IGNORE_CASE = 0x01;
  public static final int FLAG_IGNORE_KANA = 0x04;
  public static final int FLAG_IGNORE_WIDTH = 0x08;

  private final int lcid;
  private final int flags;
  private final int sortId;
  private final String collationName;

  public ColumnSettings() {
    this(0x0409, FLAG_IGNORE_CASE | FLAG_IGNORE_KANA | FLAG_IGNORE_WIDTH, 52, "SQL_Latin1_General_CP1_CI_AS");
  }

  public ColumnSettings(int lcid, int flags, int sortId, String collationName) {
    this.lcid = lcid;
    this.flags = flags;
    this.sortId = sortId;
    this.collationName = collationName;
  }

  public int getLcid() {
    return lcid;
  }

  public int getSortId() {
    return sortId;
  }

  public String getCollationName() {
    return collationName;
  }

  /** The TDS collation: LCID in 20 bits, the flags in the next 8 (version 0), then the sort id. */
  public byte[] toBytes() {
    int info = (lcid & 0xFFFFF) | ((flags & 0xFF) << 20);
    return new byte[] { (byte) info, (byte) (info >>> 8), (byte) (info >>> 16), (byte) (info >>> 24), (byte) sortId };
  }

  /** The code page the character data of this collation is encoded in. */
  public ByteStream getStream() {
    return new ByteStream(Encodings.CP1252);
  }
}
