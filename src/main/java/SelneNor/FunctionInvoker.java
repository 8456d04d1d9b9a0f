package SelneNor;

import java.sql.Types;
import java.util.Arrays;
import java.util.List;

/**
 * Calls a function of the registry for an expression: checks the number of arguments, computes
 * the value (NULL where an argument is NULL, but for the functions that read a NULL themselves:
 * a searched CASE has none as its input, CONCAT skips it, ISDATE(NULL) is 0), and tells the SQL
 * type of the result.
 */
class FunctionInvoker {
    /** The functions that take a NULL argument as a value of its own; any other function of NULL is NULL. */
    private static final List<String> READS_NULL = Arrays.asList("CASE", "CONCAT", "ISDATE");

    protected final FunctionDefinition definition;

    FunctionInvoker(FunctionDefinition definition) {
        this.definition = definition;
    }

    /** The java.sql.Types code of the result: the function's, else that of its first argument. */
    public int resolveType(List<Toggleable> arguments) throws Exception {
        int type = definition.getReturnType();
        if (type != -1)
            return type;
        if (arguments == null || arguments.isEmpty())
            return Types.VARCHAR;
        return arguments.get(0).cursorAt(-1).getDataType();
    }

    public Object invoke(Object[] values) throws Exception {
        int count = values == null ? 0 : values.length;
        int max = definition.getMaxParams();
        if (count < definition.getMinParams() || (max >= 0 && count > max))
            throw ErrorFactory2.create("sql:function", "Wrong number of arguments for the function {0}: {1}.",
                    definition.getName(), String.valueOf(count));
        if (!READS_NULL.contains(definition.getName().toUpperCase()))
            for (int i = 0; i < count; i++)
                if (values[i] == null)
                    return null;
        return definition.invoke(values);
    }
}
