package SelneNor;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * The parameter metadata of a callable statement, from the parameters the stored procedure
 * declares (numbered from 1 in their order).
 */
public abstract class AbstractCallableParameterMetaData extends AbstractParameterMetaData {
  protected ProcedureParameterList params;

  public AbstractCallableParameterMetaData(ProcedureParameterList params) throws SQLException {
    super(params == null ? 0 : params.getCount());
    this.params = params;
  }

  public String getParameterClassName(int param) throws SQLException {
    return javaClassOf(getParameterType(param));
  }

  /** The direction of the parameter (1 in, 2 in and out, 4 out). */
  public int getParameterMode(int param) throws SQLException {
    switch (parameter(param).getDirection()) {
    case 1:
      return ParameterMetaData.parameterModeIn;
    case 2:
      return ParameterMetaData.parameterModeInOut;
    case 4:
      return ParameterMetaData.parameterModeOut;
    default:
      return ParameterMetaData.parameterModeUnknown;
    }
  }

  public int getParameterType(int param) throws SQLException {
    return parameter(param).getDataType();
  }

  public String getParameterTypeName(int param) throws SQLException {
    String name = parameter(param).getTypeName();
    return StringUtils2.isNullOrEmpty(name) ? AbstractResultSetMetaData.typeName(getParameterType(param)) : name;
  }

  public int getPrecision(int param) throws SQLException {
    return Math.max(parameter(param).getPrecision(), 0);
  }

  public int getScale(int param) throws SQLException {
    return Math.max(parameter(param).getScale(), 0);
  }

  public int isNullable(int param) throws SQLException {
    return parameter(param).isNullable() ? ParameterMetaData.parameterNullable : ParameterMetaData.parameterNoNulls;
  }

  public boolean isSigned(int param) throws SQLException {
    String cls = getParameterClassName(param);
    return cls.equals("java.math.BigDecimal") || cls.equals("java.lang.Integer") || cls.equals("java.lang.Long")
        || cls.equals("java.lang.Float") || cls.equals("java.lang.Double");
  }

  private ForeignKeyInfo parameter(int param) throws SQLException {
    checkIndex(param);
    try {
      return params.getParameter(param - 1);
    } catch (QbException3 e) {
      throw new CacheException(e);
    }
  }

  private static String javaClassOf(int type) {
    switch (type) {
    case java.sql.Types.BIT:
    case java.sql.Types.BOOLEAN: return "java.lang.Boolean";
    case java.sql.Types.TINYINT:
    case java.sql.Types.SMALLINT:
    case java.sql.Types.INTEGER: return "java.lang.Integer";
    case java.sql.Types.BIGINT: return "java.lang.Long";
    case java.sql.Types.REAL: return "java.lang.Float";
    case java.sql.Types.FLOAT:
    case java.sql.Types.DOUBLE: return "java.lang.Double";
    case java.sql.Types.DECIMAL:
    case java.sql.Types.NUMERIC: return "java.math.BigDecimal";
    case java.sql.Types.DATE: return "java.sql.Date";
    case java.sql.Types.TIME: return "java.sql.Time";
    case java.sql.Types.TIMESTAMP: return "java.sql.Timestamp";
    case java.sql.Types.BINARY:
    case java.sql.Types.VARBINARY:
    case java.sql.Types.LONGVARBINARY: return "[B";
    default: return "java.lang.String";
    }
  }
}
