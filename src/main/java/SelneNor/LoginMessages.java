/*
 * Builds log text for login events: the connect message fills placeholders through
 * ErrorFactory2.format, and the failure message is plain concatenation.
 */
package SelneNor;

class LoginMessages {
	public static String connectedMessage(String username, String ip, int port) {
		return ErrorFactory2.format("User {0} connected from {1}:{2}.", new Object[] {
				username, ip, "" + port
		});
	}

	public static String loginFailedMessage(String username) {
		return ("Login failed for user '" + username + "'.");
	}
}
