/*
 * Returns part of a string given a 1-based start and a length, clamping at the ends rather than
 * failing.
 */
package SelneNor;

public class SubstringFunction extends AbstractFunction {
    public SubstringFunction() {
        super("SUBSTRING", 12, 3, 3);

    }

    @Override
    public Object evaluate3(Object[] objects) throws Exception {
        int start = -1;
        int length = -1;
        checkParams(objects);

        if (objects[0] == null)
            return null;

        String s = sharedParser.asString(objects[0], (String) null);

        // the start position is 1-based
        start = sharedParser.asInt(objects[1], 0) - 1;

        // A start of 0 or below is treated as 1.
        if (start < 0)
            start = 0;

        if (start >= s.length())
            return "";

        // For example, "hello" with start 2 and length 3 gives index 1 and substring(1, 4) =
        // "ell". A length running past the end is cut at the string's end.
        length = sharedParser.asInt(objects[2], 0);

        if (length < 0)
            throw ErrorFactory2.create("Function", ErrorFactory2.localize("You must specify a positive number for the length."), new Object[0]);
        else
            return s.substring(start, Math.min(s.length(), start + length));
    }
}
