package SelneNor;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

/**
 * Writes the tokens of TDS responses (MS-TDS 2.2.7): LOGINACK, ENVCHANGE, INFO/ERROR, COLMETADATA,
 * ROW, DONE/DONEPROC/DONEINPROC, RETURNSTATUS, RETURNVALUE, TABNAME and COLINFO, the type infos
 * and values of columns and parameters, and the 8-byte packet header. The version passed along
 * is the TDS version the session negotiated (0x74000004 for TDS 7.4): from TDS 7.2 on, row counts
 * take 8 bytes and user types 4.
 */
public class PacketWriter {
  // token types
  public static final int TOKEN_RETURNSTATUS = 0x79;
  public static final int TOKEN_COLMETADATA = 0x81;
  public static final int TOKEN_TABNAME = 0xA4;
  public static final int TOKEN_COLINFO = 0xA5;
  public static final int TOKEN_ERROR = 0xAA;
  public static final int TOKEN_INFO = 0xAB;
  public static final int TOKEN_RETURNVALUE = 0xAC;
  public static final int TOKEN_LOGINACK = 0xAD;
  public static final int TOKEN_ROW = 0xD1;
  public static final int TOKEN_ENVCHANGE = 0xE3;
  public static final int TOKEN_DONE = 0xFD;
  public static final int TOKEN_DONEPROC = 0xFE;
  public static final int TOKEN_DONEINPROC = 0xFF;

  // DONE status bits
  public static final int DONE_FINAL = 0x00;
  public static final int DONE_MORE = 0x01;
  public static final int DONE_ERROR = 0x02;
  public static final int DONE_COUNT = 0x10;
  public static final int DONE_ATTN = 0x20;

  // type codes
  public static final int TYPE_NULL = 0x1F;
  public static final int TYPE_IMAGE = 0x22;
  public static final int TYPE_TEXT = 0x23;
  public static final int TYPE_GUID = 0x24;
  public static final int TYPE_INTN = 0x26;
  public static final int TYPE_DATEN = 0x28;
  public static final int TYPE_TIMEN = 0x29;
  public static final int TYPE_DATETIME2N = 0x2A;
  public static final int TYPE_DATETIMEOFFSETN = 0x2B;
  public static final int TYPE_INT1 = 0x30;
  public static final int TYPE_BIT = 0x32;
  public static final int TYPE_INT2 = 0x34;
  public static final int TYPE_INT4 = 0x38;
  public static final int TYPE_DATETIM4 = 0x3A;
  public static final int TYPE_FLT4 = 0x3B;
  public static final int TYPE_MONEY = 0x3C;
  public static final int TYPE_DATETIME = 0x3D;
  public static final int TYPE_FLT8 = 0x3E;
  public static final int TYPE_NTEXT = 0x63;
  public static final int TYPE_BITN = 0x68;
  public static final int TYPE_DECIMALN = 0x6A;
  public static final int TYPE_NUMERICN = 0x6C;
  public static final int TYPE_FLTN = 0x6D;
  public static final int TYPE_MONEYN = 0x6E;
  public static final int TYPE_DATETIMN = 0x6F;
  public static final int TYPE_MONEY4 = 0x7A;
  public static final int TYPE_INT8 = 0x7F;
  public static final int TYPE_BIGVARBINARY = 0xA5;
  public static final int TYPE_BIGVARCHAR = 0xA7;
  public static final int TYPE_BIGBINARY = 0xAD;
  public static final int TYPE_BIGCHAR = 0xAF;
  public static final int TYPE_NVARCHAR = 0xE7;
  public static final int TYPE_NCHAR = 0xEF;

  /** The maximum length that marks a (max) type sent as partially length-prefixed (PLP) data. */
  public static final int MAX_LENGTH = 0xFFFF;

  /** The first TDS version with 8-byte row counts and 4-byte user types (TDS 7.2). */
  public static final long TDS_72 = 0x72090002L;

  private static final char[] HEX = "0123456789ABCDEF".toCharArray();

  private static ColumnSettings defaultCollation = new ColumnSettings();

  static boolean isTds72(long version) {
    return (version & 0xFFFFFFFFL) >= 0x72000000L;
  }

  /** The 8-byte packet header: type, status, length (big-endian, header included), SPID, packet id, window. */
  public static byte[] header(int type, int status, int length, int spid, int packetId) {
    return new byte[] { (byte) type, (byte) status, (byte) (length >>> 8), (byte) length, (byte) (spid >>> 8), (byte) spid,
        (byte) packetId, 0 };
  }

  public static String toHexString(byte[] data) {
    if (data == null)
      return null;
    char[] out = new char[data.length * 2];
    for (int i = 0; i < data.length; i++) {
      out[2 * i] = HEX[(data[i] >> 4) & 0xF];
      out[2 * i + 1] = HEX[data[i] & 0xF];
    }
    return new String(out);
  }

  // ------------------------------------------------------------------ login tokens

  /** LOGINACK: interface, TDS version (network order), program name and version. */
  public static void writeLoginAck(ResponseBuffer rb, BinaryRecord ack) {
    ResponseBuffer body = new ResponseBuffer();
    body.writeByte(ack.code);
    body.writeIntBigEndian((int) ack.timestamp);
    body.writeByteLengthString(ack.label);
    body.write(ack.payload);
    rb.writeByte(TOKEN_LOGINACK);
    rb.writeShort(body.size());
    rb.write(body.toByteArray());
  }

  /**
   * ENVCHANGE: the type and the new and old values; strings are written as B_VARCHAR, byte arrays
   * (the collation) as B_VARBYTE.
   */
  public static void writeEnvChange(ResponseBuffer rb, FieldSlot change) {
    ResponseBuffer body = new ResponseBuffer();
    body.writeByte(change.startIndex);
    writeEnvValue(body, change.leftValue);
    writeEnvValue(body, change.rightValue);
    rb.writeByte(TOKEN_ENVCHANGE);
    rb.writeShort(body.size());
    rb.write(body.toByteArray());
  }

  private static void writeEnvValue(ResponseBuffer body, Object value) {
    if (value instanceof byte[]) {
      byte[] data = (byte[]) value;
      body.writeByte(data.length);
      body.write(data);
    } else {
      body.writeByteLengthString(value == null ? "" : value.toString());
    }
  }

  /** INFO (error false) or ERROR (error true) with its number, state, class, text, server, procedure and line. */
  public static void writeMessage(ResponseBuffer rb, long version, boolean error, int number, int state, int severity,
      String text, String server, String procedure, int line) {
    ResponseBuffer body = new ResponseBuffer();
    body.writeInt(number);
    body.writeByte(state);
    body.writeByte(severity);
    body.writeShortLengthString(text);
    body.writeByteLengthString(server);
    body.writeByteLengthString(procedure);
    if (isTds72(version))
      body.writeInt(line);
    else
      body.writeShort(line);
    rb.writeByte(error ? TOKEN_ERROR : TOKEN_INFO);
    rb.writeShort(body.size());
    rb.write(body.toByteArray());
  }

  // ------------------------------------------------------------------ done tokens

  /** A DONE, DONEPROC or DONEINPROC token from its status, current command and row count. */
  public static void writeDone(ResponseBuffer rb, long version, int tokenType, CacheFlags done) {
    rb.writeByte(tokenType);
    rb.writeShort(done.readOnly);
    rb.writeShort(done.hasIndex);
    if (isTds72(version))
      rb.writeLong(done.isUnique);
    else
      rb.writeInt((int) done.isUnique);
  }

  /** The DONEPROC that ends the answer to an RPC. */
  public static void writeDone(ResponseBuffer rb, long version, short status, short command, long count) {
    writeDone(rb, version, TOKEN_DONEPROC, new CacheFlags(status & 0xFFFF, command & 0xFFFF, count));
  }

  /** A DONEINPROC reporting the rows a statement inside an RPC returned or changed. */
  public static void writeCount(ResponseBuffer rb, long version, short status, short command, long count) {
    writeDone(rb, version, TOKEN_DONEINPROC, new CacheFlags(status & 0xFFFF, command & 0xFFFF, count));
  }

  /** RETURNSTATUS: the return value of a stored procedure. */
  public static void writeStatus(ResponseBuffer rb, int status) {
    rb.writeByte(TOKEN_RETURNSTATUS);
    rb.writeInt(status);
  }

  // ------------------------------------------------------------------ parameters and tables

  /** RETURNVALUE: an output parameter with its ordinal, name, status, user type, flags, type and value. */
  public static void writeParameter(ResponseBuffer rb, long version, short ordinal, String name, byte status, int userType,
      short flags, DataType type, Object value) throws DatabaseException {
    TypedRecord record = new TypedRecord();
    record.kind = ordinal;
    record.name = name;
    record.flags = status;
    record.timestamp = userType;
    record.length = flags;
    record.payload = value;
    writeReturnValue(rb, version, record, type);
  }

  public static void writeReturnValue(ResponseBuffer rb, long version, TypedRecord record, DataType type)
      throws DatabaseException {
    rb.writeByte(TOKEN_RETURNVALUE);
    rb.writeShort(record.kind);
    rb.writeByteLengthString(record.name);
    rb.writeByte(record.flags);
    if (isTds72(version))
      rb.writeInt((int) record.timestamp);
    else
      rb.writeShort((int) record.timestamp);
    rb.writeShort(record.length);
    writeTypeInfo(rb, type.typeCode, type.length, type.precision, type.scale, defaultCollation);
    writeValue(rb, version, type.typeCode, defaultCollation.getStream(), type.length, type.precision, type.scale,
        record.payload);
  }

  /** TABNAME: one table named by its parts (catalog, schema, table). */
  public static void writeTableInfo(ResponseBuffer rb, long version, String[] parts) {
    ResponseBuffer body = new ResponseBuffer();
    body.writeByte(parts.length);
    for (int i = 0; i < parts.length; i++)
      body.writeShortLengthString(parts[i]);
    rb.writeByte(TOKEN_TABNAME);
    rb.writeShort(body.size());
    rb.write(body.toByteArray());
  }

  /** One column of a COLINFO token: column number, table number and status (0x08 key, 0x10 hidden). */
  public static void writeColumnInfo(ResponseBuffer rb, byte column, byte table, byte status) {
    rb.writeByte(column);
    rb.writeByte(table);
    rb.writeByte(status);
  }

  // ------------------------------------------------------------------ columns and rows

  /** COLMETADATA for the given columns (flags: nullable, updatable, key). */
  public static void writeColumnMetadata(ResponseBuffer rb, long version, ColumnDescriptor[] columns,
      ColumnSettings collation) {
    rb.writeByte(TOKEN_COLMETADATA);
    rb.writeShort(columns.length);
    for (int i = 0; i < columns.length; i++) {
      ColumnDescriptor c = columns[i];
      if (isTds72(version))
        rb.writeInt(0);
      else
        rb.writeShort(0);
      int flags = 0;
      if (c.nullable)
        flags |= 0x0001;
      flags |= c.readOnly ? 0 : 0x0008;
      rb.writeShort(flags);
      writeTypeInfo(rb, c.type, lengthOf(c), c.precision, c.scale, collation);
      rb.writeByteLengthString(c.name != null ? c.name : c.label);
    }
  }

  /** A ROW token with a value for each column. */
  public static void writeRow(ResponseBuffer rb, long version, ColumnDescriptor[] columns, Object[] values,
      ByteStream stream) throws DatabaseException {
    rb.writeByte(TOKEN_ROW);
    for (int i = 0; i < columns.length; i++) {
      ColumnDescriptor c = columns[i];
      writeValue(rb, version, c.type, stream, lengthOf(c), (short) c.precision, (short) c.scale, values[i]);
    }
  }

  /**
   * The length in bytes a column's TYPE_INFO gives: its length when set, else worked out from its
   * size (characters for text, bytes for numbers).
   */
  public static int lengthOf(ColumnDescriptor c) {
    if (c.length > 0)
      return c.length;
    int type = c.type & 0xFF;
    switch (type) {
    case TYPE_NVARCHAR:
    case TYPE_NCHAR:
      return c.size > 0 && c.size <= 4000 ? c.size * 2 : MAX_LENGTH;
    case TYPE_BIGVARCHAR:
    case TYPE_BIGCHAR:
    case TYPE_BIGVARBINARY:
    case TYPE_BIGBINARY:
      return c.size > 0 && c.size <= 8000 ? c.size : MAX_LENGTH;
    case TYPE_DECIMALN:
    case TYPE_NUMERICN:
      return 1 + decimalBytes(c.precision);
    case TYPE_GUID:
      return 16;
    case TYPE_DATETIMN:
    case TYPE_FLTN:
    case TYPE_MONEYN:
    case TYPE_INTN:
      return c.size == 1 || c.size == 2 || c.size == 4 || c.size == 8 ? c.size : 8;
    case TYPE_BITN:
      return 1;
    default:
      return c.size;
    }
  }

  /** The TYPE_INFO of a column or parameter. */
  public static void writeTypeInfo(ResponseBuffer rb, int typeCode, int length, int precision, int scale,
      ColumnSettings collation) {
    int type = typeCode & 0xFF;
    rb.writeByte(type);
    switch (type) {
    case TYPE_GUID:
    case TYPE_INTN:
    case TYPE_BITN:
    case TYPE_FLTN:
    case TYPE_MONEYN:
    case TYPE_DATETIMN:
      rb.writeByte(length);
      break;
    case TYPE_DECIMALN:
    case TYPE_NUMERICN:
      rb.writeByte(length);
      rb.writeByte(precision);
      rb.writeByte(scale);
      break;
    case TYPE_TIMEN:
    case TYPE_DATETIME2N:
    case TYPE_DATETIMEOFFSETN:
      rb.writeByte(scale);
      break;
    case TYPE_BIGVARBINARY:
    case TYPE_BIGBINARY:
      rb.writeShort(length);
      break;
    case TYPE_BIGVARCHAR:
    case TYPE_BIGCHAR:
    case TYPE_NVARCHAR:
    case TYPE_NCHAR:
      rb.writeShort(length);
      rb.write(collation.toBytes());
      break;
    default:
      // fixed-length types and DATEN carry no length
      break;
    }
  }

  /** The number of bytes a decimal of the given precision takes (sign not included). */
  static int decimalBytes(int precision) {
    if (precision <= 9)
      return 4;
    if (precision <= 19)
      return 8;
    if (precision <= 28)
      return 12;
    return 16;
  }

  /** The bytes of the time part of TIMEN/DATETIME2N for a scale. */
  static int timeBytes(int scale) {
    return scale <= 2 ? 3 : scale <= 4 ? 4 : 5;
  }

  /** A value in the format of its type (TYPE_VARBYTE), null included. */
  public static void writeValue(ResponseBuffer rb, long version, byte typeCode, ByteStream stream, int length,
      short precision, short scale, Object value) throws DatabaseException {
    int type = typeCode & 0xFF;
    if (value == null) {
      writeNull(rb, type, length);
      return;
    }
    switch (type) {
    case TYPE_INTN:
      rb.writeByte(length);
      writeFixed(rb, length, BinaryValueCodec.toInt64(value));
      break;
    case TYPE_INT1:
      writeFixed(rb, 1, BinaryValueCodec.toInt64(value));
      break;
    case TYPE_INT2:
      writeFixed(rb, 2, BinaryValueCodec.toInt64(value));
      break;
    case TYPE_INT4:
      writeFixed(rb, 4, BinaryValueCodec.toInt64(value));
      break;
    case TYPE_INT8:
      writeFixed(rb, 8, BinaryValueCodec.toInt64(value));
      break;
    case TYPE_BITN:
      rb.writeByte(1);
      rb.writeByte(BinaryValueCodec.toBoolean(value) ? 1 : 0);
      break;
    case TYPE_BIT:
      rb.writeByte(BinaryValueCodec.toBoolean(value) ? 1 : 0);
      break;
    case TYPE_FLTN:
      rb.writeByte(length);
      writeFloat(rb, length, BinaryValueCodec.toDouble(value));
      break;
    case TYPE_FLT4:
      writeFloat(rb, 4, BinaryValueCodec.toDouble(value));
      break;
    case TYPE_FLT8:
      writeFloat(rb, 8, BinaryValueCodec.toDouble(value));
      break;
    case TYPE_DECIMALN:
    case TYPE_NUMERICN:
      writeDecimal(rb, precision, scale, value);
      break;
    case TYPE_MONEYN:
      rb.writeByte(length);
      writeMoney(rb, length, value);
      break;
    case TYPE_DATETIMN:
      rb.writeByte(length);
      rb.write(length == 4 ? BinaryValueCodec.encodeDateTime4(BinaryValueCodec.toDateTime(value))
          : BinaryValueCodec.encodeDateTime8(BinaryValueCodec.toDateTime(value)));
      break;
    case TYPE_DATETIME:
      rb.write(BinaryValueCodec.encodeDateTime8(BinaryValueCodec.toDateTime(value)));
      break;
    case TYPE_DATEN:
      rb.writeByte(3);
      rb.write(BinaryValueCodec.encodeDate3(BinaryValueCodec.toDateTime(value)));
      break;
    case TYPE_TIMEN: {
      byte[] time = BinaryValueCodec.encodeScaledTime(BinaryValueCodec.toDateTime(value), scale);
      rb.writeByte(time.length);
      rb.write(time);
      break;
    }
    case TYPE_DATETIME2N: {
      Date date = BinaryValueCodec.toDateTime(value);
      byte[] time = BinaryValueCodec.encodeScaledTime(date, scale);
      rb.writeByte(time.length + 3);
      rb.write(time);
      rb.write(BinaryValueCodec.encodeDate3(date));
      break;
    }
    case TYPE_GUID:
      rb.writeByte(16);
      rb.write(BinaryValueCodec.toGuid(value));
      break;
    case TYPE_NVARCHAR:
    case TYPE_NCHAR:
      writeBytes(rb, length, BinaryValueCodec.toStringValue(value).getBytes(Encodings.DEFAULT));
      break;
    case TYPE_BIGVARCHAR:
    case TYPE_BIGCHAR:
      writeBytes(rb, length, (stream == null ? defaultCollation.getStream() : stream)
          .encode(BinaryValueCodec.toStringValue(value)));
      break;
    case TYPE_BIGVARBINARY:
    case TYPE_BIGBINARY:
      writeBytes(rb, length, BinaryValueCodec.toBinary(value));
      break;
    default:
      throw new DatabaseException(20, ErrorMessages.dataTypeIdNotSupported(type));
    }
  }

  private static void writeNull(ResponseBuffer rb, int type, int length) {
    switch (type) {
    case TYPE_BIGVARBINARY:
    case TYPE_BIGBINARY:
    case TYPE_BIGVARCHAR:
    case TYPE_BIGCHAR:
    case TYPE_NVARCHAR:
    case TYPE_NCHAR:
      if (length == MAX_LENGTH)
        rb.writeLong(-1L);
      else
        rb.writeShort(0xFFFF);
      break;
    default:
      rb.writeByte(0);
      break;
    }
  }

  private static void writeFixed(ResponseBuffer rb, int length, long value) {
    for (int i = 0; i < length; i++)
      rb.writeByte((int) (value >>> (8 * i)));
  }

  private static void writeFloat(ResponseBuffer rb, int length, double value) {
    if (length == 4)
      rb.writeInt(Float.floatToIntBits((float) value));
    else
      rb.writeLong(Double.doubleToLongBits(value));
  }

  private static void writeMoney(ResponseBuffer rb, int length, Object value) throws DatabaseException {
    long units = toBigDecimal(value).movePointRight(4).setScale(0, BigDecimal.ROUND_HALF_UP).longValue();
    if (length == 4) {
      rb.writeInt((int) units);
    } else {
      rb.writeInt((int) (units >>> 32));
      rb.writeInt((int) units);
    }
  }

  private static void writeDecimal(ResponseBuffer rb, int precision, int scale, Object value) throws DatabaseException {
    BigDecimal d = toBigDecimal(value).setScale(scale, BigDecimal.ROUND_HALF_UP);
    BigInteger unscaled = d.unscaledValue();
    int size = decimalBytes(precision);
    byte[] big = unscaled.abs().toByteArray();
    if (big.length > size + 1 || (big.length == size + 1 && big[0] != 0))
      throw new DatabaseException(20, MessageFormatter.conversionError(value, "decimal(" + precision + "," + scale + ")"));
    rb.writeByte(size + 1);
    rb.writeByte(unscaled.signum() < 0 ? 0 : 1);
    for (int i = 0; i < size; i++) {
      int index = big.length - 1 - i;
      rb.writeByte(index >= 0 ? big[index] : 0);
    }
  }

  private static BigDecimal toBigDecimal(Object value) throws DatabaseException {
    if (value instanceof BigDecimal)
      return (BigDecimal) value;
    if (value instanceof BigInteger)
      return new BigDecimal((BigInteger) value);
    if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte)
      return BigDecimal.valueOf(((Number) value).longValue());
    if (value instanceof Number)
      return BigDecimal.valueOf(((Number) value).doubleValue());
    try {
      return new BigDecimal(value.toString().trim());
    } catch (NumberFormatException e) {
      throw new DatabaseException(20, MessageFormatter.conversionError(value, "decimal"));
    }
  }

  /** Character or binary data: USHORT length-prefixed, or PLP chunks for a (max) column. */
  private static void writeBytes(ResponseBuffer rb, int length, byte[] data) {
    if (length == MAX_LENGTH) {
      rb.writeLong(data.length);
      if (data.length > 0) {
        rb.writeInt(data.length);
        rb.write(data);
      }
      rb.writeInt(0);
    } else {
      rb.writeShort(data.length);
      rb.write(data);
    }
  }
}
