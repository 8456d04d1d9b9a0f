package SelneNor;

/**
 * Resolves the value of an item attribute.
 */
class ItemAttribute implements XmlRequestResolver
{
    /**
     * Returns the description of this formatter.
     *
     * @return String
     */
    @Override
    public String getName()
    {
        // Returns info markup describing the formatter rather than a plain name.
        return "<rsb:info title='[item.attr]' descr='Gets the value of the "
               + "attribute specified.'/>";
    }

    /**
     * Returns the single value of the attribute.
     *
     * @param component The attribute values
     * @param params    Additional parameters
     *
     * @return String
     * @exception QbException3 if the attribute holds several values or none
     */
    @Override
    public String resolve(String[] component, String[] params)
        throws QbException3
    {
        String name;

        // Exactly one value is accepted. More than one value, no value, or a null first value is
        // an error.
        if (component.length > 1)
            throw ErrorFactory2.create("rsb:evaluation", "An array was "
                                   + "accessed as a value. Use name# to get "
                                   + "the count, or name#1 to reference a "
                                   + "value.", new Object[0]);

        if ((component.length > 0) && (component[0] != null))
            name = component[0];

        else
            throw ErrorFactory2.create("rsb:evaluation", "The value of the "
                                   + "attribute could not be accessed: The "
                                   + "attribute does not exist.", new Object[0]);

        // The attribute value itself is returned.
        return name;
    }
}
