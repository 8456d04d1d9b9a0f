/*
 * Declares an alias-keyed store of certificates and key entries: entries are added or set, counted
 * and searched by alias, and private keys, public keys, secrets and certificate chains are read
 * back per alias.
 */
package SelneNor;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

interface CertificateStore {
   Certificate[] getCertificates(String alias);

   void addKeyEntry(CertEntry item) throws Exception;

   ByteCompressor getKeyEntry(String alias, byte[] data);

   CertEntry[] getEntries(String alias);

   int size();

   boolean containsAlias(String alias);

   String findAlias(String name);

   PrivateKey getPrivateKey(String alias, String password);

   String getSecret(String alias, byte[] data);

   PublicKey getPublicKey(String alias, byte[] data);

   void setKeyEntry(int type, byte[] data, String alias);

   void addCertificate(X509Certificate certificate);
}
