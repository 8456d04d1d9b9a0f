package SelneNor;

import java.sql.ResultSet;

/**
 * Wraps a JDBC ResultSet. rowIndex moves only when the wrapped cursor reports success, and every
 * JDBC failure is rethrown as QbException3.
 */
public class CacheResultSet extends AbstractResultSet {
	private CacheSession statement;
	private ResultSet resultSet;
	private int rowIndex;
	private boolean cached = true;

	public CacheResultSet(CacheSession statement, ResultSet resultSet, ResultSink3 query, BaseConnection c) throws Exception {
		super(query, c, null);
		this.statement = statement;
		this.resultSet = resultSet;
		this.rowIndex = -1;
	}

	/**
	 * Only copy() uses this constructor; copyTo then fills every field.
	 */
	private CacheResultSet() {
	}

	public void setCached(boolean cached) {
		this.cached = cached;
	}

	@Override
	public void setListener(Connection2 l) {
		// intentionally does nothing
	}

	@Override
	public boolean previous() throws Exception {
		try {
			// On failure the cursor did not move, so rowIndex stays as it was.
			boolean success = this.resultSet.previous();
			if (success)
				this.rowIndex--;
			return success;
		} catch (Exception e) {
			throw new QbException3("CacheResultSet", EncodingException.getMessage(e));
		}
	}

	@Override
	public boolean next() throws Exception {
		try {
			boolean success = this.resultSet.next();
			if (success)
				this.rowIndex++;
			return success;
		} catch (Exception e) {
			throw new QbException3("CacheResultSet", EncodingException.getMessage(e));
		}
	}

	@Override
	public boolean absolute(int row) throws Exception {
		try {
			boolean success = this.resultSet.absolute(row);
			if (success)
				this.rowIndex = row;
			return success;
		} catch (Exception e) {
			throw new QbException3("CacheResultSet", EncodingException.getMessage(e));
		}
	}

	@Override
	public int getRow() throws Exception {
		try {
			// Reports the wrapped ResultSet's own row number, not rowIndex.
			return this.resultSet.getRow();
		} catch (Exception e) {
			throw new QbException3("CacheResultSet", EncodingException.getMessage(e));
		}
	}

	@Override
	public Object getValue(int column) throws Exception {
		return convertValue(column, -1, 0);
	}

	/**
	 * Converts the database column value to a Java object based on type.
	 * 
	 * @param column
	 *            the zero-based column to retrieve
	 * @param toType
	 *            a java.sql.Types constant or -1 for the raw value
	 * @param toSubType
	 *            a sub type qualifier passed on to the conversion
	 */
	@Override
	protected Object convertValue(int column, int toType, int toSubType) throws Exception {
		Object value = getRawObject(column);

		// Dates are wrapped in DateFormatter2 before any conversion, so even the raw (-1) result
		// comes back wrapped.
		if (value instanceof java.util.Date)
			value = new DateFormatter2((java.util.Date) value);

		try {
			// Convert value based on the JDBC type requested
			switch (toType) {
			case -1:
				// Return the raw value.
				return value;

			case java.sql.Types.VARCHAR:
				return DbUtilities.asString(value);

			default:
				// Every other type is first turned into a string and then converted from that
				// string.
				String func = DbUtilities.asString(value);
				return DbUtilities.convert(func, toType, toSubType);
			}
		} catch (Exception ce) {
			// For types that ignore conversion errors, the failure becomes a listener warning and
			// the result is null. For all other types the exception propagates.
			if (ignoresConversionErrors(toType)) {
				if (this.listener != null)
					this.listener.warn(EncodingException.getMessage(ce), 0);
				return null;
			} else {
				// Throw the conversion exception then
				throw ce;
			}
		}
	}

	@Override
	public AbstractResultSet copy() throws Exception {
		// The copy holds the same statement and ResultSet references, so moving the cursor through
		// either one moves both.
		CacheResultSet cc = new CacheResultSet();
		copyTo(cc);

		return cc;
	}

	/**
	 * Disposes the statement, then closes this cursor.
	 */
	@Override
	public void close() throws Exception {
		try {
			// The statement is disposed first. If that throws, super.close() is never reached.
			this.statement.dispose();
		} catch (Exception e) {
			throw new QbException3("CacheResultSet", EncodingException.getMessage(e));
		}

		super.close();
	}

	@Override
	protected void copyTo(AbstractResultSet copy) {
		CacheResultSet cc = (CacheResultSet) copy;
		cc.statement = this.statement;
		cc.resultSet = this.resultSet;
		cc.rowIndex = this.rowIndex;
		cc.cached = this.cached;

		super.copyTo(cc);
	}

	/**
	 * Retrieve the raw value from the database without conversion.
	 */
	private Object getRawObject(int column) throws Exception {
		try {
			// column is zero-based and JDBC columns start at 1, so column 0 reads JDBC column 1.
			Object temp = this.resultSet.getObject(column + 1);

			// Only the two marker strings become Booleans. Any other value, including non-strings,
			// is returned unchanged.
			String raw = (temp instanceof String) ? (String) temp : null;

			// the stored booleans are compared by value with their marker strings
			if ("__0_false__".equals(raw))
				return Boolean.valueOf(false);
			else if ("__1_true__".equals(raw))
				return Boolean.valueOf(true);
			else
				return temp;
		} catch (Exception e) {
			throw new QbException3("CacheResultSet", EncodingException.getMessage(e));
		}
	}
}
