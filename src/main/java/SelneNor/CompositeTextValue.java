package SelneNor;

class CompositeTextValue extends BaseField {
	CompositeTextValue(Object parent, String name, String format, String maxLength, String minLength, int length, int included, int basics) {
		super(parent, name, format, maxLength, minLength, length, included, basics);
	}
	
	@Override
	public void addText(String text) {
		StringValue part = new StringValue(text);
		parts.add(part);
	}
	
	@Override
	String render() throws EncodingException {
		String result = "";
		
		for (int i = 0; i<parts.size(); i++) {
			StringValue part = (StringValue) this.parts.elementAt(i);
			result += part.getText();
		}
		return result;
	}
	
}
