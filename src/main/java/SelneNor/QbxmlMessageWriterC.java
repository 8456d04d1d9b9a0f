package SelneNor;

/**
 * A QuickBooks account: read by ListID or full name, its values read back, and sent as an
 * AccountAdd (or an AccountMod when a ListID and EditSequence are set).
 */
public class QbxmlMessageWriterC extends QbxmlObject
{
  public QbxmlMessageWriterC()
  {
    super("Account", "List");
  }

  public void addProperty(String setting) throws EncodingException { config(setting); }

  /** Bare names read the loaded account (e.g. EditSequence, Balance). */
  @Override
  protected String configValue(String name) throws EncodingException
  {
    if (isLoaded() && get(name).length() > 0)
      return get(name);
    return super.configValue(name);
  }

  /** Reads the account with the given ListID. */
  public void setId(String id) throws EncodingException
  {
    fetch(id);
  }

  /** Reads the account with the given full name. */
  public void setName(String fullName) throws EncodingException
  {
    fetchByName(fullName);
  }

  /** Sends the AccountAdd (or AccountMod) of the values set and loads the account returned. */
  public void finish() throws EncodingException
  {
    submit();
  }

  /** The request of the values set; the whole QBXML document with FullRequest=True. */
  public String getContent() throws EncodingException
  {
    String rq = buildRequest();
    return isSettingTrue("FullRequest") ? frameRequest(rq) : rq;
  }
}
