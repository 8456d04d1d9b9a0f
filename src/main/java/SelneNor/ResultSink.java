/*
 * Callback contract for errors and warnings with codes, status text and server certificate
 * details; the boolean array lets an implementation hand a value back.
 */
package SelneNor;

public abstract interface ResultSink
{
  public abstract void reportError(int code, String message);
  
  public abstract void reportSslServerAuthentication(byte[] certificate, String subject, String issuer, String status, boolean[] accept);
  
  public abstract void reportSslStatus(String message);
  
  public abstract void reportStatus(String message);
  
  public abstract void reportWarning(int code, String message);
}
