package SelneNor;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * A certificate with what goes with it: either a peer's certificate read from its encoding,
 * or the credentials of a user (user name and password) with, where a key store is named,
 * the certificate and private key found there by subject.
 */
class CertificateRecord
{
  private String user = "";
  private String password = "";
  private String store = "";
  private String subject = "";
  private String alias = "";
  private X509Certificate certificate = null;
  private Certificate[] chain = new Certificate[0];
  private PrivateKey privateKey = null;

  /** A certificate from its DER (or PEM) encoding. */
  public CertificateRecord(byte[] encoded)
  {
    try
    {
      CertificateFactory cf = CertificateFactory.getInstance("X.509");
      certificate = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(encoded));
      chain = new Certificate[] { certificate };
      subject = certificate.getSubjectX500Principal().getName();
    }
    catch (GeneralSecurityException e)
    {
      throw new EncodingException(e, 270, "Cannot read the certificate: " + EncodingException.getMessage(e));
    }
  }

  /**
   * Credentials; when store names a key store file (PKCS#12 or JKS, opened with the password),
   * the first key entry whose subject contains the given subject (any, for "*") is taken.
   */
  public CertificateRecord(String user, String password, String store, String subject)
  {
    this.user = user == null ? "" : user;
    this.password = password == null ? "" : password;
    this.store = store == null ? "" : store;
    this.subject = subject == null ? "" : subject;
    if (this.store.length() > 0 && this.subject.length() > 0)
      loadFromStore();
  }

  private void loadFromStore()
  {
    KeyStore ks = null;
    Exception last = null;
    String[] types = { "PKCS12", "JKS" };
    for (int i = 0; i < types.length && ks == null; i++)
    {
      InputStream in = null;
      try
      {
        KeyStore k = KeyStore.getInstance(types[i]);
        in = new FileInputStream(store);
        k.load(in, password.toCharArray());
        ks = k;
      }
      catch (Exception e)
      {
        last = e;
      }
      finally
      {
        try
        {
          if (in != null)
            in.close();
        }
        catch (IOException ignored)
        {
        }
      }
    }
    if (ks == null)
      throw new EncodingException(last, 271, "Cannot open the certificate store \"" + store + "\": " + EncodingException.getMessage(last));
    try
    {
      for (Enumeration e = ks.aliases(); e.hasMoreElements();)
      {
        String a = (String) e.nextElement();
        if (!ks.isKeyEntry(a))
          continue;
        Certificate c = ks.getCertificate(a);
        if (!(c instanceof X509Certificate))
          continue;
        X509Certificate x = (X509Certificate) c;
        String name = x.getSubjectX500Principal().getName();
        if (subject.equals("*") || name.toLowerCase().contains(subject.toLowerCase()) || a.equalsIgnoreCase(subject))
        {
          Key key = ks.getKey(a, password.toCharArray());
          alias = a;
          certificate = x;
          Certificate[] ch = ks.getCertificateChain(a);
          chain = ch != null ? ch : new Certificate[] { x };
          privateKey = key instanceof PrivateKey ? (PrivateKey) key : null;
          return;
        }
      }
    }
    catch (GeneralSecurityException e)
    {
      throw new EncodingException(e, 271, "Cannot read the certificate store \"" + store + "\": " + EncodingException.getMessage(e));
    }
    throw new EncodingException(272, "No certificate matching \"" + subject + "\" in \"" + store + "\".");
  }

  public String getUser()
  {
    return user;
  }

  public String getPassword()
  {
    return password;
  }

  public String getAlias()
  {
    return alias;
  }

  public String getSubjectName()
  {
    return certificate == null ? "" : certificate.getSubjectX500Principal().getName();
  }

  public String getIssuerName()
  {
    return certificate == null ? "" : certificate.getIssuerX500Principal().getName();
  }

  public Certificate[] getChain()
  {
    return chain;
  }

  public PrivateKey getPrivateKey()
  {
    return privateKey;
  }
}
