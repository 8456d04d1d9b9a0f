package SelneNor;

import java.sql.Types;

/** Maps the SQL type of a column to the type its values are read as in Java. */
public final class SqlTypeMapper {

    private SqlTypeMapper() {
    }

    /**
     * The java.sql.Types type a value of a column of the given SQL type and precision is read as:
     * exact numbers without a fraction as INTEGER or BIGINT by their precision (DECIMAL beyond 18
     * digits), small integers as INTEGER, floating numbers as DOUBLE, fixed and long text as
     * VARCHAR, BIT as BOOLEAN, binaries as VARBINARY; the other types as they are.
     */
    public static int toJavaType(int sqlType, int precision) {
        switch (sqlType) {
            case Types.NUMERIC:
            case Types.DECIMAL:
                if (precision > 0 && precision <= 9)
                    return Types.INTEGER;
                if (precision > 9 && precision <= 18)
                    return Types.BIGINT;
                return Types.DECIMAL;
            case Types.TINYINT:
            case Types.SMALLINT:
                return Types.INTEGER;
            case Types.FLOAT:
            case Types.REAL:
                return Types.DOUBLE;
            case Types.CHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.CLOB:
            case Types.NCLOB:
                return Types.VARCHAR;
            case Types.BIT:
                return Types.BOOLEAN;
            case Types.BINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return Types.VARBINARY;
            default:
                return sqlType;
        }
    }
}
