package SelneNor;

/**
 * A QuickBooks vendor: read by ListID or name (or loaded from a search result), its values and
 * its address (a VendorAddress aggregate) read back, and sent as a VendorAdd, or a VendorMod
 * when a ListID and EditSequence are set.
 */
public class QbxmlMessageWriterN extends QbxmlObject
{
  public QbxmlMessageWriterN()
  {
    super("Vendor", "List");
  }

  /** Bare names read the loaded vendor (e.g. EditSequence, Balance). */
  @Override
  protected String configValue(String name) throws EncodingException
  {
    if (isLoaded() && get(name).length() > 0)
      return get(name);
    return super.configValue(name);
  }

  /** Selects the vendor by ListID without reading it; null or "" selects none, making the values a VendorAdd. */
  public void setContext(String id) throws EncodingException
  {
    clear();
    if (id != null && id.length() > 0)
      setValue("ListID", id);
  }

  /** Reads the vendor with the given ListID. */
  public void setId(String id) throws EncodingException
  {
    fetch(id);
  }

  /** Reads the vendor with the given name. */
  public void setName(String name) throws EncodingException
  {
    fetchByName(name);
  }

  /** Loads a VendorRet (e.g. a search result). */
  public void loadResponse(String xml) throws EncodingException
  {
    load(xml);
  }

  /** The VendorAddress aggregate of the loaded vendor. */
  public String getAddressXml()
  {
    return get("VendorAddress");
  }

  /** Sends the VendorAdd (or VendorMod) of the values set and loads the vendor returned. */
  public void startRequest() throws EncodingException
  {
    submit();
  }

  /**
   * The request of the values set (the whole QBXML document with FullRequest=True), or the
   * last request sent when no value is set.
   */
  @Override
  public String getRequestXml()
  {
    if (properties.isEmpty())
      return super.getRequestXml();
    try
    {
      String rq = buildRequest();
      return isSettingTrue("FullRequest") ? frameRequest(rq) : rq;
    }
    catch (EncodingException e)
    {
      return super.getRequestXml();
    }
  }
}
