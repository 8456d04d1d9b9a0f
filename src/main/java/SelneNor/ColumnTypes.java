/*
 * Maps column types between java.sql.Types codes, SQL declarations, type names and a set of wire
 * type codes, and converts column values between text and a binary packet layout. Outbound text
 * goes through parseValue, which picks a typed parser by column code, and writeValue then writes
 * that object through PacketWriter2; readValue does the reverse from a PacketReader. The parse
 * helpers never throw: each catches every exception and falls back to a caller-supplied default,
 * with EPOCH as the fallback for dates.
 */
package SelneNor;

import java.nio.charset.Charset;

/**
 * Codes 0 to 16 and 246 to 255 form two separate ranges; writeValue, readValue, parseValue and
 * formatValue all switch on these constants, so a value is handled according to the constant its
 * code equals.
 */
class ColumnTypes
{
    public static final int TYPE_DECIMAL = 0;
    public static final int TYPE_TINY = 1;
    public static final int TYPE_SHORT = 2;
    public static final int TYPE_LONG = 3;
    public static final int TYPE_FLOAT = 4;
    public static final int TYPE_DOUBLE = 5;
    public static final int TYPE_NULL = 6;
    public static final int TYPE_TIMESTAMP = 7;
    public static final int TYPE_LONGLONG = 8;
    public static final int TYPE_INT24 = 9;
    public static final int TYPE_DATE = 10;
    public static final int TYPE_TIME = 11;
    public static final int TYPE_DATETIME = 12;
    public static final int TYPE_YEAR = 13;
    public static final int TYPE_NEWDATE = 14;
    public static final int TYPE_VARCHAR = 15;
    public static final int TYPE_BIT = 16;

    public static final int TYPE_NEWDECIMAL = 246;
    public static final int TYPE_ENUM = 247;
    public static final int TYPE_SET = 248;
    public static final int TYPE_TINY_BLOB = 249;
    public static final int TYPE_MEDIUM_BLOB = 250;
    public static final int TYPE_LONG_BLOB = 251;
    public static final int TYPE_BLOB = 252;
    public static final int TYPE_VAR_STRING = 253;
    public static final int TYPE_STRING = 254;
    public static final int TYPE_GEOMETRY = 255;

    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /**
     * Midnight on 1970-01-01, used by formatValue and parseValue as the fallback when date text
     * cannot be parsed.
     */
    public static final DateFormatter2 EPOCH = new DateFormatter2(1970, 1, 1, 0, 0, 0);

    /**
     * Builds a column declaration from a java.sql.Types code: SMALLINT shares int(11) with
     * INTEGER, and any code not listed, such as CHAR or FLOAT, yields TEXT.
     */
    public static String sqlTypeName(int jdbcType, int columnSize, Boolean large)
    {
        String sqlType = "TEXT";
        if (jdbcType == java.sql.Types.VARCHAR)
        {
            // A VARCHAR becomes TEXT only when large is true and the size exceeds 512; size 600
            // with large=true gives TEXT, while size 600 with large=false gives varchar(600).
            if (large && columnSize > 512)
                sqlType = "TEXT";
            else
                sqlType = String.format("varchar(%d)", columnSize);
        } else if (jdbcType == java.sql.Types.DOUBLE)
            sqlType = "double(10, 5)";
        else if (jdbcType == java.sql.Types.DECIMAL)
            sqlType = "decimal(10,5)";
        else if (jdbcType == java.sql.Types.INTEGER
                || jdbcType == java.sql.Types.SMALLINT)
            sqlType = "int(11)";
        else if (jdbcType == java.sql.Types.BIGINT)
            sqlType = "bigint";
        else if (jdbcType == java.sql.Types.DATE)
            sqlType = "date";
        else if (jdbcType == java.sql.Types.TIMESTAMP)
            sqlType = "datetime";
        else if (jdbcType == java.sql.Types.BOOLEAN)
            sqlType = "TINYINT(1)";
        return sqlType;
    }

    /**
     * Returns the bare type name and writes two size values into typeInfo[0] and typeInfo[1],
     * using -1 where none applies, so the array needs at least two slots. BIGINT is grouped with
     * INTEGER and SMALLINT here, and codes not listed return TEXT without touching the array.
     */
    public static String sqlTypeInfo(int jdbcType, int[] typeInfo)
    {
        String result = "TEXT";
        if (jdbcType == java.sql.Types.VARCHAR)
        {
            typeInfo[0] = -1;
            typeInfo[1] = -1;
            result = "varchar";
        } else if (jdbcType == java.sql.Types.DOUBLE)
        {
            typeInfo[0] = 10;
            typeInfo[1] = 5;
            result = "double";
        } else if (jdbcType == java.sql.Types.DECIMAL)
        {
            typeInfo[0] = 10;
            typeInfo[1] = 5;
            result = "decimal";
        } else if (jdbcType == java.sql.Types.INTEGER || jdbcType == java.sql.Types.SMALLINT
                || jdbcType == java.sql.Types.BIGINT)
        {
            typeInfo[0] = 10;
            typeInfo[1] = 0;
            result = "int";
        } else if (jdbcType == java.sql.Types.DATE)
        {
            typeInfo[0] = -1;
            typeInfo[1] = -1;
            result = "date";
        } else if (jdbcType == java.sql.Types.TIMESTAMP)
        {
            typeInfo[0] = -1;
            typeInfo[1] = -1;
            result = "datetime";
        } else if (jdbcType == java.sql.Types.BOOLEAN)
        {
            typeInfo[0] = 1;
            typeInfo[1] = -1;
            result = "TINYINT";
        }
        return result;
    }

    /**
     * The name is upper-cased and a leading "SYSTEM." (7 characters) is removed, so "System.Int32"
     * becomes "INT32" and maps to TYPE_LONG.
     */
    public static int typeCodeOf(String typeCode)
    {
        typeCode = typeCode.toUpperCase();
        if (typeCode.startsWith("SYSTEM."))
            typeCode = typeCode.substring(7);

        if (typeCode.equals("STRING"))
            return TYPE_VAR_STRING;
        else if (typeCode.equals("DOUBLE"))
            return TYPE_DOUBLE;
        else if (typeCode.equals("INT") || typeCode.equals("INT32") || typeCode.equals("INTEGER"))
            return TYPE_LONG;
        else if (typeCode.equals("LONG"))
            return TYPE_LONGLONG;
        else if (typeCode.equals("DATE"))
            return TYPE_DATE;
        else if (typeCode.equals("DATETIME"))
            return TYPE_DATETIME;
        else if (typeCode.equals("BOOLEAN"))
            return TYPE_TINY;

        // Names not recognised fall back to the string code, the same result as "STRING".
        return TYPE_VAR_STRING;
    }

    /**
     * Converts the text to the column's typed object with parseValue and then writes it in binary;
     * type codes with no case below write nothing.
     */
    public static void writeValue(int fieldType, PacketWriter2 writer, Charset charset, String text)
    {
        // Any exception from parsing, casting or writing is caught and ignored, and the method
        // returns normally with whatever was written up to that point.
        try
        {
            // Unparseable numbers arrive here as 0 and unparseable dates as EPOCH, so bad text is
            // written as that default instead of failing.
            Object obj = parseValue(fieldType, text);
            switch (fieldType)
            {
                case TYPE_STRING:
                case TYPE_VARCHAR:
                case TYPE_VAR_STRING:
                    StringCodec.writeString(writer, (String) obj, charset);
                    break;
                case TYPE_TINY:
                    writer.writeByte((byte) obj);
                    break;
                case TYPE_SHORT:
                    writer.writeShort((short) obj);
                    break;
                case TYPE_LONG:
                    writer.writeInt((int) obj);
                    break;
                case TYPE_FLOAT:
                    writer.writeFloat((float) obj);
                    break;
                case TYPE_DOUBLE:
                    writer.writeDouble((double) obj);
                    break;
                case TYPE_TIMESTAMP:
                case TYPE_DATETIME:
                    DateFormatter2 ts = (DateFormatter2) obj;
                    // Temporal values start with a length byte that counts the bytes after it: for
                    // a datetime, 11 = 2 (year) + 5 single bytes for month through second + 4
                    // (micros).
                    writer.writeByte(11);
                    writer.writeShort(ts.getYear());
                    writer.writeByte(ts.getMonth());
                    writer.writeByte(ts.getDay());
                    writer.writeByte(ts.getHour());
                    writer.writeByte(ts.getMinute());
                    writer.writeByte(ts.getSecond());
                    writer.writeInt(ts.getMicros());
                    break;
                case TYPE_DATE:
                    ts = (DateFormatter2) obj;
                    // Dates send 4 bytes after the length byte: a 2-byte year, then one byte each
                    // for month and day.
                    writer.writeByte(4);
                    writer.writeShort(ts.getYear());
                    writer.writeByte(ts.getMonth());
                    writer.writeByte(ts.getDay());
                    break;
                case TYPE_LONGLONG:
                    writer.writeLong((long) obj);
                    break;
                case TYPE_TIME:
                    ts = (DateFormatter2) obj;
                    // Times send 12 bytes after the length byte: five zero bytes ahead of the
                    // hour, then hour, minute, second and a 4-byte micros field.
                    writer.writeByte(12);
                    writer.writeBytes(new byte[5]);
                    writer.writeByte(ts.getHour());
                    writer.writeByte(ts.getMinute());
                    writer.writeByte(ts.getSecond());
                    writer.writeInt(ts.getMicros());
                    break;
            }
        } catch (java.lang.Exception e)
        {
        }
    }

    /**
     * Reads one value of the given wire type code and returns it as an object; TYPE_NULL, codes
     * without a case and any read failure all return null.
     */
    public static Object readValue(int jdbcType, PacketReader reader, Charset charset)
    {
        try
        {
            int year, month, day, hour, min, sec;
            switch (jdbcType)
            {
                case ColumnTypes.TYPE_STRING:
                case ColumnTypes.TYPE_VARCHAR:
                // Blobs are decoded as strings using the given charset, the same way as the text
                // codes.
                case ColumnTypes.TYPE_BLOB:
                case ColumnTypes.TYPE_VAR_STRING:
                    return StringCodec.readString(reader, charset);
                case ColumnTypes.TYPE_NULL:
                    return null;
                case ColumnTypes.TYPE_TINY:
                    return reader.readByte();
                case ColumnTypes.TYPE_SHORT:
                    return reader.readShort();
                case ColumnTypes.TYPE_TIMESTAMP:
                case ColumnTypes.TYPE_DATETIME:
                    // The length byte is read and ignored, so the reader expects the full 11-byte
                    // datetime form that writeValue produces.
                    reader.readByte();
                    year = reader.readShort();
                    month = reader.readByte();
                    day = reader.readByte();
                    hour = reader.readByte();
                    min = reader.readByte();
                    sec = reader.readByte();
                    // The micros field is read to keep the reader aligned but is dropped, because
                    // the result holds whole seconds only.
                    reader.readInt();
                    return new DateFormatter2(year, month, day, hour, min, sec);
                case ColumnTypes.TYPE_LONGLONG:
                    return reader.readLong();
                case ColumnTypes.TYPE_DATE:
                    reader.readByte();
                    year = reader.readShort();
                    month = reader.readByte();
                    day = reader.readByte();
                    return new DateFormatter2(year, month, day);
                case ColumnTypes.TYPE_LONG:
                    return reader.readInt();
                case ColumnTypes.TYPE_FLOAT:
                    return PacketReader.toFloat(reader.readBytes(4));
                case ColumnTypes.TYPE_DOUBLE:
                    return PacketReader.toDouble(reader.readBytes(8));
                case ColumnTypes.TYPE_TIME:
                    // Times skip the length byte and the five bytes ahead of the hour, and the
                    // result is placed on 1970-01-01, so only hour, minute and second carry data.
                    reader.readByte();

                    reader.readBytes(5);
                    hour = reader.readByte();
                    min = reader.readByte();
                    sec = reader.readByte();
                    reader.readInt();
                    return new DateFormatter2(1970, 1, 1, hour, min, sec);
            }
        } catch (Exception e)
        {
        }
        return null;
    }

    /**
     * Normalises text for a statement: DATE and DATETIME text is parsed and re-rendered, BIT text
     * becomes "1" or "0", and text for any other type passes through unchanged.
     */
    public static String formatValue(int jdbcType, String time) throws QbException3
    { // 转数据库支持的格式
        String value = time;
        if (value == null)
            return null;

        // Empty text counts as no value (null), except for the three string codes, where an empty
        // string is kept as a real value.
        if (value.length() <= 0 && jdbcType != TYPE_STRING && jdbcType != TYPE_VAR_STRING && jdbcType != TYPE_VARCHAR)
            return null;

        switch (jdbcType)
        {
            case ColumnTypes.TYPE_DATE:
                // Text that cannot be parsed falls back to EPOCH, so unreadable input for a DATE
                // column comes back as EPOCH's formatted date instead of an error.
                value = ColumnTypes.parseDateTime(value, null, ColumnTypes.EPOCH).formatDate();
                break;
            case ColumnTypes.TYPE_DATETIME:
                value = ColumnTypes.parseDateTime(value, null, ColumnTypes.EPOCH).formatDateTime();
                break;
            case ColumnTypes.TYPE_BIT:
                // Only "true" or "1", ignoring case, map to "1"; any other text, such as "yes" or
                // "2", becomes "0".
                if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1"))
                    value = "1";
                else
                    value = "0";
                break;
        }

        return value;
    }

    /**
     * Turns text into the Java object expected for a wire type code; codes with no case, such as
     * the blob codes or TYPE_DECIMAL, return null.
     */
    public static Object parseValue(int jdbcType, String time)
    {
        String value = time;

        switch (jdbcType)
        {
            case ColumnTypes.TYPE_STRING:
                return value;
            case ColumnTypes.TYPE_VARCHAR:
                return value;
            case ColumnTypes.TYPE_NULL:
                return null;
            case ColumnTypes.TYPE_TINY:
                // TINY also accepts "true" as 1; "false" makes Byte.parseByte fail, so it becomes
                // 0 through the default.
                if ("true".equalsIgnoreCase(value))
                    return (byte) 1;
                return ColumnTypes.parseByte(value, (byte) 0);
            case ColumnTypes.TYPE_SHORT:
                return ColumnTypes.parseShort(value, (short) 0);
            case ColumnTypes.TYPE_TIMESTAMP:
            case ColumnTypes.TYPE_DATETIME:
            case ColumnTypes.TYPE_DATE:
            case ColumnTypes.TYPE_TIME:
                // All four temporal codes parse the same way and fall back to EPOCH on failure.
                return ColumnTypes.parseDateTime(value, null, ColumnTypes.EPOCH);
            case ColumnTypes.TYPE_LONGLONG:
                return ColumnTypes.parseLong(value, 0);
            case ColumnTypes.TYPE_LONG:
                return ColumnTypes.parseInt(value, 0);
            case ColumnTypes.TYPE_FLOAT:
                return ColumnTypes.parseFloat(value, 0);
            case ColumnTypes.TYPE_DOUBLE:
                return ColumnTypes.parseDouble(value, 0);
            case ColumnTypes.TYPE_VAR_STRING:
                return value;
        }
        return null;
    }

    /**
     * Each parse helper returns defaultValue instead of throwing when the text is null, malformed
     * or out of range; for example, parseByte("300", 0) gives 0 because 300 does not fit in a
     * byte.
     */
    public static byte parseByte(String value, byte defaultValue)
    {
        byte result = defaultValue;
        try
        {
            result = Byte.parseByte(value);
        } catch (java.lang.Exception e)
        {
        }
        return result;
    }

    public static short parseShort(String value, short defaultValue)
    {
        short result = defaultValue;
        try
        {
            result = Short.parseShort(value);
        } catch (java.lang.Exception e)
        {
        }
        return result;
    }

    public static double parseDouble(String value, double defaultValue)
    {
        double result = defaultValue;
        try
        {
            result = Double.parseDouble(value);
        } catch (java.lang.Exception e)
        {
        }
        return result;
    }

    public static float parseFloat(String value, float defaultValue)
    {
        float result = defaultValue;
        try
        {
            result = Float.parseFloat(value);
        } catch (java.lang.Exception e)
        {
        }
        return result;
    }

    public static int parseInt(String value, int defaultValue)
    {
        int result = defaultValue;
        try
        {
            result = Integer.parseInt(value);
        } catch (java.lang.Exception e)
        {
        }
        return result;
    }

    public static long parseLong(String value, long defaultValue)
    {
        long result = defaultValue;
        try
        {
            result = Long.parseLong(value);
        } catch (java.lang.Exception e)
        {
        }
        return result;
    }

    /**
     * A non-empty format selects DateFormatter2.parseWithFormat, and otherwise
     * DateFormatter2.parse is used; any exception returns the defaultValue instance that was
     * passed in.
     */
    public static DateFormatter2 parseDateTime(String value, String format, DateFormatter2 defaultValue)
    {
        DateFormatter2 result = defaultValue;
        try
        {
            if (format != null && format.length() > 0)
                result = DateFormatter2.parseWithFormat(value, format);
            else
                result = DateFormatter2.parse(value);
        } catch (java.lang.Exception e)
        {
        }
        return result;
    }


}
