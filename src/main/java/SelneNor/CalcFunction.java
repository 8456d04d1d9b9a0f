/*
 * Evaluates an arithmetic, bitwise or logical expression string as an XmlRequestResolver. resolve
 * parses the first input with ExpressionParser and returns the value of the resulting tree's
 * evaluate(null). Parse errors become a message with a caret under the failing position. getName
 * supplies XML metadata for that input and output, and runSelfTests runs checkExpression over
 * fixed expression and result pairs.
 */
package SelneNor;

public class CalcFunction implements XmlRequestResolver
{
  @Override
  public String getName()
  {
    // Returns descriptive XML metadata rather than a bare name: one input, expression, and one
    // output.
    return new StringBuilder().append("<rsb:info title='[rss:attr | expr(expression)]' desc='Evaluates the mathematical expression.'>").
        append("<ns prefix=String         name=http://www.vendor.example/formatters/string />").
        append("<input name='expression' desc='The expression.'/>").
        append("<output desc='The value of the expression.'/>").
        append("</rsb:info>").toString();
  }

  @Override
  public String resolve(String[] params, String[] params1) throws QbException3
  {
    // Only params1 is read; an empty array throws before any parsing, and entries after the first
    // are ignored.
    if (params1.length < 1)
      throw new QbException3(StringUtils2.nameOf(this), "You must set one parameter.");

    String exp = params1[0];
    // Empty input is returned unchanged and never reaches the parser.
    if( StringUtils2.isEmpty(exp) )
      return exp;

    try
    {
      //parse the expression
      ASTExpression node = ExpressionParser.parse(exp);
      
      //evaluate
      return (node.evaluate(null));
    }
    catch (ExpressionException e)
    {
      String error = "Invalid expression syntax.";
      // The caret sits under the 1-based error position: if the exception reports position 3, two
      // spaces and then ^ are written under the third character. A position of 0 or less yields
      // only the first sentence.
      if( e.getPosition() > 0 )
      {
        error += StringUtils2.NEWLINE + exp + StringUtils2.NEWLINE;
        for( int i = 0; i < e.getPosition()-1; i++ )
          error += " ";
        error += "^";
      }
      throw new WrappedOAuthException(error);
    }
  }

  /**
   * Each case prints Passed or a Failed line with the expected and actual text and throws nothing.
   * Results are compared as exact strings, which is why expected values carry full floating-point
   * digits.
   */
  public static void runSelfTests(String[] args)
  {
    checkExpression("12+34+56+78+90", "270");
    checkExpression("-15*2+3*(1+2)", "-21");
    checkExpression("1+((2-3)*4/5%(6+7)-8)*9", "-78.2");
    checkExpression("-1--1", "0");
    checkExpression("1.1+2.2-3.3*4.4/5.5%6.6", "0.6600000000000001"); //0.66
    checkExpression("~1|2&3^4", "-2");
    checkExpression("true || true && false", "true");
    checkExpression("1>=2 || 3!=4 && 5<=5", "true");
    checkExpression("1+2-3* 4/5 >=6<=7", "true"); //true!
    checkExpression("1+2-3* 4/5 >=6<=7>8 <9&&10||11& 12|13**14%15^(16+17)", "true");
    checkExpression("!!!!true+~~~~~2", "-2");
    checkExpression("3**3*2", "54");


  }

  private static void checkExpression( String exp, String res )
  {
    try
    {
      //parse the expression
      ASTExpression node = ExpressionParser.parse(exp);

      //evaluate
      String rst = node.evaluate(null);
      if( rst.equals(res) )
        System.out.println("Passed...");
      else
        System.out.println("Failed:[" + "calc:" + exp + ", expected:" + res + ", result:" + rst + "]...");
    }
    catch (ExpressionException e)
    {
      // Parse errors are caught per case, so one bad expression does not stop the remaining
      // checks.
      System.out.println("Failed:" + StringUtils2.messageOf(e));
    }
  }
}
