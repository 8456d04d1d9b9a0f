package SelneNor;

import java.io.IOException;
import java.net.Socket;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

/**
 * The TLS layer of a connection: the settings (protocol, providers, enabled versions, client
 * certificate) and the steps common to every implementation; TlsSocketFactory does them with
 * javax.net.ssl. The owner is the component whose connection is secured: it is told of the
 * server's certificate and gets the log.
 */
abstract class TlsConnectionBase extends ConfigurableBase
{
  /** Protocol versions and their bits in protocolMask. */
  protected String[] protocolNames = { "SSLv2Hello", "SSLv3", "TLSv1", "TLSv1.1", "TLSv1.2", "TLSv1.3" };
  protected int[] protocolFlags = { 12, 48, 192, 768, 3072, 12288 };
  protected int protocolMask = 3072 | 12288;

  protected ConfigurableBase owner;
  protected String protocol = "TLS";
  protected String sslProvider = "";
  protected String trustProvider = "";
  protected String defaultAlgorithm = "PKIX";
  protected String algorithm = "PKIX";
  protected SSLSocket sslSocket = null;

  /** The certificate (with its private key) to authenticate the client, if any. */
  protected CertificateRecord clientCert = null;
  protected Object options = new CertificateOptions();
  /** A server certificate the user trusts even where the system does not. */
  protected X509Certificate userTrustedCert = null;
  /** The server's certificate from the last handshake. */
  protected CertificateRecord certificateRecord = null;

  TlsConnectionBase(ConfigurableBase owner, Object context)
  {
    super(context);
    this.owner = owner;
  }

  protected abstract void initKeyManagers();

  protected abstract void initTrustManagers() throws EncodingException;

  protected abstract void clearContext();

  protected abstract Object getContext();

  protected abstract void setContext(Object context);

  /** Puts TLS over the connected socket (into sslSocket) and completes the handshake. */
  protected abstract void wrapSocket(Socket socket, String hostname, Object session, boolean autoClose) throws EncodingException;

  /** Narrows the enabled versions: where TLS is required, the SSL versions are dropped. */
  protected void enableProtocols(boolean tlsRequired)
  {
    if (tlsRequired)
      protocolMask &= ~(12 | 48);
  }

  /** Ends the setup started by wrapSocket: throws what went wrong, enables the versions, shakes hands. */
  protected void finishSetup() throws EncodingException
  {
    throwPendingErrors();
    if (sslSocket == null)
      throw new EncodingException(305, "The TLS socket could not be created.");
    enableProtocols(false);
    throwPendingErrors();
    try
    {
      SSLParameters params = sslSocket.getSSLParameters();
      params.setEndpointIdentificationAlgorithm("HTTPS");
      sslSocket.setSSLParameters(params);
      log("Starting the TLS handshake.");
      sslSocket.startHandshake();
      log("TLS handshake done: " + sslSocket.getSession().getProtocol() + ", " + sslSocket.getSession().getCipherSuite() + ".");
    }
    catch (IOException e)
    {
      throw new EncodingException(e, 305, "TLS handshake failed: " + EncodingException.getMessage(e));
    }
  }

  protected void log(String message)
  {
    if (owner instanceof SocketClientBase)
      ((SocketClientBase) owner).debug(2, message);
  }

  /** Keeps the first error for finishSetup to throw. */
  protected void reportError(Exception error)
  {
    setError(error);
  }

  /** The certificate in PEM: base64 of its DER encoding in lines of 64 between the markers. */
  protected String toPem(X509Certificate cert)
  {
    try
    {
      String b64 = java.util.Base64.getMimeEncoder(64, "\r\n".getBytes("ISO-8859-1")).encodeToString(cert.getEncoded());
      return "-----BEGIN CERTIFICATE-----\r\n" + b64 + "\r\n-----END CERTIFICATE-----";
    }
    catch (CertificateEncodingException e)
    {
      throw new EncodingException(e);
    }
    catch (IOException e)
    {
      throw new EncodingException(e);
    }
  }

  /** The server sent its certificate: the owner may accept it (accept[0]) whatever the system says. */
  protected void notifyServerCert(byte[] certificate, String subject, String issuer, String status, boolean[] accept)
  {
    log("Server certificate " + subject + " (issuer " + issuer + "): " + status);
    if (owner instanceof SocketClientBase)
      ((SocketClientBase) owner).onServerCert(certificate, subject, issuer, status, accept);
  }

  /** The peer (as a client) sent its certificate. */
  protected void notifyClientCert(byte[] certificate, String subject, String issuer, String status, boolean[] accept)
  {
    log("Client certificate " + subject + " (issuer " + issuer + "): " + status);
  }
}
