/*
 * Formatter that returns a random integer, limited by an optional argument with a default of 100.
 * A single Random instance is shared by every instance of the class. getName returns the rsb:info
 * markup that describes the formatter. format ignores the value it is given and uses only the
 * first argument.
 */
package SelneNor;

import java.util.Random;

public class RandomIntegerFunction extends AttributeFormatter implements XmlRequestResolver {
    private static final Random random = new Random();

    @Override
    public String getName() {
        return ("<rsb:info title='[rss:attr | " + StringUtils2.simpleName(this) + "([integer_value])]' desc='Returns a random integer between 0 and the parameter value.'>") + "<ns prefix=Math             name=http://www.rssbus.com/formatters/math />" + "<input name='value' desc='The optional value that limits the highest possible random integer. Default is 100.' default='100' />" + "<output desc='A random integer between 0 and the specified value.'/>" + "</rsb:info>";
    }

    @Override
    public String format(String value, String[] args) throws QbException3 {
        int max = 100;
        if (args != null && args.length > 0) {
            max = StringUtils2.parseInt(args[0], 100);
        }
        // Random.nextInt excludes its bound, so a limit of 100 yields 0 to 99. A zero or negative
        // limit makes nextInt throw IllegalArgumentException.
        return StringUtils2.format(random.nextInt(max));
    }
}
