package SelneNor;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Types;
import java.util.List;

/**
 * Calls CAST: the type of the result is the one its second argument names, and so is its value.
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

    /**
     * The value converted to the type named: text cut to its size, whole numbers with the fraction
     * cut off, a decimal rounded to its scale (0 when none is named), a date or time read as one.
     * CastFunction.invoke gives this value for the engine and for a formula (over DUAL) alike.
     */
    static Object convert(Object value, Object[] values) throws Exception {
        if (value == null)
            return null;
        SharedParser parser = new SharedParser();
        int size = CastFunction.getStartArg(values);
        switch (CastFunction.parseDatatype(values)) {
        case Types.VARCHAR:
            String text = parser.convert(value, (String) null);
            return size >= 0 && text.length() > size ? text.substring(0, size) : text;
        case Types.SMALLINT:
            return (short) parser.toLong(value, 0);
        case Types.INTEGER:
            return parser.toInt(value, 0);
        case Types.BIGINT:
            return parser.toLong(value, 0);
        case Types.DOUBLE:
            return parser.toDouble(value, 0);
        case Types.DECIMAL:
            return BigDecimal.valueOf(parser.toDouble(value, 0)).setScale(Math.max(CastFunction.getLengthArg(values), 0), RoundingMode.HALF_UP);
        case Types.BOOLEAN:
            return parser.toBoolean(value, false);
        default:
            return parser.convert(value, (DateFormatter2) null);
        }
    }
}
