/*
 * Implements JSON_AVG: each parameter is turned into a string, JsonPathUtil.selectValues picks
 * values from them, and the mean of the non-null picks is returned as a Double.
 */
package SelneNor;

import java.util.Iterator;
import java.util.Vector;

public class JsonAvgFunction extends AbstractFunction
{
  public JsonAvgFunction()
  {
    super("JSON_AVG", 8, 1, 2);
  }

  @Override
  public Object evaluate3(Object[] params) throws Exception
  {
    checkParams(params);

    String[] svals = new String[params.length];

    for (int i = 0; i < params.length; i++)
    {
      Object o = params[i];
      svals[i] = sharedParser.asString(o, (String) null);
    }

    Vector res = JsonPathUtil.selectValues(svals);

    double avg = 0.0D;
    int j = 0;

    // null entries are not counted in the average
    for (Iterator it = res.iterator(); it.hasNext(); )
    {
      Object v = it.next();

      if (v != null)
      {
        j++;

        String s = (String)v;

        double d = 0.0D;
        try {
          // A conversion failure becomes a Function error naming the value, so one bad entry fails
          // the whole call.
          d = StringUtils2.toDouble(s, 0.0D);
        } catch (Exception ex) {
          throw ErrorFactory2.newException("Function", ErrorFactory2.formatMessage("The value {0} is not a numeric.", new Object[] { s }), new Object[0]);
        }

        avg += d;
      }

    }

    // With no non-null values the result is 0.0; otherwise e.g. picks "2", null, "4" give 6.0 / 2
    // = 3.0.
    if (j == 0) {
      return Double.valueOf(avg);
    }

    return Double.valueOf(avg / j);
  }
}
