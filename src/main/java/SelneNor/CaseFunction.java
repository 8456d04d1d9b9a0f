package SelneNor;

/**
 * CASE: the arguments are the input value, then pairs of WHEN values and THEN results, then the
 * optional ELSE result. With a null input (a searched CASE, or IF(condition, a, b)) each WHEN is a
 * condition and the first true one gives its result; otherwise the first WHEN equal to the input does.
 * No match gives the ELSE result, or null.
 */
class CaseFunction extends AbstractFunction {

	private static final ComparisonEvaluator comparator = new ComparisonEvaluator();

	public CaseFunction() {
		super("CASE", -1, 3, 255);
	}

	@Override
	public Object evaluate3(Object[] args) throws Exception {
		checkParams(args);
		Object input = args[0];
		int i = 1;
		for (; i + 1 < args.length; i += 2) {
			boolean match = input == null
				? sharedParser.toBoolean(args[i], false)
				: args[i] != null && comparator.compare(input, args[i], CompareOperator.EQUAL);
			if (match)
				return args[i + 1];
		}
		return i < args.length ? args[i] : null;
	}
}
