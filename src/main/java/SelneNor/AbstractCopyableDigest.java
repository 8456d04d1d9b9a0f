package SelneNor;

public abstract class AbstractCopyableDigest implements SqlNode {

    abstract public boolean isValid();

    abstract public SqlValue createContext() throws Exception;

    @Override
    abstract public Object clone();

    abstract protected void copyFrom(AbstractCopyableDigest copyFrom);

}
