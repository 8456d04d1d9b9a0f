package SelneNor;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The class which represents a filter criterion.
 */
public class FilterCriterion {

	public static final String EQUALS = "=";
	public static final String NOT_EQUALS = "<>";
	public static final String GREATER = ">";
	public static final String LESS = "<";
	public static final String GREATER_EQUALS = ">=";
	public static final String LESS_EQUALS = "<=";
	public static final String LIKE = "LIKE";

	// wildcards
	public static final String PERCENT_WILDCARD = "%";
	public static final String QUESTION_WILDCARD = "\\u003F";

	// regular expression anchors
	private static final String CARET_ANCHOR = "^";
	private static final String DOLLAR_ANCHOR = "$";

	/**
	 * Alternation with a newline lets the wildcards match across line breaks, which a bare dot
	 * does not.
	 */
	private static final String ANY_SEQUENCE_REGEX = "(.|\n)*";
	private static final String ANY_CHAR_REGEX = "(.|\n)?";

	private int type;
	/**
	 * Unless set, the operator is equality and the value an empty string.
	 */
	private String operator = EQUALS;
	private String value = "";

	public int getType() {
		return type;
	}

	public String getOperator() {
		return operator;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Set the type for this criterion.
	 * 
	 * @param type
	 *            The DataType
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Set the operator for this criterion.
	 * 
	 * @param operator
	 *            The operator
	 */
	public void setOperator(String operator) {
		this.operator = operator;
	}

	/**
	 * Set the value for this criterion.
	 * 
	 * @param value
	 *            The value
	 */
	public void setValue(String value) {
		this.value = value;
	}

	FilterCriterion() {
	}

	/**
	 * Constructor.
	 * 
	 * @param type
	 *            The DataType
	 * @param value
	 *            The value
	 */
	public FilterCriterion(int type, String value) {
		this.type = type;
		this.value = value;
	}

	/**
	 * Constructor.
	 * 
	 * @param type
	 *            The DataType
	 * @param operator
	 *            The operator
	 * @param value
	 *            The value
	 */
	public FilterCriterion(int type, String operator, String value) {
		this.type = type;
		this.operator = operator;
		this.value = value;
	}

	/**
	 * Determine whether or not a value matches the criterion.
	 * 
	 * @param valueToCheck
	 *            The value to check
	 * @param qbLocale
	 *            The locale info
	 * @return True if object to check matches the criterion; false otherwise.
	 * @throws QbException3
	 *             if the values cannot be compared
	 */
	public boolean matches2(String valueToCheck, Hashtable qbLocale)
			throws QbException3 {
		// LIKE turns the criterion value into an anchored pattern; for example "ab%" becomes
		// "^ab(.|\n)*$", which matches "abc".
		if (LIKE.equals(operator)) {
			// A null field value is matched as an empty string.
			if (valueToCheck == null) {
				valueToCheck = "";
			}

			// replace % and ? with (.|\n)* and (.|\n)? respectively
			String regex = ValueUtils.replace(value,
					PERCENT_WILDCARD, ANY_SEQUENCE_REGEX);
			regex = ValueUtils.replace(regex,
					QUESTION_WILDCARD, ANY_CHAR_REGEX);

			Pattern p = Pattern.compile(CARET_ANCHOR + regex + DOLLAR_ANCHOR);
			Matcher m = p.matcher(valueToCheck);
			return m.matches();

		}

		// The criterion value is the first operand, so each operator tests the mirrored sign:
		// GREATER holds when t is negative, meaning the checked value sorts above the criterion
		// value.
		int t = ValueUtils.compare(this.value, valueToCheck, qbLocale);

		if (EQUALS.equals(operator)) {
			return t == 0;
		} else if (NOT_EQUALS.equals(operator)) {
			return t != 0;
		} else if (GREATER.equals(operator)) {
			return t < 0;
		} else if (LESS.equals(operator)) {
			return t > 0;
		} else if (GREATER_EQUALS.equals(operator)) {
			return t <= 0;
		} else if (LESS_EQUALS.equals(operator)) {
			return t >= 0;
		} else {
			// An operator other than the seven constants is rejected here at match time, not when
			// it is set.
			throw new WrappedOAuthException("Invalid operator " + operator);
		}
	}
}
