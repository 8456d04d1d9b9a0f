/*
 * Evaluates one comparison between two loosely typed values. compare dispatches on the operator.
 * The equality, ordering and text helpers pick a common type with commonType, convert both values
 * to it through one shared SharedParser, and compare them in that type. IN and IS skip commonType:
 * IN repeats the equality test over an array, and IS handles NULL and booleans. A null right
 * operand makes the string and numeric branches return false, and each negated operator inverts
 * its positive helper.
 */
package SelneNor;

public class ComparisonEvaluator {
    private static final int TYPE_NONE = 0;    
    private static final int TYPE_STRING = 1;          
    private static final int TYPE_LONG = 2;                          
    private static final int TYPE_DOUBLE = 3;
    private static final int TYPE_DATE = 4;
   
    /**
     * Static, so every evaluator shares this one converter.
     */
    private static SharedParser converter = new SharedParser();
    
    /**
     * Operators outside the listed cases evaluate to false rather than throwing. Because NOT_EQUAL
     * inverts isEqual, a null right operand makes = false and <> true.
     */
    public boolean compare(Object leftValue, Object rightValue, CompareOperator op) throws Exception {
        switch (op) {
            case EQUAL:                 return isEqual(leftValue, rightValue);
            case NOT_EQUAL:             return !isEqual(leftValue, rightValue);
            case BIGGER:                return isGreater(leftValue, rightValue, false);
            case BIGGER_EQUAL:          return isGreater(leftValue, rightValue, true);
            case SMALLER:               return isLess(leftValue, rightValue, false);
            case SMALLER_EQUAL:         return isLess(leftValue, rightValue, true);

            case IN:                    return isIn(leftValue, rightValue);
            case NOT_IN:                return !isIn(leftValue, rightValue);           
            case CONTAINS:              return contains(leftValue, rightValue);
            case LIKE:                  return like(leftValue, rightValue);            
            case IS:                    return isValue(leftValue, rightValue);
            case IS_NOT:                return !isValue(leftValue, rightValue);                                                 

            default:                    return false;
        }
    }
    
    // find the common type of both operands
    private static int commonType(Object leftOperand, Object rightOperand) {
        // The checks run in a fixed order and the first match wins. A Boolean beside anything is
        // compared as a long, a date beside a number as a date, and an Integer beside a Double as
        // a double. Two nulls, or two values of other classes, fall through to string comparison.
        if (isBoolean(leftOperand) || isBoolean(rightOperand)) {
            // just use boolean as integer (which can be converted to double)
            return TYPE_LONG;
        }
        else if (isDate(leftOperand) || isDate(rightOperand)) {
            return TYPE_DATE;
        }
        else if (isFloating(leftOperand) || isFloating(rightOperand)) {
            return TYPE_DOUBLE;    
        }
        else if (isIntegral(leftOperand) || isIntegral(rightOperand)) {
            return TYPE_LONG;    
        }
        else {
            return TYPE_STRING;        
        }
    }
    
    private static boolean isIntegral(Object value) {
        return (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte);
    }

    private static boolean isFloating(Object value) {
        return (value instanceof Double || value instanceof Float);
    }
    
    private static boolean isDate(Object value) {
        return value instanceof DateFormatter2;
    }
    
    private static boolean isBoolean(Object value) {
        return (value instanceof Boolean);
    }

    private static boolean isEqual(Object leftOperand, Object rightOperand) throws Exception {
        int type = commonType(leftOperand, rightOperand);
        
        if (type == TYPE_STRING) {
            // Equality of texts ignores case, so "abc" equals "ABC", while the ordered comparisons
            // below use compareTo and do take case into account.
            return rightOperand != null && (StringUtils2.equalsIgnoreCase(converter.convert(leftOperand, ""), converter.convert(rightOperand, "")));  
        }
        else if (type == TYPE_LONG) {
            // Mixed integral classes such as Integer and Long are compared here as longs. An
            // Integer beside a Double goes to the double branch instead, because commonType checks
            // floating types first.
            return rightOperand != null && (converter.convert(leftOperand, 0L) == converter.convert(rightOperand, 0L));
        }
        else if (type == TYPE_DOUBLE) {
            return rightOperand != null && (converter.convert(leftOperand, 0.0) == converter.convert(rightOperand, 0.0));
        }
        else if (type == TYPE_DATE) {
            if (rightOperand == null) {
                return false;
            }
            DateFormatter2 left = converter.convert(leftOperand, (DateFormatter2)null);
            DateFormatter2 right = converter.convert(rightOperand, (DateFormatter2)null);
            // Dates are equal when they fall on the same millisecond, and a null after conversion
            // on either side makes the result false.
            return left != null && right != null && (left.toMillis() == right.toMillis());
        } 
        else {
            return leftOperand == rightOperand;
        }
    }

    private static boolean isGreater(Object leftOperand, Object rightOperand, boolean isEqual) throws Exception {
        int type = commonType(leftOperand, rightOperand);

        if (type == TYPE_STRING) {
            if (rightOperand == null) {
               return false;
            }
            else {
                String left = converter.convert(leftOperand, "");
                String right = converter.convert(rightOperand, "");
                // Texts order by compareTo, character by character, so "5" > "10" is true because
                // '5' sorts after '1'. This applies only when neither side is numeric: Integer 5 >
                // "10" goes through the long branch.
                return isEqual ? left.compareTo(right) >= 0 : left.compareTo(right) > 0;                  
            }
        }
        else if (type == TYPE_LONG) {
            if (rightOperand == null) {
               return false;
            }
            else {
                long left = converter.convert(leftOperand, 0L);
                long right = converter.convert(rightOperand, 0L);
                return isEqual ? left >= right : left > right;
            }

        }
        else if (type == TYPE_DOUBLE) {
            if (rightOperand == null) {
                return false;
            }
            else {
                double left = converter.convert(leftOperand, 0.0);
                double right = converter.convert(rightOperand, 0.0);
                return isEqual ? left >= right : left > right;
            }
        }
        else if (type == TYPE_DATE) {
            DateFormatter2 l = converter.convert(leftOperand, (DateFormatter2)null);
            DateFormatter2 r = converter.convert(rightOperand, (DateFormatter2)null);

            // This branch does not test rightOperand itself. It relies on the converted values, so
            // a null after conversion on either side gives false.
            if (l == null || r == null) {
                return false;    
            }
            else {
                long left = l.toMillis();
                long right = r.toMillis();
                return isEqual ? left >= right : left > right;
            }
        }
        else {
            return false;    
        }
    }

    private static boolean isLess(Object leftOperand, Object rightOperand, boolean isEqual) throws Exception {
        int type = commonType(leftOperand, rightOperand);

        if (type == TYPE_STRING) {
            if (rightOperand == null) {
               return false;
            }
            else {
                String left = converter.convert(leftOperand, "");
                String right = converter.convert(rightOperand, "");
                return isEqual ? left.compareTo(right) <= 0 : left.compareTo(right) < 0;                  
            }
        }
        else if (type == TYPE_LONG) {
            if (rightOperand == null) {
               return false;
            }
            else {
                long left = converter.convert(leftOperand, 0L);
                long right = converter.convert(rightOperand, 0L);
                return isEqual ? left <= right : left < right;
            }

        }
        else if (type == TYPE_DOUBLE) {
            if (rightOperand == null) {
                return false;
            }
            else {
                double left = converter.convert(leftOperand, 0.0);
                double right = converter.convert(rightOperand, 0.0);
                return isEqual ? left <= right : left < right;
            }
        }
        else if (type == TYPE_DATE) {
            DateFormatter2 l = converter.convert(leftOperand, (DateFormatter2)null);
            DateFormatter2 r = converter.convert(rightOperand, (DateFormatter2)null);

            if (l == null || r == null) {
                return false;    
            }
            else {
                long left = l.toMillis();
                long right = r.toMillis();
                return isEqual ? left <= right : left < right;
            }
        }
        else {
            return false;    
        }
    }

    private static boolean contains(Object leftOperand, Object rightOperand) throws Exception {
        int type = commonType(leftOperand, rightOperand);
        
        if (type == TYPE_STRING) {
            // The substring test is case-sensitive, unlike equality, and an empty right text is
            // contained in any left text.
            return converter.convert(leftOperand, "").contains(converter.convert(rightOperand, ""));
        }
        else {
            // Numbers, dates and booleans make CONTAINS false, and LIKE below treats them the same
            // way.
            return false;    
        }
    }

    private static boolean like(Object leftOperand, Object rightOperand) throws Exception {
        int type = commonType(leftOperand, rightOperand);
            
        if (type == TYPE_STRING) {
            return WildcardMatcher.matches(converter.convert(leftOperand, ""), StringUtils2.normalizeWildcard(converter.convert(rightOperand, "")));
        }
        else {
            return false;    
        }
    }
    
    private static boolean isIn(Object leftOperand, Object rightOperand) throws Exception {
        // The right side must be an Object[], and anything else, including a single value, makes
        // IN false and NOT IN true. Each element is tested with isEqual, so 'abc' IN ('ABC') is
        // true, and an empty array gives false.
        if (rightOperand instanceof Object[]) {
            // list of values for IN operator        
            Object[] list = (Object[])rightOperand;
            for (Object item : list) {
                if (isEqual(leftOperand, item)) {
                    return true;
                }
            }
            return false;
        }
        return false;    
    }

    private static boolean isValue(Object leftOperand, Object rightOperand) throws Exception {
        // IS compares only with NULL or a Boolean, so any other right value makes IS false and IS
        // NOT true.
        if (rightOperand == null) {
            // return true if both are NULL
            return leftOperand == null;    
        }
        else if (rightOperand instanceof Boolean) {
           // return true if both are FALSE/TRUE
           return converter.convert(leftOperand, false) == converter.convert(rightOperand, false); 
        }
        return false;
    }        
}
