package SelneNor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The [attr | name(args)] formatters, called the way the script engine calls them: resolve(values, args). */
public class AttributeFormattersTest {

    private static String run(XmlRequestResolver f, String value, String... args) throws QbException3 {
        return f.resolve(new String[] { value }, args);
    }

    @Test
    public void formatsStrings() throws Exception {
        assertEquals("**ab*", run(new CenterFormatter(), "ab", "5", "*"));
        assertEquals("ab...", run(new LeftJustifyFunction(), "ab", "5", "."));
        assertEquals("cde", run(new SubstringFormatter(), "abcdef", "2", "3"));
        assertEquals("c", run(new TokenAtIndexFormatter(), "a,b,c", ",", "-1"));
        assertEquals("", run(new TokenAtIndexFormatter(), "a,b,c", ",", "4"));
        assertEquals("3", run(new IndexOfFunction(), "abcabc", "a", "1"));
        assertEquals("3", run(new RssFunctionLimitedLastIndexOf(), "abcabc", "a"));
        assertEquals("yes", run(new ContainsFormatter(), "hello", "ell", "yes", "no"));
        assertEquals("false", run(new NotEqualsFormatter(), "a", "a"));
        assertEquals("false", run(new AlphanumericFormatter(), "ab-1"));
        assertEquals("Y", run(new BooleanSelector(), "yes", "Y", "N"));
        assertEquals("abc", run(new WhitespaceFormatter(), " a b\tc "));
        assertEquals("a-b-c", new ImplodeFunction().resolve(new String[] { "a", "b", "c" }, new String[] { "-" }));
        assertEquals("a,b", new AttributeConcatFunction().resolve(new String[] { "a", "b" }, new String[0]));
        assertEquals("2", new ArrayFindFunction().resolve(new String[] { "x", "y" }, new String[] { "y" }));
        assertEquals("dflt", run(new EmptyOrDefaultFunction(), "", "dflt"));
        assertEquals("March", run(new MonthNameFormatter(), "3"));
    }

    @Test
    public void computesNumbers() throws Exception {
        assertEquals("2", run(new CeilFunction(), "1.2"));
        assertEquals("-2", run(new FloorFunction2(), "-1.5"));
        assertEquals("4.5", run(new MultiplyFunction(), "1.5", "3"));
        assertEquals("3.5", run(new RssDivideFunction(), "7"));
        assertEquals("1,234.57", run(new DecimalFormatFunction(), "1234.567"));
        assertEquals("$1,234.6", run(new CurrencyFormatter(), "1234.56", "1"));
        assertEquals("true", run(new GreaterThanFunction(), "10", "9.5"));
        String r = run(new RandomIntegerFunction(), null, "5");
        assertTrue(Integer.parseInt(r) >= 0 && Integer.parseInt(r) < 5);
    }

    @Test
    public void readsAndShiftsDates() throws Exception {
        assertEquals("2024-02-29", run(new DateAddFunction(), "2024-02-28", "day", "1", "yyyy-MM-dd"));
        assertEquals("2025-02-28", run(new DateAddFunction(), "2024-02-29", "year", "1", "yyyy-MM-dd"));
        assertEquals("0", run(new DayOfWeekFunction(), "2024-01-01"));
        assertEquals("Sunday", run(new DayOfWeekFormatter(), "2024-01-07"));
        assertEquals("366", run(new DayOfYearFunction(), "2024-12-31"));
        assertEquals("9", run(new DayOfMonthFormatter(), "2024-01-09"));
        assertEquals("45", run(new DateDiffFunction(), "2024-02-15", "day", "2024-01-01"));
        assertEquals("1", run(new DateDiffFunction2(), "2024-01-01", "2024-01-02"));
        assertEquals("01/09/2024", run(new DateFormatFunction(), "2024-01-09", "MM/dd/yyyy"));
        // a Windows file time (100 ns since 1601) read and written back
        assertEquals("2021-01-01 00:00:00Z", run(new FileTimeFormatter(), "132539328000000000", "u"));
        assertEquals("132539328000000000", run(new FileTimeFormatter(), "132539328000000000", "file"));
    }

    @Test
    public void escapesMarkupAndUrls() throws Exception {
        assertEquals("a&lt;b &amp; c", run(new HtmlEscapeFunction(), "a<b & c"));
        assertEquals("a<b & c", run(new HtmlDecodeFormatter(), "a&lt;b &amp; c"));
        String url = run(new UrlEncodeFormatter(), "a b&c=d/\u00e9");
        assertEquals("a b&c=d/\u00e9", run(new UrlDecodeFormatter(), url));
        assertEquals("a\\\"b\\n", run(new JsonEscapeFormatter(), "a\"b\n"));
        assertEquals("<a href=\"x?a=1&amp;b=2\">T&amp;C</a>", run(new LinkFormatter(), "T&C", "x?a=1&b=2"));
        assertEquals("<span style=\"color:&quot;red\">x</span>", run(new StyleFormatter(), "x", "color:\"red"));
        String button = new YuiButtonFormatter().resolve(new String[0], new String[] { "ok", "Go" });
        assertTrue(button.contains("<link rel=\"stylesheet\" type=\"text/css\" href=\"/build/button/assets/skins/sam/button.css\" />"));
        assertTrue(button.contains("<div id='okHolder'></div>"));
    }

    @Test
    public void rejectsWrongCalls() {
        QbException3 e = assertThrows(QbException3.class, () -> new TrimFormatter().resolve(new String[] { "a", "b" }, new String[0]));
        assertTrue(e.getMessage().contains("single valued"));
        assertThrows(QbException3.class, () -> new TrimFormatter().resolve(new String[] { null }, new String[0]));
        assertThrows(QbException3.class, () -> run(new SubstringFormatter(), "abc"));
        assertThrows(QbException3.class, () -> run(new DateAddFunction(), "2024-01-01", "fortnight"));
        assertThrows(QbException3.class, () -> run(new FileTimeFormatter(), "not a number"));
        assertThrows(QbException3.class, () -> new YuiButtonFormatter().resolve(new String[0], new String[0]));
    }
}
