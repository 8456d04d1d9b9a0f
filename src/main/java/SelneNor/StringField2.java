/*
 * Holds a string field's current value beside the value it had when constructed or loaded, so
 * isModified can tell whether it changed, and renders it as an escaped XML element. Every write
 * goes through setValue. setValue turns null into an empty string. When length enforcement is on
 * and maxLength is non-zero, it also truncates overlong text and throws.
 */
package SelneNor;

class StringField2 extends BaseColumn
{

    protected String value;
    protected String originalValue;
    /**
     * 0 means no length limit.
     */
    protected int maxLength;
    boolean nullable;


    StringField2()
    {
    }

    StringField2(Object o, String value, String fieldName, String objName, int type, int index, int flags)
    {
        super(o, fieldName, objName, type, index, flags);
        this.value = value;
        this.originalValue = value;
        this.maxLength = 0;
        this.nullable = true;
    }

    StringField2(Object o, String string, String fieldName, String objName, int type, int index, int flags, int initial)
    {
        super(o, fieldName, objName, type, index, flags);
        this.value = string;
        this.originalValue = string;
        this.maxLength = initial;
        this.nullable = true;
    }

    void setValue(String text) throws EncodingException
    {
        if (text == null)
        {
            this.value = "";
        } else if (!this.isLengthEnforced())
        {
            this.value = text;
        } else if (text.length() > this.maxLength && this.maxLength != 0)
        {
            // keep the truncated value, then report the overflow
            this.value = StringUtils2.substring(text,0,this.maxLength);

            throw new QbException(101, "String " + text + " too long. Maximum length: " + this.maxLength);
        } else
        {
            this.value = text;
        }
    }

    void assignValue(String text) throws EncodingException
    {
        this.setAssigned(true);
        this.setValue(text);
    }

    @Override
    void setFromXml(String string) throws EncodingException
    {
        this.setValue(string);
    }

    String getText()
    {
        return this.value;
    }

    @Override
    String getValue()
    {
        return this.value;
    }

    String getOriginalValue()
    {
        return this.originalValue;
    }

    @Override
    boolean isModified()
    {
        // Only the content is compared, so assigning the same text as the baseline leaves the
        // field unmodified.
        return !this.value.equals(this.originalValue);
    }

    @Override
    String toXml() throws EncodingException
    {
        // A non-nullable field that is empty is left out entirely instead of being written as an
        // empty element.
        if (!this.isNullable() && this.value.length() == 0)
        {
            return "";
        }
        return "<" + this.getTagName() + ">" + XmlEscaper.escape(this.value) + "</" + this.getTagName() + ">";
    }

    public boolean isNullable()
    {
        return this.nullable;
    }

    public void setNullable(boolean nullable)
    {
        this.nullable = nullable;
    }

    /** Sets the value for a request (marking it changed). */
    void setValueModified(String text) throws EncodingException
    {
        this.assignValue(text);
    }

    /** Takes the value read from a reply as the unchanged one. */
    @Override
    void load(XmlEscaper element) throws EncodingException
    {
        this.setFromXml(element.getText());
        // The baseline is copied after setFromXml so that it holds the stored form, and clearing
        // assigned makes the loaded field look untouched.
        this.originalValue = this.value;
        this.assigned = false;
    }
}
