package SelneNor;

/**
 * Leaves isValid, createContext, clone and copyFrom abstract; only isConstant and evaluate have
 * defaults.
 */
public abstract class AbstractCopyableDigest implements SqlNode {

    abstract public boolean isValid();

    abstract public SqlValue createContext() throws Exception;

    @Override
    abstract public Object clone();

    abstract protected void copyFrom(AbstractCopyableDigest copyFrom);

    /** Whether the node's value is known without a row: a literal, or an expression of literals. */
    public boolean isConstant() {
        return false;
    }

    /** The node's value computed without a row. */
    public SqlValue evaluate() throws Exception {
        // With no override, evaluating a node gives the same value that createContext builds.
        return createContext();
    }

}
