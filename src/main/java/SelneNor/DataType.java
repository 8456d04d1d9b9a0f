package SelneNor;

import java.util.Hashtable;

/**
 * The type of a column or parameter as the TDS (SQL Server wire) protocol describes it: the type code,
 * the length in bytes, precision and scale, and the SQL Server type name.
 */
public class DataType {

	/** TDS type codes. */
	private static final byte INTN = 0x26;
	private static final byte BITN = 0x68;
	private static final byte FLTN = 0x6D;
	private static final byte DECIMALN = 0x6A;
	private static final byte NUMERICN = 0x6C;
	private static final byte MONEYN = 0x6E;
	private static final byte DATETIMEN = 0x6F;
	private static final byte DATEN = 0x28;
	private static final byte TIMEN = 0x29;
	private static final byte DATETIME2N = 0x2A;
	private static final byte GUID = 0x24;
	private static final byte BIGVARCHAR = (byte) 0xA7;
	private static final byte BIGCHAR = (byte) 0xAF;
	private static final byte NVARCHAR = (byte) 0xE7;
	private static final byte NCHAR = (byte) 0xEF;
	private static final byte BIGVARBINARY = (byte) 0xA5;
	private static final byte BIGBINARY = (byte) 0xAD;

	/** The ROWSTAT column of cursor fetches: a 4-byte integer. */
	public static final DataType ROW_STATUS_TYPE = forLength((short) 4);

	private static final Hashtable<String, DataType> NAMED = new Hashtable<String, DataType>();
	static {
		named("bit", BITN, 1, 1, 0);
		named("tinyint", INTN, 1, 3, 0);
		named("smallint", INTN, 2, 5, 0);
		named("int", INTN, 4, 10, 0);
		named("bigint", INTN, 8, 19, 0);
		named("real", FLTN, 4, 24, 0);
		named("float", FLTN, 8, 53, 0);
		named("decimal", DECIMALN, 17, 38, 0);
		named("numeric", NUMERICN, 17, 38, 0);
		named("money", MONEYN, 8, 19, 4);
		named("smallmoney", MONEYN, 4, 10, 4);
		named("datetime", DATETIMEN, 8, 23, 3);
		named("smalldatetime", DATETIMEN, 4, 16, 0);
		named("date", DATEN, 3, 10, 0);
		named("time", TIMEN, 5, 16, 7);
		named("datetime2", DATETIME2N, 8, 27, 7);
		named("uniqueidentifier", GUID, 16, 0, 0);
		named("varchar", BIGVARCHAR, 1, 0, 0);
		named("char", BIGCHAR, 1, 0, 0);
		named("nvarchar", NVARCHAR, 2, 0, 0);
		named("nchar", NCHAR, 2, 0, 0);
		named("sysname", NVARCHAR, 2, 0, 0);
		named("varbinary", BIGVARBINARY, 1, 0, 0);
		named("binary", BIGBINARY, 1, 0, 0);
	}

	public final String name;
	public final byte typeCode;
	public final int length;
	public final byte precision;
	public final byte scale;

	public DataType(String name, byte typeCode, int length, byte precision, byte scale) {
		this.name = name;
		this.typeCode = typeCode;
		this.length = length;
		this.precision = precision;
		this.scale = scale;
	}

	private static void named(String name, byte code, int length, int precision, int scale) {
		NAMED.put(name, new DataType(name, code, length, (byte) precision, (byte) scale));
	}

	/**
	 * The type of the given SQL Server name; for the character and binary types the size is the
	 * number of characters or bytes (nvarchar(128) is 256 bytes long), for the others it is ignored.
	 */
	public static DataType create(short size, String typeName) {
		String key = typeName == null ? "" : typeName.trim().toLowerCase();
		DataType t = NAMED.get(key);
		if (t == null)
			throw new IllegalArgumentException("Unknown data type: " + typeName);
		if (t.precision != 0 || t.typeCode == GUID)
			return t;
		return new DataType(t.name, t.typeCode, size * t.length, (byte) 0, (byte) 0);
	}

	/** The integer type of the given length in bytes (1, 2, 4 or 8). */
	public static DataType forLength(short length) {
		switch (length) {
		case 1: return new DataType("tinyint", INTN, 1, (byte) 3, (byte) 0);
		case 2: return new DataType("smallint", INTN, 2, (byte) 5, (byte) 0);
		case 8: return new DataType("bigint", INTN, 8, (byte) 19, (byte) 0);
		case 4: return new DataType("int", INTN, 4, (byte) 10, (byte) 0);
		default: throw new IllegalArgumentException("No integer type is " + length + " bytes long.");
		}
	}
}
