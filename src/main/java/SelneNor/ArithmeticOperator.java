package SelneNor;

/**
 * <code>ArithmeticOperator</code> is used to designate the operators
 * that may be used within an expression term.
 */
public enum ArithmeticOperator 
{ 
	/**
	 * Declaration order fixes each constant's ordinal(), so reordering changes those values.
	 */
	CONCAT, PLUS, MINUS, MULTIPLY, DIVIDE, MODULUS;
}
