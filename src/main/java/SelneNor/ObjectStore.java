/*
 * Registry of function definitions that can be fetched or found by name, added, and queried for
 * support of a name and value.
 */
package SelneNor;

public abstract interface ObjectStore
{
	public abstract FunctionDefinition getFunction(String name)
		throws Exception;
	public abstract FunctionDefinition findFunction(String name)
		throws Exception;
	public abstract void addFunction(FunctionDefinition definition)
		throws Exception;
	public abstract boolean isFunctionSupported(String name, String value);
}
