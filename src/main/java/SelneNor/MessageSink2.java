/*
 * Receives numbered errors, warnings and informational messages; reportErrorAt also names what the
 * error concerns.
 */
package SelneNor;

public interface MessageSink2 {
	
    public abstract void reportError(int errNum, String message);
    public abstract void reportErrorAt(String av_What, int errNum, String message);
	public abstract void reportWarning(int errNum, String message);
	public abstract void reportInfo(int errNum, String i_Message);
}
