package SelneNor;

/**
 * Callback that receives an error as a code and message pair.
 */
public interface ErrorCallback {
	/**
	 * Reports an error.
	 * 
	 * @param code
	 *            the error code
	 * @param message
	 *            the error message
	 */
	public void report(int code, String message);
}
