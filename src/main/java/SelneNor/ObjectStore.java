package SelneNor;

public abstract interface ObjectStore
{
	public abstract FunctionDefinition get(String name)
		throws Exception;
	public abstract FunctionDefinition lookup(String name)
		throws Exception;
	public abstract void save(FunctionDefinition definition)
		throws Exception;
	public abstract boolean exists(String name, String value);
}
