package SelneNor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The expr(expression) formatter: the expression parser and the values it computes. */
public class CalcFunctionTest {

    private static String calc(String expression) throws QbException3 {
        return new CalcFunction().resolve(new String[0], new String[] { expression });
    }

    @Test
    public void evaluatesExpressions() throws Exception {
        // the formatter's own self-test vectors
        assertEquals("270", calc("12+34+56+78+90"));
        assertEquals("-21", calc("-15*2+3*(1+2)"));
        assertEquals("-78.2", calc("1+((2-3)*4/5%(6+7)-8)*9"));
        assertEquals("0", calc("-1--1"));
        assertEquals("0.6600000000000001", calc("1.1+2.2-3.3*4.4/5.5%6.6"));
        assertEquals("-2", calc("~1|2&3^4"));
        assertEquals("true", calc("true || true && false"));
        assertEquals("true", calc("1>=2 || 3!=4 && 5<=5"));
        assertEquals("true", calc("1+2-3* 4/5 >=6<=7>8 <9&&10||11& 12|13**14%15^(16+17)"));
        assertEquals("-2", calc("!!!!true+~~~~~2"));
        assertEquals("54", calc("3**3*2"));
        // text operands
        assertEquals("abc", calc("'ab' + 'c'"));
        assertEquals("false", calc("'abc' == 'abd'"));
        assertEquals("#Error!", calc("abc + 1"));
        assertEquals("", calc(""));
    }

    @Test
    public void pointsAtSyntaxErrors() {
        QbException3 e = assertThrows(QbException3.class, () -> calc("1 + (2"));
        assertTrue(e.getMessage().startsWith("Invalid expression syntax."));
        assertTrue(e.getMessage().endsWith("1 + (2" + StringUtils2.NEWLINE + "      ^"), e.getMessage());
        assertThrows(QbException3.class, () -> calc("1 2"));
        assertThrows(QbException3.class, () -> new CalcFunction().resolve(new String[0], new String[0]));
    }
}
