package SelneNor;

/**
 * A scalar or aggregate SQL function known to the function registry: its name, the SQL type of its
 * result, how many arguments it takes and how it computes its value.
 */
public interface FunctionDefinition {

	public String getName();

	/** The java.sql.Types code of the result; -1 where it depends on the arguments. */
	public int getReturnType();

	/** The most arguments accepted; -1 for any number. */
	public int getMaxParams();

	/** The fewest arguments accepted. */
	public int getMinParams();

	public boolean isAggregate();

	/** Computes the function's value from its evaluated arguments. */
	public Object evaluate3(Object[] args) throws Exception;

	public default Object invoke(Object[] args) throws Exception { return evaluate3(args); }

	public default int getMaxArgumentCount() { return getMaxParams(); }

	public default int getMinArgumentCount() { return getMinParams(); }

	/** Functions the data source computes (those pushed down to it) rather than the SQL engine. */
	public default boolean isServerSide() { return false; }

	/** Whether the function can be used at all. */
	public default boolean isSupported() { return true; }

	/** A function whose value is not computed row by row here: aggregates and server-side ones. */
	public default boolean isFoldable() { return isAggregate() || isServerSide(); }

	/** Whether a result holds the function's value as a column of its own (the function was computed before the rows were read). */
	public default boolean readsColumn() { return isFoldable(); }

	/** The call form of the function, e.g. SUBSTRING(arg1, arg2[, arg3]). */
	public default String getFormulaText() {
		StringBuilder sb = new StringBuilder(getName()).append('(');
		int min = Math.max(getMinParams(), 0), max = getMaxParams();
		for (int i = 1; i <= min; i++)
			sb.append(i > 1 ? ", " : "").append("arg").append(i);
		if (max < 0 || max > min)
			sb.append(min > 0 ? "[, " : "[").append(max == min + 1 ? "arg" + max : "...").append(']');
		return sb.append(')').toString();
	}
}
