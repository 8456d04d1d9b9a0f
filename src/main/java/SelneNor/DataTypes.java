package SelneNor;

import java.sql.Types;

/**
 * The sizes and type names of columns described by a schema: a column's SQL type with the length
 * and the scale the schema gives (as text, either may be empty) become its column size, its
 * precision and its scale.
 */
public class DataTypes {
    /** The length of a text column whose schema gives none. */
    public static final int DEFAULT_STRING_LENGTH = 2000;

    /**
     * {column size, precision, scale} of a column: the given length for text and binary columns,
     * the number of digits (or characters) the type holds for the others; the given scale for
     * DECIMAL and NUMERIC, 0 for the other exact types.
     */
    public static int[] resolveSizes(int sqlType, String length, String scale) {
        int given = StringUtils2.toInt(length, -1);
        int givenScale = StringUtils2.toInt(scale, -1);
        switch (sqlType) {
            case Types.BIT:
            case Types.BOOLEAN:
                return new int[] { 1, 1, 0 };
            case Types.TINYINT:
                return new int[] { 3, 3, 0 };
            case Types.SMALLINT:
                return new int[] { 5, 5, 0 };
            case Types.INTEGER:
                return new int[] { 10, 10, 0 };
            case Types.BIGINT:
                return new int[] { 19, 19, 0 };
            case Types.REAL:
            case Types.FLOAT:
                return new int[] { 7, 7, 0 };
            case Types.DOUBLE:
                return new int[] { 15, 15, 0 };
            case Types.DECIMAL:
            case Types.NUMERIC: {
                int precision = given > 0 ? given : 38;
                return new int[] { precision, precision, givenScale >= 0 ? givenScale : 0 };
            }
            case Types.DATE:
                return new int[] { 10, 10, 0 };
            case Types.TIME:
                return new int[] { 8, 8, 0 };
            case Types.TIMESTAMP:
                return new int[] { 23, 23, 3 };
            default: {
                int size = given > 0 ? given : DEFAULT_STRING_LENGTH;
                return new int[] { size, size, 0 };
            }
        }
    }

    /** The type name a column shows: the schema's, else the name of its SQL type. */
    public static String resolveTypeName(int sqlType, String type) {
        return StringUtils2.isNullOrEmpty(type) ? DbUtilities.typeName(sqlType) : type;
    }
}
