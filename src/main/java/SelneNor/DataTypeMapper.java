package SelneNor;

import java.sql.Types;

/**
 * Maps the JDBC type of a result column to the TDS type it is sent as: the type code, its length
 * in bytes (0xFFFF for a (max) type sent in PLP chunks), its precision and scale. Before TDS 7.3
 * the date and time types do not exist and are sent as datetime.
 */
public class DataTypeMapper {
  /** The longest nvarchar that is not sent as nvarchar(max), in characters. */
  public static final int MAX_NVARCHAR = 4000;
  public static final int MAX_VARBINARY = 8000;
  public static final long TDS_73 = 0x730A0003L;

  /**
   * The TDS description of a column of the given JDBC type and size. The offset is the number
   * of bytes of the length in front of each value (0 fixed, 1, 2, or 8 for PLP).
   */
  public static ColumnDescriptor map(int jdbcType, long tdsVersion, int width, byte scale, byte precision,
      boolean isRequired) {
    ColumnDescriptor c = new ColumnDescriptor();
    boolean dates = (tdsVersion & 0xFFFFFFFFL) >= TDS_73;
    c.nullable = !isRequired;
    c.width = width;
    switch (jdbcType) {
    case Types.BIT:
    case Types.BOOLEAN:
      set(c, PacketWriter.TYPE_BITN, 1, 1, 0, 1);
      break;
    case Types.TINYINT:
      set(c, PacketWriter.TYPE_INTN, 1, 3, 0, 1);
      break;
    case Types.SMALLINT:
      set(c, PacketWriter.TYPE_INTN, 2, 5, 0, 1);
      break;
    case Types.INTEGER:
      set(c, PacketWriter.TYPE_INTN, 4, 10, 0, 1);
      break;
    case Types.BIGINT:
      set(c, PacketWriter.TYPE_INTN, 8, 19, 0, 1);
      break;
    case Types.REAL:
      set(c, PacketWriter.TYPE_FLTN, 4, 7, 0, 1);
      break;
    case Types.FLOAT:
    case Types.DOUBLE:
      set(c, PacketWriter.TYPE_FLTN, 8, 15, 0, 1);
      break;
    case Types.DECIMAL:
    case Types.NUMERIC: {
      // an unknown precision keeps ten decimals rather than rounding the values to integers
      int p = precision <= 0 || precision > 38 ? 38 : precision;
      int s = scale > 0 ? Math.min(scale, p) : precision <= 0 ? 10 : 0;
      set(c, PacketWriter.TYPE_DECIMALN, 1 + PacketWriter.decimalBytes(p), p, s, 1);
      break;
    }
    case Types.DATE:
      if (dates)
        set(c, PacketWriter.TYPE_DATEN, 3, 10, 0, 1);
      else
        set(c, PacketWriter.TYPE_DATETIMN, 8, 23, 3, 1);
      break;
    case Types.TIME:
      if (dates)
        set(c, PacketWriter.TYPE_TIMEN, 5, 16, 7, 1);
      else
        set(c, PacketWriter.TYPE_DATETIMN, 8, 23, 3, 1);
      break;
    case Types.TIMESTAMP:
      if (dates)
        set(c, PacketWriter.TYPE_DATETIME2N, 8, 27, 7, 1);
      else
        set(c, PacketWriter.TYPE_DATETIMN, 8, 23, 3, 1);
      break;
    case Types.BINARY:
    case Types.VARBINARY:
    case Types.LONGVARBINARY:
    case Types.BLOB:
      if (width > 0 && width <= MAX_VARBINARY)
        set(c, PacketWriter.TYPE_BIGVARBINARY, width, 0, 0, 2);
      else
        set(c, PacketWriter.TYPE_BIGVARBINARY, PacketWriter.MAX_LENGTH, 0, 0, 8);
      break;
    default:
      if (width > 0 && width <= MAX_NVARCHAR)
        set(c, PacketWriter.TYPE_NVARCHAR, width * 2, 0, 0, 2);
      else
        set(c, PacketWriter.TYPE_NVARCHAR, PacketWriter.MAX_LENGTH, 0, 0, 8);
      break;
    }
    c.size = c.precision > 0 ? c.precision : width;
    return c;
  }

  private static void set(ColumnDescriptor c, int type, int length, int precision, int scale, int offset) {
    c.type = (byte) type;
    c.length = length;
    c.precision = precision;
    c.scale = scale;
    c.offset = offset;
  }
}
