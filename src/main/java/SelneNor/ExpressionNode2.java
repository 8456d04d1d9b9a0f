package SelneNor;

/**
 * A select-list expression that a function computes: the call as parsed, the function resolved for
 * it, and its value for a row (or statically, for a null row).
 */
public interface ExpressionNode2 {

	public ChainedColumn getFunctionCall();

	public default ChainedColumn getExpression() { return getFunctionCall(); }

	public FunctionDefinition getFunction();

	public Object evaluate(Object row) throws Exception;
}
