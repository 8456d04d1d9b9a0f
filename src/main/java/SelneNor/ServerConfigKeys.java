/*
 * String keys for server settings: listening port, SSL certificate and client authentication,
 * keep-alive switch and timings, and the connection limit.
 */
package SelneNor;

public class ServerConfigKeys
{
	public static final String LISTENING_PORT = "ListeningPort";
	public static final String SSL_CERT = "SSLCert";
	public static final String SSL_AUTHENTICATE_CLIENTS = "SSLAuthenticateClients";
	public static final String KEEP_ALIVE = "KeepAlive";
	public static final String KEEP_ALIVE_TIME = "KeepAliveTime";
	public static final String KEEP_ALIVE_INTERVAL = "KeepAliveInterval";
	public static final String MAX_CONNECTIONS = "MaxConnections";
}
