/*
 * Fixed parameter metadata for a statement. Only the parameter count varies; the constructor sets
 * it once. Every other getter ignores its index and describes each parameter as a string in the
 * same way. checkIndex gives subclasses a shared 1-based range check against that count.
 */
package SelneNor;

import java.sql.SQLException;

public abstract class AbstractParameterMetaData
{
	private int parameterCount;

	public AbstractParameterMetaData(int paramCount)
	{
		this.parameterCount = paramCount;
	}

	public String getParameterClassName(int param)
		throws SQLException
	{
		return "java.lang.String";
	}

	public int getParameterCount()
		throws SQLException
	{
		return this.parameterCount;
	}

	public int getParameterMode(int param)
		throws SQLException
	{
		return 1;
	}

	public int getParameterType(int param)
		throws SQLException
	{
		// 12 is the java.sql.Types code for VARCHAR, which matches the type name returned below.
		return 12;
	}

	public String getParameterTypeName(int param)
		throws SQLException
	{
		return "VARCHAR";
	}

	public int getPrecision(int param)
		throws SQLException
	{
		return 0;
	}

	public int getScale(int param)
		throws SQLException
	{
		return 0;
	}

	public int isNullable(int param)
		throws SQLException
	{
		return 0;
	}

	public boolean isSigned(int param)
		throws SQLException
	{
		return false;
	}

	 public boolean isWrapperFor(Class<?> iface)
	   throws SQLException
	 {
		 return false;
	 }

	 public <T> T unwrap(Class<T> iface)
	   throws SQLException
	 {
		 return null;
	 }

	 void checkIndex(int index)
		 throws SQLException
	 {
		 int count = getParameterCount();
		 // Indexes are 1-based. With a count of 3, only 1 to 3 pass, while 0 and 4 throw
		 // CacheException.
		 if ((index < 1) || (index > count))
			 throw new CacheException(
					 ErrorFactory2.format(
							 "Index [{0}] in the parameter metadata is out of range.",
							 Integer.valueOf(index)));
	 }
}
