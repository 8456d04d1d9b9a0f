package SelneNor;

class NamedStringArray {
	public String name = "";
	public int length = 0;
	public String[] values = new String[0];
	
	NamedStringArray(String pName, String[] pValues) {
		this.name = pName;
		this.length = pValues.length;
		this.values = pValues;		
	}
}
