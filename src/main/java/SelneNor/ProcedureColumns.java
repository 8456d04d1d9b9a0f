/*
 * Names the twenty result columns that describe procedure parameters and builds COLUMN_DESCRIPTORS
 * once, when the class loads. Each descriptor pairs one of these names with a number and a
 * java.sql.Types code, in the same order as the constants.
 */
package SelneNor;

import java.sql.Types;

/**
 * Defines the column names and the column description.
 *
 */
public class ProcedureColumns {

    /**
     * These names match the column labels of the JDBC DatabaseMetaData.getProcedureColumns result.
     */
    public static final String PROCEDURE_CAT            = "PROCEDURE_CAT"; 
    public static final String PROCEDURE_SCHEM          = "PROCEDURE_SCHEM"; 
    public static final String PROCEDURE_NAME           = "PROCEDURE_NAME"; 
    public static final String COLUMN_NAME              = "COLUMN_NAME";
    public static final String COLUMN_TYPE              = "COLUMN_TYPE";
    public static final String DATA_TYPE                = "DATA_TYPE";
    public static final String TYPE_NAME                = "TYPE_NAME";
    public static final String PRECISION                = "PRECISION";
    public static final String LENGTH                   = "LENGTH";
    public static final String SCALE                    = "SCALE";
    public static final String RADIX                    = "RADIX"; 
    public static final String NULLABLE                 = "NULLABLE"; 
    public static final String REMARKS                  = "REMARKS"; 
    public static final String COLUMN_DEF               = "COLUMN_DEF";
    public static final String SQL_DATA_TYPE            = "SQL_DATA_TYPE"; 
    public static final String SQL_DATETIME_SUB         = "SQL_DATETIME_SUB"; 
    public static final String CHAR_OCTET_LENGTH        = "CHAR_OCTET_LENGTH"; 
    public static final String ORDINAL_POSITION         = "ORDINAL_POSITION"; 
    public static final String IS_NULLABLE              = "IS_NULLABLE";
    public static final String SPECIFIC_NAME            = "SPECIFIC_NAME";
    
    /**
     * Public and not final, so other code can replace the array; it stays null until the static
     * block below runs.
     */
    public static ColumnInfo[] COLUMN_DESCRIPTORS = null;
    
    static {
        // Array position is column position: index 0 is PROCEDURE_CAT and index 19 is
        // SPECIFIC_NAME, so inserting or reordering entries shifts every later column for any code
        // that reads by index.
        COLUMN_DESCRIPTORS = new ColumnInfo[] {            
          new ColumnInfo(PROCEDURE_CAT,       255,  Types.VARCHAR),
          new ColumnInfo(PROCEDURE_SCHEM,     255,  Types.VARCHAR),
          new ColumnInfo(PROCEDURE_NAME,      512,  Types.VARCHAR),
          new ColumnInfo(COLUMN_NAME,         512,  Types.VARCHAR),
          new ColumnInfo(COLUMN_TYPE,         12,   Types.INTEGER), 
          new ColumnInfo(DATA_TYPE,           12,   Types.INTEGER),
          new ColumnInfo(TYPE_NAME,           32,   Types.VARCHAR),
          new ColumnInfo(PRECISION,           12,   Types.VARCHAR),
          new ColumnInfo(LENGTH,              32,   Types.INTEGER),
          new ColumnInfo(SCALE,               5,    Types.INTEGER),
          new ColumnInfo(RADIX,               5,    Types.INTEGER),
          new ColumnInfo(NULLABLE,            5,    Types.INTEGER),
          new ColumnInfo(REMARKS,             512,  Types.VARCHAR),
          new ColumnInfo(COLUMN_DEF,          255,  Types.VARCHAR),
          new ColumnInfo(SQL_DATA_TYPE,       12,   Types.INTEGER), 
          new ColumnInfo(SQL_DATETIME_SUB,    32,   Types.INTEGER), 
          new ColumnInfo(CHAR_OCTET_LENGTH,   12,   Types.INTEGER), 
          new ColumnInfo(ORDINAL_POSITION,    12,   Types.INTEGER), 
          new ColumnInfo(IS_NULLABLE,         5,    Types.VARCHAR),
          new ColumnInfo(SPECIFIC_NAME,       255,  Types.VARCHAR)          
        };
    }
        
}
