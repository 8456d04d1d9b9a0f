/*
 * Callbacks for the start and end of levels and tags, plus delivery of a raw response with its
 * encoding details.
 */
package SelneNor;

public interface ParseEventHandler
{
	void handleLevelStart(int level, String variable);

	void handleLevelEnd(int level, String variable);

	void handleStartTag(String tag);

	void handleEndTag(String tag);

	void handleResponse(byte[] resp, String encoding, String charSet, String contentType, boolean[] flags);
}
