package SelneNor;

import java.util.List;

/**
 * Calls CAST: the type of the result is the one its second argument names.
 */
class CastInvoker extends FunctionInvoker {

    CastInvoker(FunctionDefinition definition) {
        super(definition);
    }

    @Override
    public int resolveType(List<Toggleable> arguments) throws Exception {
        if (arguments == null || arguments.size() < 2 || !arguments.get(1).isConstant())
            return super.resolveType(arguments);
        Object[] values = new Object[arguments.size()];
        for (int i = 1; i < values.length; i++)
            values[i] = arguments.get(i).isConstant() ? arguments.get(i).evaluate(null).getValue() : null;
        values[1] = String.valueOf(values[1]);
        return CastFunction.parseDatatype(values);
    }
}
