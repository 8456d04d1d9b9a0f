/*
 * Holds the fixed name, return type and parameter-count bounds that a concrete function passes to
 * the constructor, answers the descriptor getters from those fields, and leaves evaluate3 to
 * subclasses. Subclasses call checkParams with their argument array to validate the argument count
 * before evaluating. Every instance shares one static SharedParser, and functions built on this
 * class report themselves as non-aggregate unless a subclass overrides isAggregate.
 */
package SelneNor;

/**
 * Implements the common essentials of a FunctionDefinition.
 * 
 */
public abstract class AbstractFunction implements FunctionDefinition {
    
	/**
	 * Static, so one parser is created when the class loads and is shared by every subclass
	 * instance instead of one per function.
	 */
	protected static SharedParser sharedParser = new SharedParser();
	
    /**
     * These four fields are set once in the constructor and are final, so a function's descriptor
     * cannot change after it is built.
     */
    private final String	name;
    private final int	returnType;
    private final int	maxParams;
    private final int	minParams;

    public AbstractFunction(String name, int returnType, int maxParams, int minParams) {
        this.name = name;
        this.returnType = returnType;
        this.maxParams = maxParams;
        this.minParams = minParams;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getReturnType() {
        return returnType;
    }

    @Override
    public int getMaxParams() {
        return minParams;
    }

    @Override
    public int getMinParams() {
        return maxParams;
    }

    @Override
    public abstract Object evaluate3(Object[] params) throws Exception;

    @Override
    public boolean isAggregate() {
        return false;
    }

    /** Checks the number of parameters in the list. */
    protected void checkParams(Object[] params) throws Exception {

    	// A null array counts as zero arguments, so a function that takes no parameters may be
    	// called with null.
    	int z = (params == null ? 0 : params.length);

    	// Equal bounds mean an exact count is expected. For example, with both bounds at 2 and
    	// three arguments passed, the count-2 branch throws "Two parameters are required."
    	if (maxParams == minParams) {
    		if (maxParams == 0 && z != 0)
    			throw ErrorFactory2.create("Function", ErrorFactory2.localize("No parameters are accepted."), new Object[0]);
    		else if (maxParams == 1 && z != 1)
    			throw ErrorFactory2.create("Function", ErrorFactory2.localize("You must set one parameter."), new Object[0]);
    		else if (maxParams == 2 && z != 2)
    			throw ErrorFactory2.create("Function", ErrorFactory2.localize("Two parameters are required."), new Object[0]);
    		else if (maxParams == 3 && z != 3)
    			throw ErrorFactory2.create("Function", ErrorFactory2.localize("You must set three parameters."), new Object[0]);
    		else if (maxParams == 4 && z != 4)
    			throw ErrorFactory2.create("Function", ErrorFactory2.localize("You must set four parameters."), new Object[0]);
    		else if (maxParams == 5 && z != 5)
    			throw ErrorFactory2.create("Function", ErrorFactory2.localize("You must set five parameters."), new Object[0]);
    		else if (maxParams == 7 && z != 7)
    			throw ErrorFactory2.create("Function", ErrorFactory2.localize("You must set seven parameters."), new Object[0]);
    		else if (maxParams == 8 && z != 8)
    			throw ErrorFactory2.create("Function", ErrorFactory2.localize("Eight parameters are required."), new Object[0]);
    	} 
    	else {
    		// A bound below zero fails its "> -1" test, so a bound of -1 leaves that side
    		// unchecked.
    		if (maxParams > -1 && z < maxParams)
    			throw ErrorFactory2.create("Function", ErrorFactory2.localize("You must set {0} to {1} parameters.", maxParams, minParams), new Object[0]);
    		else if (minParams > -1 && z > minParams)
    			throw ErrorFactory2.create("Function", ErrorFactory2.localize("You must set {0} to {1} parameters.", maxParams, minParams), new Object[0]);
    	}

    }
}
