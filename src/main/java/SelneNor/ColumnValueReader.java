/*
 * Decodes column values from a binary stream, with one static reader per column type. Three
 * methods take a BinaryReader and an absolute offset, read at that spot and put the stream
 * position back. The rest take a ValueReader and consume bytes from its current position, so
 * callers must invoke them in the order the values appear. Nullable types begin with a length byte
 * or length word: zero or an all-ones value means null, and the length otherwise picks the
 * decoding. Most readers catch any failure and rethrow a plain Exception carrying only the message
 * from StringUtils2.getMessage.
 */
package SelneNor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ColumnValueReader {

	/**
	 * When length is zero or negative, returns null and leaves the stream alone. The
	 * mark/seek/reset around the read keeps the caller's position, and because reset runs in
	 * finally, a failed read also restores it.
	 */
	public static byte[] readBytes(BinaryReader input, int offset, int length)
			throws IOException {
		byte[] bits = null;
		if (length > 0) {
			input.mark();
			try {
				input.seek(offset);
				bits = input.readBytes(length);
			} finally {
				input.reset();
			}
		}
		return bits;
	}

	/**
	 * Reads lengthInBytes * 2 bytes and decodes them as UTF-16, so the count is in two-byte units:
	 * 5 reads 10 bytes and yields up to 5 characters. It uses the same mark/seek/reset pattern as
	 * readBytes and returns null when the count is not positive.
	 */
	public static String readAsciiString(BinaryReader input, int startIndex,
			int lengthInBytes) throws IOException {
		String value = null;
		if (lengthInBytes > 0) {
			input.mark();
			try {
				input.seek(startIndex);
				value = input.readUtf16(lengthInBytes * 2);
			} finally {
				input.reset();
			}
		}
		return value;
	}

	/**
	 * Returns lengthInBytes * 2 raw bytes as hex text from PacketWriter.toHexString rather than
	 * decoding them, so 4 reads 8 bytes. The position is restored as in readBytes.
	 */
	public static String readEncodedString(BinaryReader input,
			int startIndex, int lengthInBytes) throws IOException {
		String value = null;
		if (lengthInBytes > 0) {
			input.mark();
			try {
				input.seek(startIndex);
				value = PacketWriter
						.toHexString(input.readBytes(lengthInBytes * 2));
			} finally {
				input.reset();
			}
		}
		return value;
	}
	public static Object readNull(ValueReader input) throws Exception {
		throw new Exception(MessageFormatter.get("NULLTYPE"));
	}

	public static Object readTinyInt(ValueReader input) throws Exception {
		try {
			// The cast narrows the value to a signed byte, so a wire value of 0xFF comes back as
			// -1.
			return (Byte) (byte) input.readByte();
		} catch (Exception ex) {
			throw new Exception(StringUtils2.getMessage(ex));
		}
	}

	public static Object readBit(ValueReader input) throws Exception {
		try {
			// Only the lowest bit counts: 0x03 gives true and 0x02 gives false.
			return ((1 & (0x0ff & input.readByte())) > 0);
		} catch (Exception ex) {
			throw new Exception(StringUtils2.getMessage(ex));
		}
	}

	public static Object readSmallInt(ValueReader input) throws Exception {
		try {
			// The unsigned 16-bit read is narrowed to short, so 65535 becomes -1.
			return (Short) (short) input.readUShort();
		} catch (Exception ex) {
			throw new Exception(StringUtils2.getMessage(ex));
		}
	}

	public static Object readInt(ValueReader input) throws Exception {
		try {
			return Integer.valueOf(input.readInt());
		} catch (Exception ex) {
			throw new Exception(StringUtils2.getMessage(ex));
		}
	}

	public static Object readSmallDateTime(ValueReader input) throws Exception {
		try {
			// This is a fixed four-byte value with no length prefix; readCompactDateTime
			// interprets the bytes.
			return BinaryValueCodec.readCompactDateTime(input
					.readBytes(4));
		} catch (Exception ex) {
			throw new Exception(StringUtils2.getMessage(ex));
		}
	}

	public static Object readReal(ValueReader input) throws Exception {
		try {
			return Float.valueOf(input.readFloatValue());
		} catch (Exception ex) {
			throw new Exception(StringUtils2.getMessage(ex));
		}
	}

	public static Object readMoney(ValueReader input) throws Exception {
		try {
			throw new DatabaseException(20,
					MessageFormatter.get("MONEYTYPE"));
		} catch (Exception ex) {
			throw new Exception(StringUtils2.getMessage(ex));
		}
	}

	public static Object readDateTime(ValueReader input) throws Exception {
		try {
			// This is a fixed eight-byte value with no length prefix.
			return BinaryValueCodec.readDateTime8(input.readBytes(8));
		} catch (Exception ex) {
			throw new Exception(StringUtils2.getMessage(ex));
		}
	}

	public static Object readFloat(ValueReader input) throws Exception {
		try {
			return Double.valueOf(input.readDoubleValue());
		} catch (Exception ex) {
			throw new Exception(StringUtils2.getMessage(ex));
		}
	}

	public static Object readMoney4(ValueReader input) throws Exception {
		try {
			throw new DatabaseException(20,
					MessageFormatter.get("MONEY4"));
		} catch (Exception ex) {
			throw new Exception(StringUtils2.getMessage(ex));
		}
	}

	public static Object readBigInt(ValueReader input) throws Exception {
		try {
			return (Long) input.readLongValue();
		} catch (Exception ex) {
			throw new Exception(StringUtils2.getMessage(ex));
		}
	}

	public static Object readGuid(ValueReader input) throws Exception {
		try {
			// A length byte of 0 means null and 16 means a 16-byte GUID follows. Any other length
			// raises a DatabaseException naming the length, which the catch turns into a plain
			// Exception.
			int typeLen = input.readByte();
			switch (typeLen) {
			case 0:
				return null;
			case 16:
				return BinaryValueCodec.readGuid(input.readBytes(typeLen));
			}
			throw new DatabaseException(20,
					MessageFormatter.format(typeLen, "GUIDTYPE"));
		} catch (Exception ex) {
			throw new Exception(StringUtils2.getMessage(ex));
		}
	}

	public static Object readIntN(ValueReader input) throws Exception {
		try {
			// The length byte picks the integer width: 0 gives null, and 1, 2, 4 and 8 select
			// byte, short, int and long reads. Any other width is rejected; for example, prefix 4
			// followed by four bytes yields an Integer.
			int typeLen = input.readByte();
			switch (typeLen) {
			case 0:
				return null;
			case 1:
				return input.readByte();
			case 2:
				return (Short) (short) input.readUShort();
			case 4:
				return (Integer) input.readInt();
			case 8:
				return (Long) input.readLongValue();
			}
			throw new DatabaseException(1,
					MessageFormatter.get("INT(" + typeLen + ")"));
		} catch (Exception ex) {
			throw new Exception(StringUtils2.getMessage(ex));
		}
	}

	public static Object readDecimal(ValueReader input) throws Exception {
		try {
			throw new DatabaseException(20,
					MessageFormatter.get("DECIMALTYPE and NUMERICTYPE"));
		} catch (Exception ex) {
			throw new Exception(StringUtils2.getMessage(ex));
		}
	}

	public static Object readBitN(ValueReader input) throws Exception {
		try {
			// 0 means null; 1 is followed by one byte whose low bit is the value.
			int typeLen = input.readByte();
			switch (typeLen) {
			case 0:
				return null;
			case 1:
				return ((1 & (0x0ff & input.readByte())) > 0);
			}
			throw new DatabaseException(1,
					MessageFormatter.get("BIT(" + typeLen + ")"));
		} catch (Exception ex) {
			throw new Exception(StringUtils2.getMessage(ex));
		}
	}

	/**
	 * precision appears only in the error text; scale sets the power of ten the stored integer is
	 * divided by.
	 */
	public static Object readDecimalN(ValueReader input, short precision,
			short scale) throws Exception {
		try {
			double u;
			int typeLen = input.readByte();
			int sign = 0;
			long val = 0L;
			// Length 5 is one sign byte plus a 4-byte integer, and length 9 is a sign byte plus an
			// 8-byte integer.
			switch (typeLen) {
			case 0:
				return null;
			case 5:
				sign = input.readByte();
				val = input.readInt();
				break;
			case 9:
				sign = input.readByte();
				val = input.readLongValue();
				break;
			default:
				throw new DatabaseException(1,
						MessageFormatter.get("DECIMALN(" + precision + ", "
								+ scale + ")" + "VARLEN: " + typeLen));
			}
			// Example: length 5, sign 1, stored value 12345 and scale 2 give 12345 / 100 = 123.45.
			// With a sign byte of 0, the result is -123.45.
			u = (double) val / Math.pow(10.0, scale);
			if (sign != 0) {
				return (Double) u;
			}
			return (Double) (-u);
		} catch (Exception ex) {
			throw new Exception(StringUtils2.getMessage(ex));
		}
	}

	public static Object readFloatN(ValueReader input) throws Exception {
		try {
			// A 4-byte body decodes as Float, 8 bytes as Double, and length 0 as null.
			int typeLen = input.readByte();
			switch (typeLen) {
			case 0:
				return null;
			case 4:
				return (Float) input.readFloatValue();
			case 8:
				return (Double) input.readDoubleValue();
			}
			throw new DatabaseException(1,
					MessageFormatter.get("FLTN() VARLEN: " + typeLen));
		} catch (Exception ex) {
			throw new Exception(StringUtils2.getMessage(ex));
		}
	}

	public static Object readMoneyN(ValueReader input) throws Exception {
		throw new DatabaseException(20,
				MessageFormatter.get("MONEYN"));
	}

	public static Object readDateTimeN(ValueReader input) throws Exception {
		try {
			// Length 4 uses the compact decoder and 8 the full one, the same decoders the
			// fixed-width readers use.
			int typeLen = input.readByte();
			switch (typeLen) {
			case 0:
				return null;
			case 4:
				return BinaryValueCodec.readCompactDateTime(input
						.readBytes(typeLen));
			case 8:
				return BinaryValueCodec.readDateTime8(input
						.readBytes(typeLen));
			}
			throw new DatabaseException(1,
					MessageFormatter.get("DATETIMN(" + typeLen + ")"));
		} catch (Exception ex) {
			throw new Exception(StringUtils2.getMessage(ex));
		}
	}

	public static Object readDate(ValueReader input) throws Exception {
		try {
			// Only a three-byte date body is accepted after the length byte.
			int typeLen = input.readByte();
			switch (typeLen) {
			case 0:
				return null;
			case 3:
				return BinaryValueCodec.readDate3(input.readBytes(typeLen));
			}
			throw new DatabaseException(1,
					MessageFormatter.get("DATENTYPE() VARLEN: " + typeLen));
		} catch (Exception ex) {
			throw new Exception(StringUtils2.getMessage(ex));
		}
	}

	public static Object readTime(ValueReader input, short scale)
			throws Exception {
		try {
			// The length byte (3, 4 or 5) and the scale both go to readScaledDateTime, which
			// interprets the bytes.
			int typeLen = input.readByte();
			switch (typeLen) {
			case 0:
				return null;
			case 3:
				return BinaryValueCodec.readScaledDateTime(
						input.readBytes(typeLen), scale);
			case 4:
				return BinaryValueCodec.readScaledDateTime(
						input.readBytes(typeLen), scale);
			case 5:
				return BinaryValueCodec.readScaledDateTime(
						input.readBytes(typeLen), scale);
			}
			throw new DatabaseException(1,
					MessageFormatter.get("TIMENTYPE(" + scale + ") VARLEN: "
							+ typeLen));
		} catch (Exception ex) {
			throw new Exception(StringUtils2.getMessage(ex));
		}
	}

	public static Object readDateTime2(ValueReader input, short scale)
			throws Exception {
		try {
			// Bodies of 6 to 8 bytes are accepted and decoded together with the scale.
			int typeLen = input.readByte();
			switch (typeLen) {
			case 0:
				return null;
			case 6:
				return BinaryValueCodec.readScaledDateTimeWithDays(
						input.readBytes(typeLen), scale);
			case 7:
				return BinaryValueCodec.readScaledDateTimeWithDays(
						input.readBytes(typeLen), scale);
			case 8:
				return BinaryValueCodec.readScaledDateTimeWithDays(
						input.readBytes(typeLen), scale);
			}
			throw new DatabaseException(1,
					MessageFormatter.get("TIMENTYPE(" + scale + ") VARLEN: "
							+ typeLen));
		} catch (Exception ex) {
			throw new Exception(StringUtils2.getMessage(ex));
		}
	}

	public static Object readDateTimeOffset(ValueReader input)
			throws Exception {
		try {
			throw new DatabaseException(1,
					MessageFormatter.get("DATETIMEOFFSETN"));
		} catch (Exception ex) {
			throw new Exception(StringUtils2.getMessage(ex));
		}
	}

	public static Object readChar(ValueReader input) throws Exception {
		try {
			throw new DatabaseException(1,
					MessageFormatter.get("CHAR"));
		} catch (Exception ex) {
			throw new Exception(StringUtils2.getMessage(ex));
		}
	}

	public static Object readVarChar(ValueReader input) throws Exception {
		try {
			throw new DatabaseException(1,
					MessageFormatter.get("VARCHAR"));
		} catch (Exception ex) {
			throw new Exception(StringUtils2.getMessage(ex));
		}
	}

	public static Object readBinary(ValueReader input) throws Exception {
		try {
			throw new DatabaseException(1,
					MessageFormatter.get("BINARY"));
		} catch (Exception ex) {
			throw new Exception(StringUtils2.getMessage(ex));
		}
	}

	public static Object readVarBinary(ValueReader input) throws Exception {
		try {
			throw new DatabaseException(1,
					MessageFormatter.get("VARBINARY"));
		} catch (Exception ex) {
			throw new Exception(StringUtils2.getMessage(ex));
		}
	}

	public static Object readLongBinary(ValueReader input, long type,
			int maxLength) throws Exception {
		try {
			// There are two framings. When type is at or above the threshold and maxLength is
			// 0xffff, the value arrives in chunks; otherwise it has a 2-byte length.
			boolean isPLP = (type >= 33556850)
					&& (maxLength == 0xffff);
			if (isPLP) {
				byte[] plpBuf = input.readBytes(8);
				// An 8-byte header made entirely of 0xFF bytes marks null.
				if ((plpBuf[0] == -1) && (plpBuf[1] == -1)
						&& (plpBuf[2] == -1) && (plpBuf[3] == -1)
						&& (plpBuf[4] == -1) && (plpBuf[5] == -1)
						&& (plpBuf[6] == -1) && (plpBuf[7] == -1))
					return null;
				ByteArrayOutputStream plpData = new ByteArrayOutputStream();
				// Each chunk is a 4-byte length followed by that many bytes, and a zero length
				// ends the value. For example, chunk lengths 3, 2, 0 produce a 5-byte array.
				int bytes = input.readInt();
				while (bytes != 0) {
					plpData.write(input.readBytes(bytes));
					bytes = input.readInt();
				}
				return plpData.toByteArray();
			}
			// In the non-chunked form, a length of 0xFFFF means null; otherwise exactly that many
			// bytes are returned.
			int bytes = input.readUShort();
			if (bytes == 0xFFFF) {
				return null;
			}
			return input.readBytes(bytes);
		} catch (Exception ex) {
			throw new Exception(StringUtils2.getMessage(ex));
		}
	}

	public static Object readEncodedVarChar(ValueReader input, ByteStream encoder)
			throws Exception {
		try {
			// A 2-byte byte count, with 0xFFFF meaning null, precedes the data. The supplied
			// ByteStream decodes the bytes, so the caller chooses the character set.
			int dataLen = input.readUShort();
			if (dataLen == 0xFFFF) {
				return null;
			}
			byte[] data = input.readBytes(dataLen);
			return encoder.decode(data, 0, data.length);

		} catch (Exception ex) {
			throw new Exception(StringUtils2.getMessage(ex));
		}
	}

	public static Object readUnicodeNVarChar(ValueReader input) throws Exception {
		try {
			// The framing matches readEncodedVarChar, but the bytes are returned undecoded.
			int cbLen = input.readUShort();
			if (cbLen == 0xFFFF) {
				return null;
			}
			byte[] data = input.readBytes(cbLen);

			return data;
		} catch (Exception ex) {
			throw new Exception(StringUtils2.getMessage(ex));
		}
	}

	public static Object readEncodedTextN(ValueReader input, ByteStream encoder)
			throws Exception {
		try {
			int dataLen = input.readUShort();
			if (dataLen == 0xFFFF) {
				return null;
			}
			byte[] data = input.readBytes(dataLen);

			return encoder.decode(data, 0, data.length);
		} catch (Exception ex) {
			throw new Exception(StringUtils2.getMessage(ex));
		}
	}

	public static Object readNChar(ValueReader input) throws Exception {
		try {
			// dataLen is a byte count passed directly to readString with Encodings.DEFAULT; 0xFFFF
			// means null.
			int dataLen = input.readUShort();
			if (dataLen == 0xFFFF) {
				return null;
			}
			return input.readString(dataLen, Encodings.DEFAULT);
		} catch (Exception ex) {
			throw new Exception(StringUtils2.getMessage(ex));
		}
	}

	public static Object readNVarChar(ValueReader input) throws Exception {
		try {
			int dataLen = input.readUShort();
			if (dataLen == 0xFFFF) {
				return null;
			}
			return input.readString(dataLen, Encodings.DEFAULT);
		} catch (Exception ex) {
			throw new Exception(StringUtils2.getMessage(ex));
		}
	}

	public static Object readXmlType(ValueReader input) throws Exception {
		try {
			throw new DatabaseException(1,
					MessageFormatter.get("XMLTYPE"));
		} catch (Exception ex) {
			throw new Exception(StringUtils2.getMessage(ex));
		}
	}

	public static Object readTextLenBytes(ValueReader input, ByteStream encoder)
			throws Exception {
		try {
			// A four-byte length of -1 (all bits set) means null; otherwise encoder decodes that
			// many bytes.
			int dataLen = input.readInt();
			if ((dataLen & 0xffffffff) == 0xffffffff) {
				return null;
			}
			byte[] data = input.readBytes(dataLen);
			return encoder.decode(data, 0, data.length);
		} catch (Exception ex) {
			throw new Exception(StringUtils2.getMessage(ex));
		}
	}

	public static Object readImage(ValueReader input) throws Exception {
		try {
			throw new DatabaseException(1,
					MessageFormatter.get("IMAGETYPE"));
		} catch (Exception ex) {
			throw new Exception(StringUtils2.getMessage(ex));
		}
	}

	public static Object readXml(ValueReader input) throws Exception {
		try {
			// This uses the same -1 null marker as readTextLenBytes, but decodes with
			// Encodings.DEFAULT.
			int dataLen = input.readInt();
			if ((dataLen & 0xffffffff) == 0xffffffff) {
				return null;
			}
			return input.readString(dataLen, Encodings.DEFAULT);
		} catch (Exception ex) {
			throw new Exception(StringUtils2.getMessage(ex));
		}
	}

	public static Object readUdt(ValueReader input) throws Exception {
		try {
			throw new DatabaseException(1,
					MessageFormatter.get("UDTTYPE"));
		} catch (Exception ex) {
			throw new Exception(StringUtils2.getMessage(ex));
		}
	}

	public static Object readSsVariant(ValueReader input) throws Exception {
		try {
			throw new DatabaseException(1,
					MessageFormatter.get("SSVARIANTTYPE"));
		} catch (Exception ex) {
			throw new Exception(StringUtils2.getMessage(ex));
		}
	}

	public static int readUShortLength(ValueReader input) throws IOException {
		return input.readUShort();
	}

	public static int readIntLength(ValueReader input) throws IOException {
		return input.readInt();
	}

	public static long readUIntLength(ValueReader input) throws IOException {
		return 0xffffffff & (long) input.readInt();
	}

	public static long readLongLength(ValueReader input) throws IOException {
		return input.readLongValue();
	}

	public static long readBigLength(ValueReader input) throws IOException {
		return input.readLongValue();
	}

	public static long readUIntLengthLong(ValueReader input)
			throws IOException {
		return 0xffffffff & (long) input.readInt();
	}

	public static byte readUnsignedByte(ValueReader input) throws IOException {
        return (byte) (0xff & input.readByte());
    }

	public static int readByteLength(ValueReader input) throws IOException {
        return input.readByte();
    }

	public static String readUnicodeStringByteLen(ValueReader input) throws Exception {
        // The length byte counts characters of two bytes each, so a prefix of 3 reads 6 bytes.
        int cchLen = readByteLength(input);
        return input.readString(cchLen * 2, Encodings.DEFAULT);
    }

	public static String readUnicodeStringShortLen(ValueReader input) throws Exception {
        // Same as readUnicodeStringByteLen, but the character count comes from a 2-byte length.
        int cchLen = readUShortLength(input);
        return input.readString(cchLen * 2, Encodings.DEFAULT);
    }

	public static byte[] readByteArrayByteLen(ValueReader input) throws Exception {
        // Here the length prefix counts bytes, not characters.
        int cbLen = readByteLength(input);
        return input.readBytes(cbLen);
    }

	public static byte[] readByteArrayShortLen(ValueReader input) throws Exception {
        int cbLen = readUShortLength(input);
        return input.readBytes(cbLen);
    }
}
