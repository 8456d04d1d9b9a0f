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
		return functions;
	}
}
