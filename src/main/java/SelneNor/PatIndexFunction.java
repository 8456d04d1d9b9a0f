/*
 * Evaluates PATINDEX by turning a pattern with a leading or trailing % into a Java regular
 * expression. It returns the 1-based start of the first match in the second argument, or 0 when
 * nothing matches. A pattern with no % at either end returns 0 without searching, and a null or
 * empty pattern returns null.
 */
package SelneNor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements the PATINDEX function.
 */
public class PatIndexFunction extends BaseScalarFunction implements XmlRequestResolver {

    @Override
    public String getName() {
        StringBuffer sb = new StringBuffer();
        sb.append("<rsb:info title='PATINDEX(pattern, expression)' desc='Returns the starting position of the first occurrence of the pattern in the expression. Returns 0 if the pattern is not found.'>");
        sb.append("<ns prefix=SqlString         name=http://formatters.example/formatters/string />");
        sb.append("<input name='pattern' desc='The character expression that contains the sequence to be found. The wild-card character % can be used only at the start or end of the expression.' req='true'/>");
        sb.append("<input name='expression' desc='The expression, typically a column, to search for the pattern.' req='true'/>");
        sb.append("<output desc='The starting position of the first occurrence of the pattern in the expression.' xs:type='int'/>");
        sb.append("</rsb:info>");
        return sb.toString();
    }

    @Override
    public String evaluate(String[] atts) throws QbException3 {
        if (atts[0] == null || atts[0].length() <= 0)
            return null;

        String pattern = atts[0];
        boolean startsLike = false;
        boolean endsLike = false;

        if (pattern.startsWith("%"))
            startsLike = true;

        if (pattern.endsWith("%"))
            endsLike = true;

        // With % at both ends, the pattern is stripped and matched anywhere. A leading % alone
        // anchors the match to the end with $, and a trailing % alone anchors it to the start with
        // ^. For example, "%ab" becomes "ab$".
        if (startsLike && endsLike) {
            pattern = pattern.substring(1, pattern.length() - 1);
        }
        else if (startsLike && !endsLike) {
            pattern = pattern.substring(1);
            pattern += "$";
        }
        else if (!startsLike && endsLike) {
            pattern = pattern.substring(0, pattern.length() - 1);
            pattern = "^" + pattern;
        }
        else
            return "0";

        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            // Each _ becomes .+, so it matches one or more characters. Every other character is
            // copied as written.
            if (c == '_')
                sb.append(".+");
            else
                sb.append(c);
        }

        pattern = sb.toString();

        Pattern cp = Pattern.compile(pattern);
        Matcher matcher = cp.matcher(atts[1]);

        if (matcher.find()) {
            // matcher.start is 0-based, so 1 is added. For example, "ab$" against "xxab" starts at
            // index 2 and returns "3".
            return "" + (matcher.start() + 1);
        }
        else {
            return "0";
        }
    }
}
