package SelneNor;

import java.util.Hashtable;

/**
 * The scalar functions the SQL engine computes itself, by upper-case name.
 */
public class BuiltinFunctions {

	private BuiltinFunctions() {
	}

	/** A new table of the built-in functions (the registry adds to its copy). */
	public static Hashtable<String, FunctionDefinition> create() {
		Hashtable<String, FunctionDefinition> functions = new Hashtable<String, FunctionDefinition>();
		FunctionDefinition[] all = {
			new AsinFunction(), new Atan2Function(), new CeilingFunction(), new CharFunction2(),
			new DateFromPartsFunction(), new FormatFunction(), new FromUnixTimeFunction(), new JsonAvgFunction(),
			new LogFunction(), new MinFunction(), new RandFunction(), new ReverseFunction(), new RightFunction(),
			new RtrimFunction(), new SinFunction(), new StartsWithFunction2(), new SubstringFunction(),
			new TrimFunction(), new UtcNowFunction(), new YearFunction(), new CastFunction(), new CaseFunction()
		};
		for (FunctionDefinition f : all)
			functions.put(f.getName().toUpperCase(), f);
		// the functions scripts use as formatters (SqlString, SqlMath, SqlDate) that the engine has no
		// class of its own for; those it has (ATN2, CEILING, CHAR, DATEFROMPARTS, FORMAT, FROM_UNIXTIME,
		// JSON_MIN, STARTSWITH, SYSUTCDATETIME) are computed by its own classes above
		BaseScalarFunction[] formatters = {
			new AtanFunction(), new ConcatFunction(), new CosFunction(), new CurrentDateFunction(),
			new DateTime2FromPartsFunction(), new DegreesFunction(), new EomonthFunction(), new FloorFunction(),
			new IsDateFunction(), new JsonExtractFunction(), new JsonMaxFunction(), new LeftFunction(),
			new LowerFunction(), new MonthFormatter(), new PatIndexFunction(), new ReplicateFunction(),
			new SmallDateTimeFromPartsFunction(), new SoundexFunction(), new SqrtFunction(), new StuffFunction()
		};
		for (BaseScalarFunction f : formatters) {
			FunctionDefinition d = f.asSqlFunction();
			functions.put(d.getName(), d);
		}
		return functions;
	}
}
