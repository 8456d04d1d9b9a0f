package SelneNor;

/**
 * Receives the events of a JsonParser as it reads a JSON text.
 * <p>
 * The document fires onStartElement("json") first and onEndElement("json") last. A member of an
 * object fires onStartElement(name), then its value, then onEndElement(name). A
 * simple value (string, number, true, false, null) fires onValue with its text as written (strings
 * with their quotes and escapes); inside an array it is followed by onEndElement(""). Where the
 * parser is set to FireEventsOnBrackets, objects and arrays fire onStartElement("{" or "[") and
 * onEndElement("}" or "]").
 */
public interface JsonEventHandler {

	public void onStartElement(String element);

	public void onEndElement(String element);

	public void onValue(String value);

	public void onWhitespace(String text);

	public void onComment(String text);

	public void onError(int code, String description);
}
