package SelneNor;

/**
 * A function whose result has the type of its first argument (as ABS or ROUND): its return type
 * is -1, and the type of a column it computes is that of the constant or the column passed first.
 */
public abstract class ReferenceFunction extends AbstractFunction {

    protected ReferenceFunction(String name, int maxParams, int minParams) {
        super(name, -1, maxParams, minParams);
    }
}
