package SelneNor;

import java.sql.Types;

/** The precision, scale and display size that a result column of a JDBC type gets by default. */
public final class TypeInfo {

    private TypeInfo() {
    }

    public static int getPrecision(int sqlType) {
        switch (sqlType) {
            case Types.BIT:
            case Types.BOOLEAN: return 1;
            case Types.TINYINT: return 3;
            case Types.SMALLINT: return 5;
            case Types.INTEGER: return 10;
            case Types.BIGINT: return 19;
            case Types.REAL:
            case Types.FLOAT: return 7;
            case Types.DOUBLE: return 15;
            case Types.NUMERIC:
            case Types.DECIMAL: return 38;
            case Types.DATE: return 10;
            case Types.TIME: return 8;
            case Types.TIMESTAMP: return 23;
            default: return 2000;
        }
    }

    public static int getScale(int sqlType) {
        switch (sqlType) {
            case Types.REAL:
            case Types.FLOAT: return 7;
            case Types.DOUBLE: return 15;
            case Types.NUMERIC:
            case Types.DECIMAL: return 16;
            case Types.TIMESTAMP: return 3;
            default: return 0;
        }
    }

    /** The characters the value takes when shown: its digits, with a sign and a decimal point. */
    public static int getDisplaySize(int sqlType, int scale) {
        int precision = getPrecision(sqlType);
        switch (sqlType) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT: return precision + 1;
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
            case Types.NUMERIC:
            case Types.DECIMAL: return precision + (scale > 0 ? 2 : 1);
            default: return precision;
        }
    }
}
