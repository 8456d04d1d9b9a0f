package SelneNor;

import java.util.Iterator;

/**
 * Represents a column in a row of a database.
 */
public final class ChainedColumn extends ColumnAlias implements SqlSerializable
{
	private final CloneableList<AbstractCopyableDigest> members;
	private final boolean derived;

	/**
	 * Creates a <code>Column</code> entity.
	 * 
	 * @param name
	 *            the name of the column.
	 * @param members
	 *            a collection of the column members.
	 */
	public ChainedColumn(String name, CloneableList<AbstractCopyableDigest> members)
	{
		// The alias is built from the name and members, e.g. name CONCAT with columns a and b
		// gives CONCAT_a_b; such columns are not derived.
		this(name, buildName(name, members), members, false);
	}

	/**
	 * Creates a derived <code>Column</code> entity.
	 * 
	 * @param name
	 *            the name of the column.
	 * @param alias
	 *            the alias of the column.
	 * @param members
	 *            a collection of the column members.
	 */
	public ChainedColumn(String name, String alias, CloneableList<AbstractCopyableDigest> members)
	{
		this(name, alias, members, true);
	}

	private ChainedColumn(String name, String alias, CloneableList<AbstractCopyableDigest> members, boolean derived)
	{
		super(name, alias);

		this.members = members;

		this.derived = derived;
	}

	/** {@inheritDoc} */
	@Override
	public boolean matchesName(String name)
	{
		// A null or empty name never matches; the comparison ignores case and uses the name, not
		// the alias.
		return StringUtils2.isEmpty(name) ? false : name.equalsIgnoreCase(getName());
	}

	/**
	 * Gets members of the column.
	 * 
	 * @return a collection of column members.
	 */
	public CloneableList<AbstractCopyableDigest> getMembers()
	{
		return members;
	}

	/**
	 * Gets a boolean value indicating if the packaged entities for this object are in a valid state.
	 */
	@Override
	public boolean isValid()
	{
		// Null members are skipped; the first invalid member ends the scan.
		boolean valid = true;
		Iterator<AbstractCopyableDigest> columns = getMembers().iterator();

		while (columns.hasNext())
		{
			AbstractCopyableDigest col = columns.next();

			if (col == null)
				continue;

			if (col.isValid() == false)
			{
				valid = false;
				break;
			}
		}

		return valid;
	}

	/** {@inheritDoc} */
	@Override
	public SqlValue evaluate() throws Exception
	{
		// Without an owner expression the value is SQL null; otherwise the result is turned into a
		// string, so a null result becomes the text "null".
		ExpressionHolder e = getOwner();
		if (e == null || e.expression == null)
			return SqlValue.nullValue();

		ExpressionNode2 expr = e.expression;
		return new SqlValue(ValueType.STRING, expr.evaluate(null) + "");
	}

	/** {@inheritDoc} */
	@Override
	public Object clone()
	{
		// The copy shares this column's members list rather than a copy of it, and keeps the
		// derived flag.
		ChainedColumn col = new ChainedColumn(getName(), getAlias(), getMembers(), isDerived());
		col.copyFrom(this);
		return col;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isDerived()
	{
		return derived;
	}

	private static String buildName(String name, CloneableList<AbstractCopyableDigest> members)
	{
		StringBuffer buffer = new StringBuffer();

		// A null name yields an empty string and the members are not visited.
		if (name != null)
		{
			buffer.append(name);

			Iterator<AbstractCopyableDigest> it = members.iterator();
			while (it.hasNext())
			{
				AbstractCopyableDigest exp = it.next();
				// Nested chained columns add their own built name recursively; members that are
				// not ColumnAlias add nothing.
				if (exp instanceof ChainedColumn)
				{
					buffer.append("_" + buildName(((ChainedColumn) exp).getName(), ((ChainedColumn) exp).getMembers()));
				}
				else if (exp instanceof ColumnAlias)
				{
					buffer.append("_" + escapeName(((ColumnAlias) exp).getName()));
				}
			}
		}

		return buffer.toString();
	}

	private static String escapeName(String name)
	{
		String ret = "";

		for (int i = 0; i < name.length(); i++)
		{
			// Non-identifier characters are replaced by escapeChar unless the text built so far
			// passes isEscapeStart.
			if (!StringUtils2.isIdentifierChar(name.charAt(i)) && !StringUtils2.isEscapeStart(ret))
			{
				ret += StringUtils2.escapeChar((int) name.charAt(i));
			}
			else
			{
				ret += name.charAt(i);
			}
		}

		return ret;
	}

	/**
	 * The function call as written in SQL: NAME(arguments), with DISTINCT before the arguments
	 * when its first member is the DISTINCT marker, and CAST(value AS type[(size[, scale])]).
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder(getName()).append('(');
		// Members x, DECIMAL, 10, 2 give CAST(x AS DECIMAL(10, 2)); with only x and INT it is
		// CAST(x AS INT).
		if ("CAST".equalsIgnoreCase(getName()) && members.size() >= 2 && members.get(1) instanceof NamedValue)
		{
			sb.append(members.get(0)).append(" AS ").append(((NamedValue) members.get(1)).getStringValue());
			for (int i = 2; i < members.size(); i++)
				sb.append(i == 2 ? "(" : ", ").append(members.get(i));
			return sb.append(members.size() > 2 ? "))" : ")").toString();
		}
		String separator = "";
		for (int i = 0; i < members.size(); i++)
		{
			AbstractCopyableDigest member = members.get(i);
			// Only a first member named DISTINCT is the marker; the separator stays empty, so
			// COUNT(DISTINCT a) has no comma after it.
			if (i == 0 && member instanceof ColumnRef && "DISTINCT".equals(((ColumnRef) member).getName()))
			{
				sb.append("DISTINCT ");
				continue;
			}
			sb.append(separator).append(member);
			separator = ", ";
		}
		return sb.append(')').toString();
	}

	public CloneableList<AbstractCopyableDigest> f_()
	{
		return getMembers();
	}
}
