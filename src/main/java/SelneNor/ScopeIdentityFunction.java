package SelneNor;

import java.sql.Types;

/**
 * SCOPE_IDENTITY(): the identity (Id) the last insert gave, read from the row of its result
 * (the LastResultInfo row): its Id column, else its first column.
 */
class ScopeIdentityFunction extends AbstractQbOperation {

	public ScopeIdentityFunction() {
		super("SCOPE_IDENTITY", Types.VARCHAR, 0, 0);
	}

	@Override
	public Object evaluate3(Object[] args) throws Exception {
		Object row = args != null && args.length > 1 ? args[1] : null;
		if (row instanceof ParamMap) {
			ParamMap map = (ParamMap) row;
			String[] names = map.getNames();
			if (names == null || names.length == 0)
				return null;
			for (String name : names) {
				if (name.equalsIgnoreCase("id"))
					return map.getValue(name);
			}
			return map.getValue(names[0]);
		}
		if (row instanceof ResultCursor) {
			ResultCursor result = (ResultCursor) row;
			ColumnInfo[] columns = result.getColumns();
			for (int i = 0; columns != null && i < columns.length; i++) {
				if ("id".equalsIgnoreCase(columns[i].name))
					return result.getValue(i);
			}
			return columns == null || columns.length == 0 ? null : result.getValue(0);
		}
		throw new QbException3("Formula", "SCOPE_IDENTITY depends on the result of an insert and cannot be evaluated statically.");
	}
}
