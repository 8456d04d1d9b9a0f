package SelneNor;

import java.util.Arrays;

/**
 * Encapsulates logic for building an item to an html table text representation.
 */
class HtmlTableFormatter implements QueryTextBuilder{
	@Override
	public String describe() throws QbException3{
		// Returns the closing document tags, which pair with the opening tags returned by
		// buildWithParams.
		return "</body></html>";
	}

	@Override
	public String buildWithParams(ParamMap args, String[] params) throws QbException3{
		return "<html><body>";
	}

	//Builds text from the given item
	@Override
	public String buildText(ParamMap output) throws QbException3{
		String text="<table>";
		
		//Just append every attribute name=value pairs
		String[] names = output.getNames();
		// Sorting gives a fixed alphabetical row order.
		Arrays.sort(names);
		
		for(int i=0;i<names.length;i++){
			// Only the first value (#1) of each attribute is shown.
			String v = output.getValue(names[i]+"#1");
			text+="<tr><td>"+escapeHtml(names[i])+"</td><td>"+escapeHtml(v)+"</td></tr>";
		}

		return text+"</table>";
	}

	//Encodes the given text for use as HTML element content
	private static String escapeHtml(String s){
		// String.valueOf turns null into the text "null", so a missing value shows as "null".
		String in = String.valueOf(s);
		StringBuilder sb = new StringBuilder(in.length());
		for(int i=0;i<in.length();i++){
			char c = in.charAt(i);
			switch(c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				// Quotes are escaped as well, so the result also fits inside quoted attribute
				// values.
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	//Returns a type description for the schema
	@Override
	public String getTypeName(){
		return "<rsb:info title='[item.*]' descr='Formats the attributes of an item as a HTML table.'/>";
	}
}
