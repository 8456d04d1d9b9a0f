package SelneNor;

import java.util.ArrayList;
import java.util.List;

/**
 * The row a server cursor fetched last, kept so that a positioned update can find it again:
 * a condition on its key columns (on all its columns when it has no key) with the row's values
 * as parameters.
 */
public class FetchCursorState extends OperationDescriptor {
  private final String condition;
  private final List<TypedParameter> parameters = new ArrayList<TypedParameter>();

  public FetchCursorState(RowSet rows, ColumnDescriptor[] columns) throws DatabaseException {
    boolean hasKey = false;
    for (int i = 0; i < columns.length; i++)
      hasKey |= columns[i].isKey;
    StringBuilder where = new StringBuilder();
    for (int i = 0; i < columns.length; i++) {
      if (hasKey && !columns[i].isKey)
        continue;
      String column = columns[i].name != null ? columns[i].name : columns[i].label;
      if (StringUtils2.isNullOrEmpty(column))
        continue;
      Object value = rows.getValue(i);
      if (where.length() > 0)
        where.append(" AND ");
      if (value == null) {
        where.append('[').append(column).append("] IS NULL");
      } else {
        String parameter = "cursor_key_" + i;
        where.append('[').append(column).append("]=@").append(parameter);
        parameters.add(new TypedParameter(parameter, value));
      }
    }
    if (where.length() == 0)
      throw new DatabaseException(16, ErrorMessages.noCurrentRow);
    condition = where.toString();
  }

  @Override
  public List<TypedParameter> getParameters() {
    return parameters;
  }

  @Override
  public String getDescription() {
    return condition;
  }
}
