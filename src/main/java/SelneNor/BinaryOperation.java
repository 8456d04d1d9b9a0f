/*
 * Models a two-operand expression and computes its value: createContext asks each operand for its
 * value, passes NULL through, then either joins the two texts or parses both as BigDecimal and
 * applies the operator. evaluate delegates to createContext, and isValid and isConstant recurse
 * into both operands. toString rebuilds SQL text and uses precedence to add only the parentheses
 * the tree needs, and clone copies the operands deeply.
 */
package SelneNor;

import java.math.BigDecimal;

/**
 * An arithmetic or concatenation expression: two operands joined with an
 * {@link ArithmeticOperator}.
 */
public class BinaryOperation extends AbstractCopyableDigest {
    private final ArithmeticOperator operator;
    private final AbstractCopyableDigest left;
    private final AbstractCopyableDigest right;

    public BinaryOperation(ArithmeticOperator operator, AbstractCopyableDigest left, AbstractCopyableDigest right) {
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    public ArithmeticOperator getOperator() {
        return operator;
    }

    public AbstractCopyableDigest getLeft() {
        return left;
    }

    public AbstractCopyableDigest getRight() {
        return right;
    }

    @Override
    public boolean isValid() {
        return left != null && right != null && left.isValid() && right.isValid();
    }

    /**
     * The value where both operands are known without a row: the texts joined for CONCAT
     * (and for + when either side is text), else the number worked out. NULL gives NULL.
     */
    @Override
    public SqlValue createContext() throws Exception {
        SqlValue l = left.createContext();
        SqlValue r = right.createContext();
        if (isNull(l) || isNull(r))
            return SqlValue.nullValue();
        // The NULL check comes first, so a NULL operand yields NULL even for CONCAT. If either
        // side is not a NUMBER, + concatenates: a STRING "1" plus a NUMBER 2 gives "12".
        boolean text = l.getValueType() != ValueType.NUMBER || r.getValueType() != ValueType.NUMBER;
        if (operator == ArithmeticOperator.CONCAT || (operator == ArithmeticOperator.PLUS && text))
            return new SqlValue(ValueType.STRING, l.asString("") + r.asString(""));
        // The other operators parse the text form of each side, and a text that is not a number
        // makes the BigDecimal constructor throw NumberFormatException.
        BigDecimal a = new BigDecimal(l.asString("0").trim());
        BigDecimal b = new BigDecimal(r.asString("0").trim());
        BigDecimal result;
        switch (operator) {
            case PLUS: result = a.add(b); break;
            case MINUS: result = a.subtract(b); break;
            case MULTIPLY: result = a.multiply(b); break;
            case DIVIDE:
                if (b.signum() == 0)
                    throw ErrorFactory2.create("QueryException", "Division by zero.");
                // DECIMAL64 caps the quotient at 16 digits, so 1 / 3 gives 0.3333333333333333
                // where an exact divide would throw, and 7 / 2 gives 3.5.
                result = a.divide(b, java.math.MathContext.DECIMAL64);
                break;
            default:
                if (b.signum() == 0)
                    throw ErrorFactory2.create("QueryException", "Division by zero.");
                // The default branch handles MODULUS, and BigDecimal.remainder keeps the
                // dividend's sign, so -7 % 3 is -1.
                result = a.remainder(b);
                break;
        }
        // Trailing zeros are dropped and plain notation is kept: 1.50 + 2.50 gives 4.00, which is
        // returned as "4".
        return new SqlValue(ValueType.NUMBER, result.stripTrailingZeros().toPlainString());
    }

    @Override
    public boolean isConstant() {
        // The expression is constant only when both sides exist and are constant, so any
        // non-constant operand below makes the whole expression non-constant.
        return getLeft() != null && getLeft().isConstant() && getRight() != null && getRight().isConstant();
    }

    @Override
    public SqlValue evaluate() throws Exception {
        return createContext();
    }

    private static boolean isNull(SqlValue v) {
        return v == null || v.getValueType() == ValueType.NULL || v.getValue() == null;
    }

    @Override
    public Object clone() {
        // Each operand is cloned as well, so the copy shares no subtree with this node.
        return new BinaryOperation(operator, (AbstractCopyableDigest) left.clone(), (AbstractCopyableDigest) right.clone());
    }

    @Override
    protected void copyFrom(AbstractCopyableDigest other) {
        // the operator and operands are given to the constructor; clone() copies them
    }

    /** The SQL text of an arithmetic operator. */
    public static String symbol(ArithmeticOperator operator) {
        switch (operator) {
            case CONCAT: return "||";
            case PLUS: return "+";
            case MINUS: return "-";
            case MULTIPLY: return "*";
            case DIVIDE: return "/";
            default: return "%";
        }
    }

    /** How tightly the operator binds: * / % before + - ||. */
    public static int precedence(ArithmeticOperator operator) {
        return operator == ArithmeticOperator.MULTIPLY || operator == ArithmeticOperator.DIVIDE
                || operator == ArithmeticOperator.MODULUS ? 2 : 1;
    }

    @Override
    public String toString() {
        return operand(left, false) + " " + symbol(operator) + " " + operand(right, true);
    }

    // parentheses where the operand binds less tightly (or as tightly, on the right)
    private String operand(AbstractCopyableDigest node, boolean rightSide) {
        if (node instanceof BinaryOperation) {
            int inner = precedence(((BinaryOperation) node).operator);
            int outer = precedence(operator);
            // The right child gets parentheses at equal precedence, which keeps a - (b - c)
            // distinct from a - b - c, where the left child needs none. A lower-precedence child
            // is wrapped on either side, as in (a + b) * c.
            if (inner < outer || (rightSide && inner == outer))
                return "(" + node + ")";
        }
        return String.valueOf(node);
    }
}
