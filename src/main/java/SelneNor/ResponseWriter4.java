package SelneNor;

/////////////////////////////////////////////////////////////////////////////////////////////////////////
//
// ResponseWriter4 sends a request, keeps the body of the response
// and forwards the received message data to the connection.
//
/////////////////////////////////////////////////////////////////////////////////////////////////////////

class ResponseWriter4 implements ResponseDataListener, ResponseEventListener
{

  private MessageChannel    connection;
  private ResponseReader responseMessage;
  private byte[]                  body;

  public ResponseWriter4(MessageChannel _connection)
  {
    connection     = _connection;
    responseMessage = new ResponseReader(false);
  }
  
  public void writeRequest(OutgoingRequest request)
  {
    responseMessage.setRequest(request);
    responseMessage.setOptions(192);
    responseMessage.setAccept("*");
    responseMessage.setFlag(false);
    responseMessage.setDataListener((ResponseDataListener) this);
    responseMessage.setEventListener((ResponseEventListener) this);
    // The body is cleared before each request, so getBody returns null when the response carries
    // no data.
    body = null;
    responseMessage.execute(true);
  }

  public byte[] getBody()
  {
    return body;
  }

  public void finish()
  {
  }

  public void write(byte[] data) throws EncodingException
  {
    // Null or empty input is ignored.
    if (data != null && data.length > 0)
      responseMessage.write(data, 0, data.length);
  }

  /////////////////////////////////////////////////////////////////////////////////////////////////////////
  //
  // Listener callbacks; most of them are no-ops.
  //
  /////////////////////////////////////////////////////////////////////////////////////////////////////////

  @Override
  public void onHeader(byte[] data, String line, String raw, String type, boolean[] escaped)
  {
  }

  @Override
  public void onRawData(byte[] data)
  {
  }

  @Override
  public void onStatus(String field)
  {
  }

  @Override
  public void onStart()
  {
  }

  @Override
  public void onEnd()
  {
  }

  @Override
  public void onClose(boolean deleting)
  {
  }

  @Override
  public int onData(byte[] data, int ordinal, int type) throws EncodingException
  {
    // Copies type bytes starting at ordinal. Each call replaces the previous body, so only the
    // latest chunk is kept.
    if (data != null && type > 0)
    {
      body = new byte[type];
      System.arraycopy(data,ordinal,body,0,type);
    }
    else
      body = null;

    return 0;
  }

  @Override
  public void onError(EncodingException exception)
  {
  }

  @Override
  public void onMessage(byte[] data, int type, int line, int ordinal, int feedback) throws EncodingException
  {
    // The message bytes are Base64-encoded before being sent on the connection.
    connection.send((short)0, (short)18, StringUtils2.encode(StringUtils2.FORMAT_BASE64, StringUtils2.copyRange(data, type, line)));
  }
  
}
