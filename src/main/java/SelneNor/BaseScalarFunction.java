package SelneNor;

import java.sql.Types;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the SQL scalar functions offered to scripts as formatters (SqlMath, SqlString, SqlDate):
 * the function is called with its arguments, e.g. ATN2(y, x), and returns its value as text.
 * The SQL engine calls the same functions through {@link #asSqlFunction()}.
 */
public abstract class BaseScalarFunction implements XmlRequestResolver {

	private static final Pattern TITLE = Pattern.compile("title='\\s*([A-Za-z_0-9]+)");
	private static final Pattern OUTPUT_TYPE = Pattern.compile("<output[^>]*xs:type='([a-z]+)'");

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

	/**
	 * The function as the SQL engine calls it: named as the title of its info (LEFT, FLOOR, ...),
	 * its arguments passed as text (the function checks their number), its value read as the type
	 * of the info's output (int, double; other values stay text).
	 */
	public FunctionDefinition asSqlFunction() {
		String info = getName();
		Matcher title = TITLE.matcher(info);
		Matcher output = OUTPUT_TYPE.matcher(info);
		String type = output.find() ? output.group(1) : "";
		return new SqlCall(this, title.find() ? title.group(1).toUpperCase() : info,
			"int".equals(type) ? Types.INTEGER : "double".equals(type) ? Types.DOUBLE : Types.VARCHAR);
	}

	private static class SqlCall implements FunctionDefinition {
		private final BaseScalarFunction function;
		private final String name;
		private final int returnType;

		SqlCall(BaseScalarFunction function, String name, int returnType) {
			this.function = function;
			this.name = name;
			this.returnType = returnType;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public int getReturnType() {
			return returnType;
		}

		@Override
		public int getMaxParams() {
			return -1;
		}

		@Override
		public int getMinParams() {
			return 0;
		}

		@Override
		public boolean isAggregate() {
			return false;
		}

		@Override
		public Object evaluate3(Object[] args) throws Exception {
			String[] text = new String[args == null ? 0 : args.length];
			for (int i = 0; i < text.length; i++)
				text[i] = args[i] == null ? null : String.valueOf(args[i]);
			String value = function.evaluate(text);
			if (value == null || returnType == Types.VARCHAR)
				return value;
			try {
				double d = Double.parseDouble(value.trim());
				return returnType == Types.INTEGER && d == Math.rint(d) && Math.abs(d) <= Integer.MAX_VALUE ? (Object) Integer.valueOf((int) d) : (Object) Double.valueOf(d);
			} catch (NumberFormatException e) {
				return value;
			}
		}
	}
}
