package SelneNor;

import java.util.regex.Pattern;

/**
 * A node of a calculation expression tree (the expr() formatter), and the parser that builds the
 * tree from the expression text.
 * <p>
 * Operators, loosest first: {@code ||}; {@code &&}; {@code |}; {@code ^}; {@code &};
 * {@code == != <> like matches}; {@code < <= >= >}; {@code + -}; {@code * / \ %}; the unary
 * {@code - + ! ~}; {@code **} (right to left). Operands: numbers, true and false (1 and 0), quoted
 * strings, bare words (text that only string-aware operations accept) and parenthesized expressions.
 * A binary operator's code carries its precedence in its tens (21 {@code **} ... 111 {@code ||}).
 */
public abstract class ExpressionParser {
  private static final Pattern NUMBER = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");

  private final int precedence;
  boolean strict = true;
  boolean logical;

  protected ExpressionParser(int precedence) {
    this.precedence = precedence;
  }

  /** The value of the node: a Number, or a String for text and errors ("#Error!"). */
  protected abstract Object evaluate(String[] values) throws ExpressionException;

  /** The precedence of the operation the node stands for (the tens of its code; 0 for operands). */
  public int getPrecedence() {
    return precedence;
  }

  /** Whether text operands are compared and joined as text (else they give "#Error!"). */
  protected boolean isStrict() {
    return strict;
  }

  /** Whether the value of the node is a truth value (comparisons, logical operators, true/false). */
  boolean isLogical() {
    return logical;
  }

  protected static boolean isNumeric(Object o) {
    if (o instanceof Number)
      return true;
    return o instanceof String && NUMBER.matcher(((String) o).trim()).matches();
  }

  protected static double toDouble(Object o) {
    if (o instanceof Number)
      return ((Number) o).doubleValue();
    return Double.parseDouble(o.toString().trim());
  }

  /**
   * Parses an expression.
   * @param text The expression text.
   * @return The expression tree.
   * @throws ExpressionException at a syntax error, with its 1-based position.
   */
  public static ASTExpression parse(String text) throws ExpressionException {
    Parser p = new Parser(text);
    ExpressionParser root = p.parseBinary(0);
    p.skipSpaces();
    if (p.pos < text.length())
      throw new ExpressionException("Operator expected.", p.pos + 1);
    return new ASTExpression(root);
  }

  /** A number, truth value or text. */
  private static class Operand extends ExpressionParser {
    private final Object value;

    Operand(Object value) {
      super(0);
      this.value = value;
    }

    @Override
    protected Object evaluate(String[] values) {
      return value;
    }
  }

  /** Negation (-), plus (+), logical not (!) and bitwise complement (~). */
  private static class Unary extends ExpressionParser {
    private final char operator;
    private final ExpressionParser operand;

    Unary(char operator, ExpressionParser operand) {
      super(1);
      this.operator = operator;
      this.operand = operand;
    }

    @Override
    protected Object evaluate(String[] values) throws ExpressionException {
      Object v = operand.evaluate(values);
      if (!isNumeric(v))
        return "#Error!";
      switch (operator) {
        case '-':
          return (v instanceof Integer) ? (Object) Integer.valueOf(-((Integer) v).intValue()) : (Object) Double.valueOf(-toDouble(v));
        case '!':
          return toDouble(v) > 0 ? 0 : 1;
        case '~':
          return ~(int) toDouble(v);
        default:
          return (v instanceof Number) ? v : (Object) Double.valueOf(toDouble(v));
      }
    }
  }

  /** Reads the expression text by recursive descent. */
  private static class Parser {
    /** The binary operator levels, loosest first (the tens of the codes). */
    private static final int[] LEVELS = { 11, 10, 9, 8, 7, 6, 5, 4, 3 };

    private final String text;
    private int pos;

    Parser(String text) {
      this.text = text;
    }

    void skipSpaces() {
      while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
        pos++;
    }

    private boolean startsWith(String s) {
      return text.startsWith(s, pos);
    }

    private boolean startsWithWord(String word) {
      int end = pos + word.length();
      return text.regionMatches(true, pos, word, 0, word.length())
          && (end >= text.length() || !isWordChar(text.charAt(end)));
    }

    private static boolean isWordChar(char c) {
      return Character.isLetterOrDigit(c) || c == '_' || c == '.';
    }

    /** The code of the binary operator at the position (0 if none), its length in len[0]. */
    private int peekBinary(int[] len) {
      skipSpaces();
      String[] ops = { "**", "||", "&&", "==", "!=", "<>", "<=", ">=", "<", ">", "+", "-", "*", "/", "\\", "%", "&", "|", "^" };
      int[] codes = { 21, 111, 101, 61, 62, 62, 52, 53, 51, 54, 41, 42, 31, 32, 34, 33, 71, 91, 81 };
      for (int i = 0; i < ops.length; i++) {
        if (startsWith(ops[i])) {
          len[0] = ops[i].length();
          return codes[i];
        }
      }
      if (startsWithWord("like")) {
        len[0] = 4;
        return 63;
      }
      if (startsWithWord("matches")) {
        len[0] = 7;
        return 64;
      }
      return 0;
    }

    /** Left-to-right binary operations of a level and the tighter ones. */
    ExpressionParser parseBinary(int level) throws ExpressionException {
      if (level >= LEVELS.length)
        return parseUnary();
      ExpressionParser left = parseBinary(level + 1);
      int[] len = new int[1];
      while (true) {
        int code = peekBinary(len);
        if (code == 0 || code / 10 != LEVELS[level])
          return left;
        pos += len[0];
        ExpressionParser right = parseBinary(level + 1);
        left = binary(code, left, right);
      }
    }

    private ExpressionParser parseUnary() throws ExpressionException {
      skipSpaces();
      if (pos < text.length() && "-+!~".indexOf(text.charAt(pos)) >= 0) {
        char op = text.charAt(pos++);
        ExpressionParser operand = parseUnary();
        Unary u = new Unary(op, operand);
        u.strict = operand.strict;
        u.logical = op == '!' || (op == '+' && operand.logical);
        return u;
      }
      return parsePower();
    }

    /** a ** b, right to left; the exponent may carry a sign. */
    private ExpressionParser parsePower() throws ExpressionException {
      ExpressionParser base = parsePrimary();
      int[] len = new int[1];
      if (peekBinary(len) == 21) {
        pos += len[0];
        return binary(21, base, parseUnary());
      }
      return base;
    }

    private ExpressionParser binary(int code, ExpressionParser left, ExpressionParser right) {
      // FormulaOperation takes the right operand first
      FormulaOperation b = new FormulaOperation(code, right, left, code / 10);
      b.strict = left.strict && right.strict;
      b.logical = (code >= 51 && code <= 64) || code == 101 || code == 111;
      return b;
    }

    private ExpressionParser parsePrimary() throws ExpressionException {
      skipSpaces();
      if (pos >= text.length())
        throw new ExpressionException("Unexpected end of expression.", text.length() + 1);
      char c = text.charAt(pos);
      int start = pos;
      if (c == '(') {
        pos++;
        ExpressionParser inner = parseBinary(0);
        skipSpaces();
        if (pos >= text.length() || text.charAt(pos) != ')')
          throw new ExpressionException("Missing closing parenthesis.", pos + 1);
        pos++;
        return inner;
      }
      if (c == '\'' || c == '"') {
        StringBuilder sb = new StringBuilder();
        pos++;
        while (true) {
          if (pos >= text.length())
            throw new ExpressionException("Unterminated string.", start + 1);
          char ch = text.charAt(pos++);
          if (ch == c) {
            if (pos < text.length() && text.charAt(pos) == c) {
              sb.append(c);
              pos++;
              continue;
            }
            break;
          }
          sb.append(ch);
        }
        return new Operand(sb.toString());
      }
      if (Character.isDigit(c) || c == '.') {
        while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.'))
          pos++;
        if (pos < text.length() && (text.charAt(pos) == 'e' || text.charAt(pos) == 'E')) {
          int save = pos++;
          if (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-'))
            pos++;
          if (pos < text.length() && Character.isDigit(text.charAt(pos))) {
            while (pos < text.length() && Character.isDigit(text.charAt(pos)))
              pos++;
          } else {
            pos = save;
          }
        }
        String number = text.substring(start, pos);
        if (!NUMBER.matcher(number).matches())
          throw new ExpressionException("Invalid number [" + number + "].", start + 1);
        return new Operand(Double.valueOf(number));
      }
      if (isWordChar(c)) {
        while (pos < text.length() && isWordChar(text.charAt(pos)))
          pos++;
        String word = text.substring(start, pos);
        if (word.equalsIgnoreCase("true") || word.equalsIgnoreCase("false")) {
          Operand o = new Operand(Integer.valueOf(word.equalsIgnoreCase("true") ? 1 : 0));
          o.logical = true;
          return o;
        }
        // a bare word is text, which arithmetic can't take
        Operand o = new Operand(word);
        o.strict = false;
        return o;
      }
      throw new ExpressionException("Operand expected.", pos + 1);
    }
  }
}
