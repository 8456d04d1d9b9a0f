/*
 * Holds an ordered list of FieldValue items under one field and joins them into a single encoded
 * string, skipping items that have no value. Values added with addValue use itemFormat, while
 * slots created by resizing use fillFormat.
 */
package SelneNor;

import java.util.Vector;

class MultiValueField extends BaseField {

	public MultiValueField(Object owner, String path, String name, String prefix, String max, String end, int arrIndex, int arrSize, int contentLength) {
		super(owner, name, prefix, max, end, arrIndex, arrSize, contentLength);
		this.path = path;
		values = new Vector<>();
	}

	// concatenates the encoded form of every value that is set
	@Override
	String getCombinedValue() throws EncodingException {
		if(values == null) {
			return "";
		}
		String s = "";
		
		for(int i=0;i<values.size();i++) {
			FieldValue value = (FieldValue)values.elementAt(i);
			if(value.hasValue()) {
				// Each item takes the field's current encoding just before it is encoded.
				value.outputEncoding = encoding;
				
				s += value.encodeValue();
			}
		}
		return s;
	}
	
	@Override
	public void addValue(String value) {
		FieldValue f = null;
		f = new FieldValue(getOwner(), "", itemFormat, itemFormat, getArrayIndex(), getArraySize(), getContentLength());
		
		f.initValue(value);
		values.add(f);
	}
	
	public String getValueAt(int index) {
		// An index past the end reads as an empty string rather than failing.
		if(index >= values.size()) {
			return "";
		}
		FieldValue f = (FieldValue)values.get(index);
		return f.getValue();
	}

	public String getRawAt(int index) {
		if(index >= values.size()) {
			return "";
		}
		FieldValue f = (FieldValue)values.get(index);
		return f.getRawValue();
	}
	public void setValueAt(int index, String value) {
		// Writing past the end grows the list first, e.g. setting index 4 on a 2-item list adds
		// three fill items.
		if(index >= values.size()) {
			resize(index + 1);
		}
		FieldValue f = (FieldValue)values.get(index);
		f.setValue(value);
	}
	
	public void setTextAt(int index, String value) {
		if(index >= values.size()) {
			resize(index + 1);
		}
		FieldValue f = (FieldValue)values.get(index);
		f.setText(value);
	}
	
	public void resize(int size) {
		// Shrinking drops items from the end; growing appends new fill-format items until the list
		// reaches size.
		if(size < values.size()) {
			values.setSize(size);
		}
		else {
			while(values.size() < size) {
				FieldValue f = new FieldValue(getOwner(), "", fillFormat, fillFormat, getArrayIndex(), getArraySize(), getContentLength());
				values.add(f);
			}
		}
	}

	public int size() {
		return values.size();
	}
}
