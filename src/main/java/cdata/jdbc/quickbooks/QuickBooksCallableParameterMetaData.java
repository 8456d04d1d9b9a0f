/*
 * Parameter metadata for callable statements, built from a ProcedureParameterList;
 * AbstractCallableParameterMetaData supplies all behavior.
 */
package cdata.jdbc.quickbooks;

import SelneNor.AbstractCallableParameterMetaData;
import SelneNor.ProcedureParameterList;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

public class QuickBooksCallableParameterMetaData extends AbstractCallableParameterMetaData implements ParameterMetaData {
  public QuickBooksCallableParameterMetaData (ProcedureParameterList params) throws SQLException {
    super (params);
  }
}
