/*
 * Evaluates a built-in function whose first argument is a ChainedColumn. If the first member is a
 * NamedValue, it is read as a string and parsed by ColumnSettingsParser, and the parsed value is
 * returned.
 */
package SelneNor;

/**
 * Returns the value parsed from the first member of the column list
 * passed as the first argument.
 */
class FirstValueFunction extends BuiltinFunction {
    public FirstValueFunction(String name, DataType type) {
        super(name, type, 12, 1, 1);
    }

    @Override
    public Object evaluate3(Object[] paramValues) throws DatabaseException {
        // Any other argument shape, an empty member list, a member that is not a NamedValue, or a
        // null parse result all yield null.
        if (paramValues != null && paramValues.length >= 1 && paramValues[0] instanceof ChainedColumn) {
            ChainedColumn lpReferences = (ChainedColumn) paramValues[0];

            if (lpReferences.getMembers().size() > 0) {
                AbstractCopyableDigest ref = lpReferences.getMembers().get(0);

                try {
                    if (!(ref instanceof NamedValue))
                        return null;

                    ColumnSettingsParser lpAV = ColumnSettingsParser.parse(((NamedValue) ref).createContext().asString(""));

                    if (lpAV == null) {
                        return null;
                    }
                    else {
                        return lpAV.getValue();
                    }
                }
                catch (Exception e) {
                    // Failures while reading or parsing surface as a DatabaseException carrying
                    // the described cause.
                    throw new DatabaseException(16, EncodingException.describe(e));
                }
            }
        }

        return null;
    }
}
