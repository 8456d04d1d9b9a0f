package SelneNor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Vector;

import org.junit.jupiter.api.Test;

/** The SQL scalar functions of the engine and of scripts, and value comparison. */
class SqlFunctionsTest {

	@Test
	void engineScalarFunctionsComputeFromTheirArguments() throws Exception {
		FunctionDefinition substring = new SubstringFunction();
		assertEquals("World", substring.invoke(new Object[] { "Hello World", 7, 5 }));
		assertEquals("Hel", substring.invoke(new Object[] { "Hello", "1", "3" }));
		assertEquals("", substring.invoke(new Object[] { "Hello", 9, 2 }));
		assertEquals("ef", new RightFunction().evaluate3(new Object[] { "abcdef", 2 }));
		assertEquals("cba", new ReverseFunction().evaluate3(new Object[] { "abc" }));
		assertEquals(3.0, new CeilingFunction().evaluate3(new Object[] { "2.1" }));
		assertEquals(Math.atan2(1.0, 2.0), new Atan2Function().evaluate3(new Object[] { 1, 2.0 }));
		assertEquals(2015, new YearFunction().evaluate3(new Object[] { "2015-06-30" }));
		assertEquals("SUBSTRING(arg1, arg2, arg3)", substring.getFormulaText());

		// argument count and argument errors
		assertThrows(QbException3.class, () -> substring.invoke(new Object[] { "Hello", 1 }));
		assertThrows(QbException3.class, () -> substring.invoke(new Object[] { "Hello", 1, -1 }));
		assertThrows(QbException3.class, () -> new CeilingFunction().evaluate3(new Object[] { null }));
		assertThrows(QbException3.class, () -> new CeilingFunction().evaluate3(new Object[] { "ten" }));
	}

	@Test
	void caseAndTheAggregatesWithoutSourceResolution() throws Exception {
		// IF(cond, a, b) is CASE(null, cond, a, b); a simple CASE compares its input to each WHEN
		FunctionDefinition caseFn = new CaseFunction();
		assertEquals("yes", caseFn.invoke(new Object[] { null, Boolean.TRUE, "yes", "no" }));
		assertEquals("no", caseFn.invoke(new Object[] { null, Boolean.FALSE, "yes", "no" }));
		assertEquals("two", caseFn.invoke(new Object[] { 2L, "1", "one", "2", "two", "other" }));
		assertNull(caseFn.invoke(new Object[] { 3L, "1", "one", "2", "two" }));
		assertEquals("x", new MinFunction2().evaluate3(new Object[] { "x" }));
		assertEquals(10L, new MaxFunction().evaluate3(new Object[] { 3L, 10L, null }));
		assertEquals(2, new CountFunction().evaluate3(new Object[] { "a", null, 0 }));
		assertEquals(2.5, new AvgFunction().evaluate3(new Object[] { 2, "3", null }));
	}

	@Test
	void comparisonsReadBothSidesInTheirCommonType() throws Exception {
		ComparisonEvaluator c = new ComparisonEvaluator();
		assertTrue(c.compare(1L, "1", CompareOperator.EQUAL));
		assertTrue(c.compare("abc", "ABC", CompareOperator.EQUAL));
		assertTrue(c.compare(2.5, "3", CompareOperator.SMALLER));
		assertFalse(c.compare(10L, "9", CompareOperator.SMALLER));
		assertTrue(c.compare(new DateFormatter2(2020, 1, 2), "2020-01-01", CompareOperator.BIGGER));
		assertTrue(c.compare(2L, new Object[] { "1", "2" }, CompareOperator.IN));
		assertTrue(c.compare(null, null, CompareOperator.IS));
		assertTrue(c.compare("true", Boolean.TRUE, CompareOperator.IS));
		assertThrows(QbException3.class, () -> c.compare(1L, "one", CompareOperator.EQUAL));
	}

	@Test
	void scriptScalarFunctionsTakeTheCallArguments() throws Exception {
		XmlRequestResolver left = new LeftFunction();
		assertEquals("Hel", left.resolve(new String[0], new String[] { "Hello", "3" }));
		assertEquals("abXYef", new StuffFunction().resolve(null, new String[] { "abcdef", "3", "2", "XY" }));
		assertEquals("3", new PatIndexFunction().resolve(null, new String[] { "%c_e%", "abcdef" }));
		assertEquals("R163", new SoundexFunction().resolve(null, new String[] { "Robert" }));
		assertEquals("" + Math.atan2(1, 1), new Atan2Function2().resolve(null, new String[] { "1", "1" }));
		assertEquals("1", new StartsWithFunction().resolve(null, new String[] { "QuickBooks", "Quick" }));
		assertEquals("6", new MonthFormatter().resolve(null, new String[] { "2015-06-30" }));
		assertThrows(QbException3.class, () -> left.resolve(null, new String[] { "Hello" }));
		assertThrows(QbException3.class, () -> new Atan2Function2().resolve(null, new String[] { "x", "1" }));
	}

	@Test
	void jsonFunctionsSelectWithJsonPath() throws Exception {
		String json = "{\"Name\": \"Acme \\\"Q\\\"\", \"test\": {\"data\": [1, 2, 3, 4, 5], \"n\": null},"
			+ " \"items\": [{\"id\": 7}, {\"id\": 8}]}";
		JsonExtractFunction extract = new JsonExtractFunction();
		assertEquals("Acme \"Q\"", extract.evaluate(new String[] { json, "$.name" }));
		assertEquals("1,2,3,4,5", extract.evaluate(new String[] { json, "$.test.data" }));
		assertEquals("3", extract.evaluate(new String[] { json, "$.test.data[2]" }));
		assertEquals("8", extract.evaluate(new String[] { json, "$.items[1].id" }));
		assertEquals("{\n  \"id\": 7\n}", extract.evaluate(new String[] { json, "$.items[0]" }));
		assertNull(extract.evaluate(new String[] { json, "$.missing" }));
		assertThrows(QbException3.class, () -> extract.evaluate(new String[] { "{\"a\": [1, 2}", "$.a" }));

		// JSON_MIN / JSON_MAX / JSON_AVG: [x] all, [a..b] from a to b (0-based, both included)
		assertEquals(3.0, new JsonAvgFunction().evaluate3(new Object[] { json, "$.test.data[x]" }));
		assertEquals(4.5, new JsonAvgFunction().evaluate3(new Object[] { "[1,2,3,4,5]", "$[3..]" }));
		assertEquals(2.0, new MinFunction().evaluate3(new Object[] { "[5, 2, null, 9]" }));
		assertEquals("3", new JsonMinFunction().resolve(null, new String[] { "[1,2,3,4,5]", "[2..4]" }));
		assertEquals("3", new JsonMaxFunction().resolve(null, new String[] { "[1,2,3,4,5]", "[..2]" }));
		Vector values = JsonPathUtil.selectValues(new String[] { json, "$.items[x].id" });
		assertEquals(2, values.size());
		assertThrows(QbException3.class, () -> new MinFunction().evaluate3(new Object[] { "[1, \"a\"]" }));
	}
}
