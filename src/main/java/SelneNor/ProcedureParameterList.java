package SelneNor;

import java.util.ArrayList;
import java.util.List;

/**
 * The parameters of one or more stored procedures, in order: each a ForeignKeyInfo (the
 * procedure-parameter descriptor the data connection returns). Indexed from 0.
 */
public class ProcedureParameterList {
  private final List<ForeignKeyInfo> parameters = new ArrayList<ForeignKeyInfo>();

  public ProcedureParameterList() {
  }

  public ProcedureParameterList(ForeignKeyInfo[] parameters) {
    if (parameters != null)
      for (ForeignKeyInfo p : parameters)
        this.parameters.add(p);
  }

  public void addAll(ProcedureParameterList other) {
    if (other != null)
      parameters.addAll(other.parameters);
  }

  public int getCount() {
    return parameters.size();
  }

  public ForeignKeyInfo getParameter(int i) {
    return parameters.get(i);
  }

  /** The id of a parameter: catalog, schema, procedure and parameter name joined by dots. */
  public String getId(int i) {
    return getCatalogName(i) + "." + getSchemaName(i) + "." + getProcedureName(i) + "." + getParameterName(i);
  }

  public String getCatalogName(int i) {
    return nz(getParameter(i).getCatalogName());
  }

  public String getSchemaName(int i) {
    return nz(getParameter(i).getSchemaName());
  }

  public String getProcedureName(int i) {
    return nz(getParameter(i).getProcedureName());
  }

  public String getParameterName(int i) {
    return nz(getParameter(i).getParameterName());
  }

  public int getOrdinal(int i) {
    return getParameter(i).getOrdinal();
  }

  /** The parameter's direction (ForeignKeyInfo.getDirection: 1 input, else output or both). */
  public int getDirection(int i) {
    return getParameter(i).getDirection();
  }

  /** The parameter's data type, by name ("string", "int", ...). */
  public String getDataType(int i) {
    return nz(getParameter(i).getTypeName());
  }

  private static String nz(String s) {
    return s == null ? "" : s;
  }
}
