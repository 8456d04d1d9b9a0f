/*
 * Wraps an already connected socket in TLS using a JSSE SSLContext that is built lazily and kept
 * between calls. Key managers come from the configured client certificate through
 * ClientKeyManager. Trust managers come from the platform default TrustManagerFactory, each
 * wrapped in TrustManagerWrapper so the notify callbacks can see and override every trust
 * decision. When a previous session is supplied, wrapSocket seeds the context's internal host-port
 * cache by reflection and disables new session creation so the handshake resumes it.
 * enableProtocols then limits the socket to the requested protocols it supports. Errors are
 * reported through reportError instead of being thrown.
 */
package SelneNor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Socket;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Vector;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

class TlsSocketFactory extends TlsConnectionBase
{
  private SSLContext sslContext;
  private KeyManager[] keyManagers;
  private X509TrustManager[] trustManagers;

  /**
   * Failures in both blocks are ignored, leaving whatever algorithm and defaultAlgorithm the base
   * class already set.
   */
  TlsSocketFactory(ConfigurableBase config, Object context) throws Exception
  {
    super(config, context);
    // pre-initialize the default trust algorithm and the SSL context
    try
    {
      defaultAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
      algorithm = defaultAlgorithm;
    }
    catch (Exception ex)
    {
    }
    try
    {
      // The context is created and initialized with default managers, then discarded; an unknown
      // protocol is not reported here and surfaces again in wrapSocket.
      SSLContext.getInstance(protocol).init(null,null,null);
    }
    catch (Exception ex)
    {

    }
  }

  @Override
  protected void initKeyManagers()
  {
    // A null key manager array makes SSLContext.init fall back to the provider's default key
    // managers.
    if( clientCert != null )
    {
      keyManagers = new X509KeyManager[1];
      keyManagers[0] = new ClientKeyManager();
    }
    else
    {
      keyManagers = null;
    }
  }

  @Override
  protected void initTrustManagers() throws EncodingException
  {
    try
    {
      // Reset first so that a failed lookup leaves the field null, making wrapSocket try again on
      // its next call.
      trustManagers = null;
      TrustManagerFactory tmf =
              trustProvider.length() == 0 ? TrustManagerFactory.getInstance(algorithm) :
              TrustManagerFactory.getInstance(algorithm, trustProvider);
      // Initializing with a null KeyStore loads the platform's default trust store.
      tmf.init((KeyStore)null);
      TrustManager[] managers = tmf.getTrustManagers();
      // Wrap each manager so trust decisions can be reported to the user
      trustManagers = new X509TrustManager[managers.length];
      for( int i = 0; i < managers.length; i++ )
      {
        // Each manager is cast to X509TrustManager; a ClassCastException would be wrapped in
        // EncodingException by the catch below.
        trustManagers[i] = new TrustManagerWrapper((X509TrustManager)managers[i]);
      }
    }
    catch (Exception ex)
    {
      throw new EncodingException(ex);
    }
  }

  @Override
  protected void clearContext()
  {
    sslContext = null;
  }

  @Override
  protected Object getContext()
  {
    return sslContext;
  }

  @Override
  protected void setContext(Object context)
  {
    sslContext = (SSLContext)context;
  }

  @Override
  protected void wrapSocket(Socket socket, String hostname, Object sessionObj, boolean autoClose) throws EncodingException
  {
    try
    {
      // An invalidated session is dropped so a fresh context is built instead of resuming it.
      if( sessionObj != null && sessionObj instanceof SSLSession && !((SSLSession)sessionObj).isValid() )
        sessionObj = null;
      // The context is rebuilt whenever there is no session to resume or no context yet; otherwise
      // the existing one is reused. An empty sslProvider or "*" selects the default provider.
      if( sessionObj == null || sslContext == null )
      {
        sslContext = (sslProvider.length() == 0) || (sslProvider.equals("*")) ? SSLContext.getInstance(protocol) :
                    SSLContext.getInstance(protocol, sslProvider);
        // Managers are built once and kept, so every rebuilt context shares them.
        if( keyManagers == null )
          initKeyManagers();
        if( trustManagers == null )
          initTrustManagers();
        sslContext.init(keyManagers, trustManagers, null);
      }
      // fall back to the ip address when no hostname is given
      if( hostname == null || hostname.trim().length() == 0 )
        hostname = socket.getInetAddress().getHostAddress();
      int port = socket.getPort();
      log("Creating SSL socket.");
      // Layers TLS over the connected socket; autoClose decides whether closing the TLS socket
      // also closes the underlying one.
      sslSocket = (SSLSocket)sslContext.getSocketFactory().createSocket(socket, hostname, port, autoClose);
      if (sessionObj != null && sessionObj instanceof SSLSession)
      {
        try
        {
          SSLSession session = (SSLSession) sessionObj;
          SSLSessionContext sessionContext = session.getSessionContext();

          // With session creation disabled, the handshake can only resume an existing session.
          sslSocket.setEnableSessionCreation(false);
          sessionContext.setSessionCacheSize(100);

          // Reads a JDK-internal field by reflection. If it is missing, the NoSuchFieldException
          // is logged and the socket proceeds without the seeded cache.
          Field hostPortCreateField = sessionContext.getClass().getDeclaredField("sessionHostPortCache");
          hostPortCreateField.setAccessible(true);
          Object hostPortCache = hostPortCreateField.get(sessionContext);

          Method putMethod = hostPortCache.getClass().getDeclaredMethod("put", Object.class, Object.class);
          putMethod.setAccessible(true);

          // The session is stored under two keys, the numeric address plus port and the
          // lower-cased host name plus port, so either lookup finds it.
          String address = String.format("%s:%s", socket.getInetAddress().getHostAddress(), String.valueOf(socket.getPort()));
          String host = String.format("%s:%s", socket.getInetAddress().getHostName(), String.valueOf(socket.getPort())).toLowerCase();

          putMethod.invoke(hostPortCache, address, session);
          putMethod.invoke(hostPortCache, host, session);
        }
        catch (NoSuchFieldException e)
        {
          log("Failed to add session cache: No field sessionHostPortCache in SSLSessionContext");
        }
        catch (Exception e)
        {
          log("Failed to add session cache: " + e.getMessage());
        }
      }
    }
    catch (Exception ex)
    {
      // Errors are reported rather than thrown, and finishSetup still runs afterwards.
      reportError(new EncodingException(ex));
    }
    finishSetup();
  }

  @Override
  protected void enableProtocols(boolean tlsRequired)
  {
    // protocolFlags and protocolNames are read in parallel by index: each flag set in protocolMask
    // is enabled only if its name appears in the socket's supported list.
    super.enableProtocols(tlsRequired);
    // Load up our requested protocols and any unsupported flags we encounter
    String[] supportedList = sslSocket.getSupportedProtocols();
    Vector enableList = new Vector();
    StringBuilder enableString = new StringBuilder();
    for( int i = 0; i < protocolFlags.length; i++ )
    {
      if( (protocolMask & protocolFlags[i]) != 0 )
      {
        // Comparing lengths before and after the inner loop shows whether this protocol's name was
        // appended.
        int beginLength = enableString.length();
        for( int j = 0; j < supportedList.length; j++ )
        {
          if( protocolNames[i].equals(supportedList[j]) )
          {
            enableList.addElement(protocolNames[i]);
            enableString.append(enableString.length() > 0 ?
              "; " + protocolNames[i] : protocolNames[i]);
            break;
          }
        }
        // if the length didn't change, the protocol is unsupported
        if (beginLength == enableString.length())
        {
          log(protocolNames[i] + " is not supported in the current JRE.");
        }
      }
    }
    // if no protocols are enabled report an error,
    // otherwise set the list of enabled protocols
    if (enableString.length() == 0)
    {
      Exception ex = new Exception("The specified TLS versions are not supported in this runtime environment.");
      reportError(ex);
      log(ex.getMessage());
    }
    else
    {
      log(new StringBuilder().append("Enabling requested protocols [").append(enableString.toString()).append("]").toString());
      // Enabled protocols follow protocolFlags order; with two flags set and one unsupported, only
      // the supported name is passed.
      sslSocket.setEnabledProtocols((String[])enableList.toArray(new String[enableList.size()]));
    }
  }

  /**
   * Delegates each check to a system trust manager and then hands the outcome to the notify
   * callbacks, which can accept or reject the chain.
   */
  class TrustManagerWrapper implements X509TrustManager
  {
    private X509TrustManager delegate;

    public TrustManagerWrapper(X509TrustManager delegate)
    {
      this.delegate = delegate;
    }

    /**
     * The delegate's verdict becomes a status text and a pending exception; then the user-trusted
     * certificate and the callback may change the outcome before anything is thrown.
     */
    private void checkTrusted(X509Certificate[] chain, String authType, boolean server) throws CertificateException
    {
      CertificateException ce;
      String status;
      try
      {
        if( server )
          delegate.checkServerTrusted(chain, authType);
        else
          delegate.checkClientTrusted(chain, authType);
        ce = null;
        status = "Certificate is trusted by the system";
      }
      catch (CertificateException e)
      {
        ce = e;
        status = new StringBuilder().append("Certificate is not trusted by the system because \"")
          .append(e.getMessage())
          .append("\"")
          .toString();
      }
      String pem;
      String subject;
      String issuer;
      if (chain != null && chain.length > 0)
      {
        X509Certificate cert = chain[0];
        pem = toPem(cert);
        subject = cert.getSubjectDN().toString();
        issuer = cert.getIssuerDN().toString();
        // For server checks, a leaf certificate equal to userTrustedCert overrides a system
        // rejection.
        if (server && ce != null && cert.equals(userTrustedCert))
        {
          status = "Certificate is trusted by the user";
          ce = null;
        }
        // With full-chain options, every remaining certificate's PEM is appended after a CRLF,
        // leaf first.
        if ((options instanceof CertificateOptions) && ((CertificateOptions) options).isFullChain())
        {
          for (int i = 1; i < chain.length; i++)
          {
            pem += new StringBuilder().append("\r\n").append(toPem(chain[i])).toString();
          }
        }
      }
      else
      {
        pem = "";
        subject = "";
        issuer = "";
      }
      // The one-element array lets the callback change the decision by writing allowPtr[0].
      boolean[] allowPtr = new boolean[]{ce == null};
      if( server )
      {
        // For server chains the decoded bytes are also stored in certificateRecord before the
        // callback runs.
        byte[] certData = StringUtils2.decodeBase64(pem);
        certificateRecord = new CertificateRecord(certData);
        notifyServerCert(certData, subject, issuer, status, allowPtr);
      }
      else
      {
        notifyClientCert(StringUtils2.decodeBase64(pem), subject, issuer, status, allowPtr);
      }
      if (!allowPtr[0])
      {
        // The delegate's original exception is rethrown when there is one; otherwise the callback
        // vetoed a chain the system trusted.
        throw (ce != null) ? ce : new CertificateException("Server not trusted by the user");
      }
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
    {
      checkTrusted(chain, authType, true);
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
    {
      checkTrusted(chain, authType, false);
    }

    public X509Certificate[] getAcceptedIssuers()
    {
      return delegate.getAcceptedIssuers();
    }
  }

  /**
   * Offers only the configured clientCert, reading it under lock when choosing aliases.
   */
  class ClientKeyManager implements X509KeyManager
  {
    /**
     * Returns the alias only if the certificate's issuer name ends with one of the requested key
     * types; with keyType ["RSA", "EC"] an issuer name ending in "EC" matches.
     */
    public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket)
    {
      synchronized( lock )
      {
        if( clientCert != null )
        {
          String name = clientCert.getIssuerName();
          for( int i = 0; i < keyType.length; i++ )
          {
            if( name.endsWith(keyType[i]) )
            {
              return clientCert.getAlias();
            }
          }
          return null;
        }
        else
        {
          return null;
        }
      }
    }

    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket)
    {
      synchronized( lock )
      {
        if( clientCert != null )
        {
          // The single certificate serves as server key too, matched by the end of its subject
          // name against keyType.
          return clientCert.getSubjectName().endsWith(keyType) ? clientCert.getAlias() : null;
        }
        else
        {
          return null;
        }
      }
    }

    public X509Certificate[] getCertificateChain(String alias)
    {
      X509Certificate[] certChain = null;
      try
      {
        // Without a client certificate an empty array is returned, not null; any failure is
        // reported and null is returned.
        Certificate[] chain = clientCert != null ? clientCert.getChain() : null;
        certChain = new X509Certificate[chain != null ? chain.length : 0];
        for (int i = 0; i < certChain.length; i++) certChain[i] = (X509Certificate)chain[i];
      }
      catch (Exception ex)
      {
        reportError(new EncodingException(ex));
        certChain = null;
      }
      return certChain;
    }

    public String[] getClientAliases(String keyType, Principal[] issuers)
    {
      return null;
    }

    public PrivateKey getPrivateKey(String alias)
    {
      try
      {
        // A failure reading the key is reported and null is returned, so no client key is offered.
        PrivateKey key = (clientCert != null) ? clientCert.getPrivateKey() : null;
        return key;
      }
      catch (Exception e)
      {
        reportError(new EncodingException(e));
      }
      return null;
    }

    public String[] getServerAliases(String keyType, Principal[] issuers)
    {
      return null;
    }
  }
}
