package SelneNor;

/**
 * Base class for formatters applied to a single attribute value.
 *
 */

public abstract class AttributeFormatter2 implements XmlRequestResolver {
    /**
     * Resolves the internal attributes.
     * @param args The right side of the attribute expression. It is an array for function with parameters it will be null for field expressions
     * @param attribValues An array of column values. One value for field expressions; multiple values for function with parameters expressions
     * @return The value of the attribute
     */
    public String resolve(String[] attribValues, String[] args)
            throws QbException3
    {
        try {
            if (attribValues.length > 1) {
                throw new QbException3(StringUtils2.className(this), "This formatter accepts only single valued attributes.");
            } else {
                if (attribValues.length < 1 || attribValues[0]==null) throw new QbException3(StringUtils2.className(this), "The attribute does not exist. This formatter cannot be called with nonexistent attributes.");
                return format(attribValues[0], args);
            }
        } catch(Exception e) {
            throw new QbException3(StringUtils2.className(this), StringUtils2.exceptionMessage(e));
        }
    }

    /**
     * Performs formatting, parsing or aggregation functions within the
     * connector using expression attributes.
     *
     * @param columnValue
     *            Input string to the formatter. Typically, it is the column's
     *            value
     * @param args
     *            The right side of the attribute expression. It is an array for
     *            function with parameters it will be null for field expressions
     * @return Formatted string.
     * @throws QbException3
     */
    public abstract String format(String columnValue, String[] args) throws QbException3;
}
