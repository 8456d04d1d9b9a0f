package SelneNor;

import java.util.Vector;

/**
 * Implements a StringListField.
 */
class StringListField extends BaseField
{
    /**
     * Initializes the field.
     * 
     * @param sdo
     *        The associated object.
     * @param name
     *        The name of the field
     * @param description
     *        The description of the field.
     * @param optional
     *        Whether the field is optional.
     * @param innerTag
     *        The inner tag.
     * @param sequence
     *        The sequence.
     * @param mode
     *        The mode.
     * @param type
     *        The type.
     */
    public StringListField(Object sdo, String name, String description, String optional, String innerTag, int sequence, int mode, int type)
    {
        // All arguments go to the parent unchanged.
        super(sdo, name, description, optional, innerTag, sequence, mode, type);
    }

    /**
     * Add a value to the field.
     * 
     * @param value
     *        The value.
     */
    @Override
    public void addValue(String value)
    {
        // The list is created on the first add, so values stays null for a field that never
        // received a value.
        if (values == null)
        {
            values = new Vector<>();
        }
        // There is no duplicate check; adding the same string twice gives two entries.
        values.add(new StringValue(value));
    }
}
