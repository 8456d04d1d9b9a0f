package SelneNor;

/**
 * A computed item of a select list: an arithmetic or concatenation expression, with the name it
 * is given (its alias; null when none was written).
 */
public class ValueRefExpression extends ColumnAlias {
    private final BinaryOperation operation;

    public ValueRefExpression(String alias, BinaryOperation operation) {
        super(alias, alias);
        this.operation = operation;
    }

    /** The expression. */
    public BinaryOperation getResult() {
        return operation;
    }

    @Override
    public AbstractCopyableDigest getSource() {
        return operation;
    }

    /** The expression as SQL text. */
    @Override
    public String getExpression() {
        return String.valueOf(operation);
    }

    @Override
    public boolean isDerived() {
        return true;
    }

    @Override
    public boolean isValid() {
        return operation != null && operation.isValid();
    }

    @Override
    public SqlValue evaluate() throws Exception {
        return operation.createContext();
    }

    @Override
    public Object clone() {
        ValueRefExpression copy = new ValueRefExpression(getAlias(), (BinaryOperation) operation.clone());
        copy.copyFrom(this);
        return copy;
    }
}
