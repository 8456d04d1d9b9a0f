package SelneNor;

public abstract interface ResultSink
{
  public abstract void reportError(int code, String message);
  
  public abstract void receiveResponse(byte[] data, String name, String contentType, String charset, boolean[] handled);
  
  public abstract void writeXml(String xml);
  
  public abstract void writeText(String text);
  
  public abstract void reportWarning(int code, String message);
}
