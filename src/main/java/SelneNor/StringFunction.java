package SelneNor;

/**
 * A function over one value that may be text or a number (as ISNULL or COALESCE): where its
 * argument is an expression, the kind of the expression gives the kind of the result, text for a
 * concatenation and a number for arithmetic (see SchemaColumnResolver).
 */
public abstract class StringFunction extends AbstractFunction {

    protected StringFunction(String name, int returnType, int maxParams, int minParams) {
        super(name, returnType, maxParams, minParams);
    }
}
