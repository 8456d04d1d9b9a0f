/*
 * Receives plain and coded log messages, and file contents to be saved under a path.
 */
package SelneNor;

public interface MessageSink
{
	void logError(int code, String message);
	void saveFile(byte[] content, String path, String sessionId, String endpointId, boolean[] overwriteFlag);
	void logInfo(String message);
	void logWarning(String message);
	void logWarningCode(int code, String message);
}
