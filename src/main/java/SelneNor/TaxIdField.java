package SelneNor;

/**
 * Represents a message part holding a tax id in the form NN-NNNNNNN or NNN-NN-NNNN.
 */
class TaxIdField extends StringField2 {
	
	TaxIdField(Object owner, String name, String value, String originalValue, int names, int length, int order) {		
		super(owner, name, value, originalValue, names, length, order);
		this.maxLength = 0;
	}
	
	@Override
	void setFromXml(String xmlValue) throws EncodingException {
		// Values read back are taken without validation.
		this.value = xmlValue;
	}
	
	@Override
	void setValue(String newValue) throws EncodingException {
		if (newValue == null)
			throw new QbException(102);
		
		// Nullable fields and versions from 6.0 on skip the format check.
		if (this.isNullable()) {
			this.value = newValue.trim();
		} else if (this.getVersionInfo().isAtLeast("6.0")) {
			this.value = newValue.trim();
		} else if (!newValue.equals(this.originalValue)) {
			String valueCopy = newValue.trim();
			boolean formatIsValid = true;
			
			// Make sure the value is of the correct length.
			if (valueCopy.length() < 10) {
				throw new QbException(102);
			}
			
			// Validate NN-NNNNNNN.
			if (valueCopy.length() == 10) {
				for (int i=0; i<10; i++) {
					if (i == 2) {
						formatIsValid = formatIsValid && (valueCopy.charAt(2) == '-');
					} else {
						formatIsValid = formatIsValid && (valueCopy.charAt(i) >= '0' && valueCopy.charAt(i) <= '9');
					}
				}
			} else {
				formatIsValid = false;
			}
			
			// Validate NNN-NN-NNNN.
			if (!formatIsValid && valueCopy.length() == 11) {
				formatIsValid = true;
				for (int i=0; i<11; i++) {
					if (i == 3 || i == 6) {
						formatIsValid = formatIsValid && (valueCopy.charAt(i) == '-');
					} else {
						formatIsValid = formatIsValid && (valueCopy.charAt(i) >= '0' && valueCopy.charAt(i) <= '9');
					}
				}
			}
			
			// If this is an invalid format, bail out with an error.
			if (!formatIsValid) {
				throw new QbException(102);
			}
			this.value = valueCopy;
		} else {
			this.value = newValue;
		}
		
	}
}
