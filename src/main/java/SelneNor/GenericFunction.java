package SelneNor;

/**
 * A function the data source computes: one named in the ServerSideFunctions setting, or, where the
 * source resolves functions, any function the SQL engine does not know. The engine passes the call on
 * to the source and does not compute its value itself.
 */
public class GenericFunction extends AbstractFunction {

	public GenericFunction(String name, int returnType, int minParams, int maxParams) {
		super(name, returnType, minParams, maxParams);
	}

	@Override
	public boolean isServerSide() {
		return true;
	}

	@Override
	public boolean isAggregate() {
		String name = getName();
		return name.equals("SUM") || name.equals("AVG") || name.equals("MIN") || name.equals("MAX")
			|| name.equals("COUNT") || name.equals("COUNT_DISTINCT");
	}

	@Override
	public Object evaluate3(Object[] params) throws Exception {
		throw new QbException3("Functions", ErrorFactory2.format("The function {0} is computed by the data source and cannot be evaluated here.", getName()));
	}
}
