/*
 * Declares the calls through which a response is assembled from int codes, strings, flag arrays
 * and byte blocks. No behaviour is defined here, so each implementation fixes the order and
 * meaning of the calls.
 */
package SelneNor;

public interface ResponseBuilder {
	
    void addIntString(int type, String key);
	
    void addStringIntString(String attrName, int value, String code);

    void addIntText(int code, String text);
	
    void endIntElement(int value);
	
    void addIntName(int code, String attrName);
	
    void endNamedText(String text, String elementName);
	
	void addIntStringPair(int index, String val, String namespaceURI);
	
	void addFlags(String listName, boolean[] flags);
	
	void addFields( String type, String separator, String elementName,
	                String previousName, String attribute,
		            boolean reverse);
	
	void addBlock(byte[] buf, String listName, String separator,
	              String name, boolean[] flags);
	
	void setContainer(String containerName);
	
    void endInt(int val);

	void addTextIntText(String key, int value, String handleAttrName);
	
	void addLongBlock(int type, long length, int version, byte[] value);
	


}
