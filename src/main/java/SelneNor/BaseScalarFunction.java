package SelneNor;

/**
 * Base of the SQL scalar functions offered to scripts as formatters (SqlMath, SqlString, SqlDate):
 * the function is called with its arguments, e.g. ATN2(y, x), and returns its value as text.
 */
public abstract class BaseScalarFunction implements XmlRequestResolver {

	/** Computes the function's value from its arguments. */
	public abstract String evaluate(String[] args) throws QbException3;

	/**
	 * The formatter entry point: the values are those of the attribute the call is applied to, the
	 * arguments those written in the call; the function works on the arguments.
	 */
	@Override
	public String resolve(String[] values, String[] args) throws QbException3 {
		return evaluate(args == null ? new String[0] : args);
	}
}
