/*
 * Builds JSON text in a buffer through chained calls. needComma records whether the last thing
 * written ended a value, so the next value, name, raw fragment or opening bracket adds a comma
 * first. Opening brackets and names reset it. For example, in
 * beginObject().field("a","1").field("b","2").endObject(), only the second field gets a leading
 * comma.
 */
package SelneNor;

class JsonWriter {

	private boolean needComma = false;
	private StringBuffer buffer = new StringBuffer();
	
	public JsonWriter beginObject(){
		
		if(needComma)
			buffer.append(',');
		
		buffer.append('{');
		needComma = false;
		return this;
	}
	
	public JsonWriter endObject(){
		buffer.append('}');
		needComma = true;
		return this;
	}

	public JsonWriter beginArray(){
		
		if(needComma)
			buffer.append(',');
		
		buffer.append('[');
		needComma = false;
		return this;
	}
	
	public JsonWriter endArray(){
		buffer.append(']');
		needComma = true;
		return this;
	}
	
	public JsonWriter value(String newValue){
		return value(newValue,true);
	}
	
	public JsonWriter value(String newValue,boolean quoted){
		
		if(needComma)
			buffer.append(',');
		
		buffer.append((quoted)?StringUtils2.quoteJson(newValue):newValue);
		
		needComma = true;
		return this;
	}

	public JsonWriter field(String name,String value){
		return field(name,value,true);
	}
	
	public JsonWriter field(String name,String value,boolean quoted){
		return name(name).value2(value,quoted);
	}
	
	public JsonWriter name(String name) {
		if (needComma) {
			buffer.append(',');
		}
		
		// Clearing the flag after the name stops value2 from putting a comma between the colon and
		// the value.
		needComma = false;
		buffer.append(StringUtils2.quoteJson(name));
		buffer.append(':');
		return this;
	}
	
	public JsonWriter value2(String value,boolean quoted) {
		// A null value is written as the literal null, whatever the quoted flag says.
		if(value==null){
			buffer.append("null");
		}
		else{
			buffer.append(quoted ? quote(value) : value);
		}
		needComma = true;
		return this;
	}
	
	public JsonWriter raw(String json){
		
		if(needComma)
			buffer.append(',');

		needComma = false;
		buffer.append(json);
		needComma = true;
		return this;
	}
	
	/**
	 * Resets both the buffer and the comma flag, so the writer can be reused from an empty state.
	 */
	public JsonWriter clear() {
		needComma = false;
		buffer.setLength(0);
		return this;
	}
	
	@Override
	public String toString() {
		return buffer.toString();
	}
	
	private static String quote(String arg){
		if(arg == null){
			return "null";
		}
		
		// An empty string is written as two quote characters directly, without calling quoteJson.
		if(arg.length()<=0){
			return "\"\"";
		}
		
		return StringUtils2.quoteJson(arg);
	}
}
