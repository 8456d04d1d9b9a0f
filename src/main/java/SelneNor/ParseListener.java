package SelneNor;

/**
 * Callbacks a parser invokes as it meets each XML construct. Every method must be implemented,
 * even as a no-op, because each event type has its own callback.
 */
public interface ParseListener {

	/**
	 * Called when an opening XML tag is found.
	 */
	public void onOpen(String location);

	/**
	 * Called when a closing XML tag is found.
	 */
	public void onClose(String location);

	/**
	 * Called when single tag is ended.
	 */
	public void onEnd(String location);

	/**
	 * Called when an opening XML tag with value is found.
	 */
	public void onElement(String tag, String type, String value,
			boolean nullValue);

	/**
	 * Called when an attribute is found.
	 */
	public void onAttribute(String name, String value);

	/**
	 * Called when non-empty text node is found.
	 */
	public void onText(String text);

	/**
	 * Called when an opening tag starts or ends.
	 */
	public void onTag(String location);

	/**
	 * Called when an error occurs during the parsing process.
	 */
	public void onError(int line, final String message);

	/**
	 * Called when text node is string list.
	 */

	public void onList(String type, String[] stringList);

	/**
	 * Called once for each XML element.
	 */
	public void onEntry(String tag, String type, String value,
			boolean nullValue);

	/**
	 * Called for every XML element not resolved to basic types.
	 */
	public void onSkip(String tag);

	/**
	 * Called for most basic XML elements.
	 */
	public void onValue(String tag, String value);

}
