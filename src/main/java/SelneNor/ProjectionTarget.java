package SelneNor;

/**
 * Receives the rows of an operation and keeps the value of one column of the first row that has
 * it (an OData request for one property, e.g. Customers('1')/Name or $count).
 */
class ProjectionTarget implements SchemaOperation {

	/** The column wanted. */
	public String column;

	/** Its value; null until a row has it. */
	public String value;

	@Override
	public void accept(ParamMap row) throws QbException3 {
		if (value != null || column == null)
			return;
		String[] names = row.getNames();
		for (int i = 0; i < names.length; i++) {
			if (names[i].equalsIgnoreCase(column)) {
				value = row.getValue(names[i]);
				return;
			}
		}
	}
}
