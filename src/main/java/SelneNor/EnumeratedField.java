/*
 * Stores an integer property limited to 0..maxValue, with one label string for each index; index 0
 * holds the empty label. Values come in as integers through setValue, as a label or numeric text
 * through setStringValue, or from XML through setFromXml, where a lax field swallows rejections.
 * getValue turns the integer back into its label, and toXmlElement wraps that label in a tag.
 */
package SelneNor;

class EnumeratedField extends IntProperty {
	String[] enumValues;
	int maxValue;
    boolean present;

	EnumeratedField(Object parent, int flags, String name, String alias, int index, int defaultValue, int length, int numValues)
	{
		super(parent, flags, name, alias, index, defaultValue, length);
		// Index 0 is reserved, so the array needs numValues+1 slots; for example, numValues 3
		// gives slots 0..3, and 3 becomes the highest legal value.
		enumValues = new String[numValues+1];
		enumValues[0] = "";
		maxValue = numValues;
		present = true;
	}

	void setEnumValue(String value, int index)
	{
		enumValues[index] = value;	
	}

	@Override
	String getValue()
	{
		// A value out of range yields an error text here rather than an exception.
		if (intValue >= 0 && intValue <= maxValue) {
			return enumValues[intValue];
		} else
			return "Internal error! Malformed enumerated field!";
	}

        @Override
        void setValue(int value) throws EncodingException {
            if (value >=0 && value <= maxValue) {
                setAssigned (true);
                setInt(value);
            } else {
                throw new QbException(104, "Illegal value "+value+" for enumerated field "+getTagName());
            }
        }

        @Override
        void setStringValue(String value) throws EncodingException {
            // Empty text leaves the current value unchanged.
            if (value.equals("")) return;
            boolean isString = false;

            int i;
            // Labels are compared first, exactly and case-sensitively, so a label "2" wins over
            // the number 2.
            for (i=0; i<maxValue+1; i++) {
                if (enumValues[i].equals(value)) {
                    isString = true;
                    intValue = i;
                    break;
                }
            }

            if (!isString) {
                try {
                    int parsed = Integer.parseInt(value.trim());
                    if (parsed < 0 || parsed > maxValue) {
                        throw new QbException(104, "Illegal value "+value+" for enumerated field "+getTagName());
                    }
                    intValue = parsed;
                } catch (NumberFormatException e) {
                    // Unparsable text resets the value to 0 before throwing, but an out-of-range
                    // number keeps the previous value.
                    intValue = 0;
                    throw new QbException(104, "Unrecognized value "+value+" in enumerated field "+getTagName());
                }

            }
            // Check to make sure the number is within the range:
            if (intValue >=0 && intValue <= maxValue) {

  		} else {
                throw new QbException(104, "Illegal value "+value+" for enumerated field "+getTagName());
            }
        }

	@Override
	String toXmlElement()
	{
		// The element is left out only when the field is not present and its label is empty.
		if(!isPresent() && getValue().length() == 0)
			return "";
		return "<"+getTagName()+">"+getValue()+"</"+getTagName()+">";
	}

	
	public boolean isPresent() {
		return present;
	}

	
	public void setPresent(boolean present) {
		this.present = present;
	}

	void addValue(String value, int index)
	{
		setEnumValue(value, index);
	}

	/** A strict field refuses values outside its list when read; a lax one keeps them as numbers. */
	void setStrict(boolean strict)
	{
		this.strict = strict;
	}

	boolean strict = true;

	@Override
	void setFromXml(String text) throws EncodingException
	{
		try {
			setStringValue(text);
		} catch (QbException e) {
			// In a lax field, the rejected text leaves whatever value setStringValue had set.
			if (strict)
				throw e;
		}
	}
}
