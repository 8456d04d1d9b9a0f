/*
 * Describes a character set by numeric id, Java Charset, server-side name, collation and sizes,
 * and keeps a fixed table of four entries that the static lookups search. The find methods scan
 * CHARSETS in order and return the first match or null. bufferForId and javaEncodingForId build on
 * findById. decodeBytes and encodeString convert between bytes and text through the Java encoding
 * name looked up by id.
 */
package SelneNor;

import java.nio.charset.Charset;

public class CharsetInfo
{
  public static final int UTF8_ID = 33;
  public static final int LATIN1_ID = 8;
  public static final int BINARY_ID = 63;
  public static Charset ASCII = Charset.forName("ascii");

  public static Charset UTF16LE = Charset.forName("UTF-16LE");

  public static Charset UTF8 = Charset.forName("UTF-8");

  public static Charset ISO_8859_1 = Charset.forName("iso-8859-1");

  public static Charset LATIN1 = Charset.forName("latin1");

  public static Charset GB2312 = Charset.forName("gb2312");

  /**
   * Left null: the binary entry has no Java charset, and its null javaEncoding makes decodeBytes
   * and encodeString fall back to utf8.
   */
  public static Charset BINARY = null;

  /**
   * Every entry passes bufferLen 1, so each owns a one-byte buffer.
   */
  public static CharsetInfo[] CHARSETS = { new CharsetInfo(33, UTF8, "utf8", "utf8_general_ci", true, true, 1, "utf-8", "utf-8", 1, "UTF-8 Unicode", 3), new CharsetInfo(8, LATIN1, "latin1", "latin1_swedish_ci", true, true, 1, "latin1", "latin1", 1, "cp1252 West European", 1), new CharsetInfo(24, GB2312, "gb2312", "gb2312_chinese_ci", true, true, 1, "gb2312", "gb2312", 1, "GB2312 Simplified Chinese", 2), new CharsetInfo(63, BINARY, "binary", "binary", true, true, 1, null, null, 1, "Binary", 1) };
  private int id;
  private int maxBytesPerChar;
  private int rank;
  private String mysqlName;
  private String collation;
  private String description;
  private boolean isDefault;
  private boolean isSupported;
  private String javaName;
  private String javaEncoding;
  private byte[] buffer;
  private Charset charset;

  /**
   * Sets only the charset, Java names and rank; id stays 0 and buffer stays null, so getBuffer
   * returns null and getBufferLength throws for such objects.
   */
  public CharsetInfo(Charset charset, String javaName, String javaEncoding, int rank)
  {
    this.charset = charset;
    this.javaName = javaName;
    this.javaEncoding = javaEncoding;
    this.rank = rank;
  }

  private CharsetInfo(int id, Charset charset, String mysqlName, String collation, boolean isDefault, boolean isSupported, int maxBytesPerChar, String javaName, String javaEncoding, int bufferLen, String description, int rank)
  {
    this.id = id;
    this.charset = charset;
    this.collation = collation;
    this.mysqlName = mysqlName;
    this.isDefault = isDefault;
    this.isSupported = isSupported;
    this.maxBytesPerChar = maxBytesPerChar;
    this.javaName = javaName;
    this.javaEncoding = javaEncoding;
    this.buffer = new byte[bufferLen];
    this.description = description;
    this.rank = rank;
  }

  public int getId()
  {
    return this.id;
  }

  public String getMysqlName()
  {
    return this.mysqlName;
  }

  public Charset getCharset()
  {
    return this.charset;
  }

  public String getJavaEncoding()
  {
    return this.javaEncoding;
  }

  public String getCollation()
  {
    return this.collation;
  }

  public boolean isDefault()
  {
    return this.isDefault;
  }

  public boolean isSupported()
  {
    return this.isSupported;
  }

  public int getMaxBytesPerChar()
  {
    return this.maxBytesPerChar;
  }

  public String getDescription()
  {
    return this.description;
  }

  public int getRank()
  {
    return this.rank;
  }

  public byte[] getBuffer()
  {
    return this.buffer;
  }

  public int getBufferLength()
  {
    return this.buffer.length;
  }

  /**
   * Returns the entry's own array, the same one on every call for that id, so a write through it
   * is seen by later callers; an unknown id gets a fresh one-byte array.
   */
  public static byte[] bufferForId(int id)
  {
    CharsetInfo info = findById(id);
    if (info != null)
      return info.buffer;
    else {
      return new byte[1];
    }
  }

  public static String javaEncodingForId(int id)
  {
    CharsetInfo info = findById(id);
    if (info != null)
      return info.javaEncoding;
    else {
      return null;
    }
  }

  /**
   * Case-insensitive scan; the argument must not be null.
   */
  public static CharsetInfo findByMysqlName(String mysqlName)
  {
    for (int i = 0; i < CHARSETS.length; i++) {
      CharsetInfo info = CHARSETS[i];
      if (mysqlName.equalsIgnoreCase(info.getMysqlName())) {
        return info;
      }
    }
    return null;
  }

  /**
   * Same linear, case-insensitive scan as findByMysqlName, applied to the collation field.
   */
  public static CharsetInfo findByCollation(String collation)
  {
    for (int i = 0; i < CHARSETS.length; i++) {
      CharsetInfo info = CHARSETS[i];
      if (collation.equalsIgnoreCase(info.getCollation())) {
        return info;
      }
    }
    return null;
  }

  public static CharsetInfo findById(int id)
  {
    for (int i = 0; i < CHARSETS.length; i++) {
      CharsetInfo info = CHARSETS[i];
      if (id == info.id) {
        return info;
      }
    }
    return null;
  }

  /**
   * Unknown ids, and the binary id 63 whose encoding is null, decode as utf8; null input gives an
   * empty string and an unsupported encoding gives null.
   */
  public static String decodeBytes(byte[] bytes, int charsetId)
  {
    if (bytes == null) return "";
    String encoding = javaEncodingForId(charsetId);
    if (encoding == null) encoding = "utf8";
    try {
      return new String(bytes, encoding);
    } catch (Exception x) {
    }
    return null;
  }

  /**
   * Mirrors decodeBytes, except that null text or a failed encoding yields an empty array, never
   * null.
   */
  public static byte[] encodeString(String text, int charsetId)
  {
    if (text == null) return new byte[0];
    String encoding = javaEncodingForId(charsetId);
    if (encoding == null) encoding = "utf8";
    try {
      return text.getBytes(encoding);
    } catch (Exception x) {
    }
    return new byte[0];
  }
}
