package SelneNor;

public class TextValue2 extends Cloneable_Base
{
    /** The value. */
    private String value = "";

    /** Default constructor. */
    public TextValue2()
    {
    }

    /**
     * Creates a new <code>TextValue2</code> instance.
     *
     * @param v The text
     */
    public TextValue2(String v)
    {
        // Stores v as given, even null; only setValue turns null into "".
        value = v;
    }

    /**
     * Gets the text.
     *
     * @return The text
     */
    public String getValue()
    {
        return value;
    }

    /**
     * Sets the text.
     *
     * @param v The new value
     */
    public void setValue(String v)
    {
        // After this call, getValue does not return null.
        value = (v == null) ? "" : v;
    }

    /**
     * Returns a copy of this object.
     *
     * @return java.lang.Object
     * @exception java.lang.CloneNotSupportedException
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
}
