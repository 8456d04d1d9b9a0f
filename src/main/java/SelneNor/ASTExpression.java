package SelneNor;

import java.math.BigDecimal;

/**
 * A parsed calculation expression (see ExpressionParser): evaluates to its value as text.
 */
public class ASTExpression {
  private final ExpressionParser root;

  ASTExpression(ExpressionParser root) {
    this.root = root;
  }

  /**
   * Evaluates the expression.
   * @param values The values the expression is evaluated with (may be null).
   * @return "true" or "false" for a comparison or logical expression, the number in plain decimal
   * text (no trailing zeros) for arithmetic, else the text of the result ("#Error!" where an
   * operation can't take its operands).
   */
  public String evaluate(String[] values) throws ExpressionException {
    Object r = root.evaluate(values);
    if (root.isLogical() && ExpressionParser.isNumeric(r))
      return ExpressionParser.toDouble(r) > 0 ? "true" : "false";
    if (r instanceof Integer || r instanceof Long)
      return r.toString();
    if (r instanceof Number) {
      double d = ((Number) r).doubleValue();
      if (Double.isNaN(d) || Double.isInfinite(d))
        return Double.toString(d);
      if (d == 0)
        return "0";
      return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
    }
    return String.valueOf(r);
  }
}
