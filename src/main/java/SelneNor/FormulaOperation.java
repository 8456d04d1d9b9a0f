package SelneNor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

// an expression tree node representing a binary operation
class FormulaOperation extends ExpressionParser {
    private int operator;
    private ExpressionParser leftOperand;
    private ExpressionParser rightOperand;
    
    public FormulaOperation(int operator, ExpressionParser leftOperand, ExpressionParser rightOperand, int leftPrecedence) {
        super(leftPrecedence);
        
        this.leftOperand = leftOperand;
        this.rightOperand = rightOperand;
        this.operator = operator;
    }
    
    // evaluate left and right operands
    @Override
    protected Object evaluate(String[] values) throws ExpressionException {
        Object leftOperand = this.leftOperand.evaluate(values);
        Object rightOperand = this.rightOperand.evaluate(values);

        if (isNumeric(leftOperand) && isNumeric(rightOperand)) {
            return applyNumericOperator(toDouble(leftOperand), toDouble(rightOperand));
        }
        else if (!this.isStrict()) {
            return "#Error!";
        }
        else {
            return applyStringOperator(isNumeric(leftOperand) ? StringUtils2.formatNumber(toDouble(leftOperand)) : leftOperand.toString(), 
                isNumeric(rightOperand) ? StringUtils2.formatNumber(toDouble(rightOperand)) : rightOperand.toString());
        }
    }

    // apply operator to string operands
    private Object applyStringOperator(String leftOperand, String rightOperand) {
        switch (this.operator) {
            case 54:
                return (rightOperand.compareTo(leftOperand) > 0) ? 1 : 0;
            case 51:
                return (rightOperand.compareTo(leftOperand) < 0) ? 1 : 0;
            case 53:
                return (rightOperand.compareTo(leftOperand) >= 0) ? 1 : 0;
            case 52:
                return (rightOperand.compareTo(leftOperand) <= 0) ? 1 : 0;
            case 61:
                return (rightOperand.equals(leftOperand)) ? 1 : 0;
            case 62:
                return (rightOperand.equals(leftOperand)) ? 0 : 1;
            case 41:
                return rightOperand + leftOperand;
                
            case 101:
                try {
                    return StringUtils2.isParsable(rightOperand, false) && StringUtils2.isParsable(leftOperand, false) ? 1 : 0;
                }
                catch (Exception e) {
                    return StringUtils2.isBlank(rightOperand) || StringUtils2.isBlank(leftOperand) ? 0 : 1;
                }
            case 111:
                try {
                    return StringUtils2.isParsable(rightOperand, false) || StringUtils2.isParsable(leftOperand, false) ? 1 : 0;
                }
                catch (Exception e) {
                    return StringUtils2.isBlank(rightOperand) && StringUtils2.isBlank(leftOperand) ? 0 : 1;
                }  
            case 63:
                return LikeMatcher.matches(rightOperand, leftOperand) ? 1 : 0;
            case 64:
                Pattern pat = Pattern.compile(leftOperand);
                Matcher mat = pat.matcher(rightOperand);
                    return mat.find() ? 1 : 0;
            default: // unsupported operator
                return "#Error!";
        }
    }

    // apply operator to numeric operands
    private Object applyNumericOperator(double leftOperand, double rightOperand) {
		switch (this.operator) {
			case 32: return rightOperand/leftOperand;  
			case 34: return (int)(rightOperand/leftOperand);
			case 21: return Math.pow(rightOperand, leftOperand);
			case 33: return rightOperand % leftOperand;
			case 31: return rightOperand*leftOperand;
			case 41: return rightOperand + leftOperand;
			case 42: return rightOperand - leftOperand;
			case 54: return (rightOperand > leftOperand) ? 1 : 0;
			case 51: return (rightOperand < leftOperand) ? 1 : 0;
			case 53: return (rightOperand >= leftOperand) ? 1 : 0;
			case 52: return (rightOperand <= leftOperand) ? 1 : 0;
			case 61: return (rightOperand == leftOperand) ? 1 : 0;
			case 62: return (rightOperand != leftOperand) ? 1 : 0;
			case 71: return ((int)rightOperand & (int)leftOperand);
			case 91: return ((int)rightOperand | (int)leftOperand);
			case 81: return ((int)rightOperand ^ (int)leftOperand);

            case 101: return (rightOperand > 0 && leftOperand > 0) ? 1 : 0;
            case 111: return (rightOperand > 0 || leftOperand > 0) ? 1 : 0;

            default: // unsupported operator
                return "#Error!";
        }  
	}    

    @Override
    public int getPrecedence() {
        // use the right operand's precedence
        return this.rightOperand.getPrecedence();
    }
}
