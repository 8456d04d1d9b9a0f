package SelneNor;

import java.nio.charset.Charset;

/**
 * The character encodings of the wire protocols: TDS sends its own strings (names, SQL text,
 * nvarchar values) as UTF-16LE.
 */
public class Encodings {
  /** UTF-16LE, the encoding of TDS strings. */
  public static final Charset DEFAULT = Charset.forName("UTF-16LE");
  public static final Charset ASCII = Charset.forName("US-ASCII");
  /** Code page 1252, the code page of the default collation (SQL_Latin1_General_CP1_CI_AS). */
  public static final Charset CP1252 = Charset.forName("windows-1252");
}
