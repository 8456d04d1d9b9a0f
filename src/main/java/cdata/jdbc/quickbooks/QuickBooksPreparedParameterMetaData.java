/*
 * Parameter metadata for prepared statements that knows only the parameter count;
 * AbstractParameterMetaData supplies the rest.
 */
package cdata.jdbc.quickbooks;

import SelneNor.AbstractParameterMetaData;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

public class QuickBooksPreparedParameterMetaData extends AbstractParameterMetaData implements ParameterMetaData {
	public QuickBooksPreparedParameterMetaData (int numberOfParams) throws SQLException {
		super (numberOfParams);
	}
}
