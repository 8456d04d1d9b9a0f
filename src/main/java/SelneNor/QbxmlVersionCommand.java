package SelneNor;

/**
 * Finds the QBXML version to use when the connection does not set one: asks QuickBooks with a
 * HostQueryRq which versions it supports (its SupportedQBXMLVersion elements) and takes the
 * highest. Versions of the US edition ("13.0") are preferred to those of other editions
 * ("CA3.0"), which are taken only when QuickBooks supports no other.
 */
public class QbxmlVersionCommand
{
  /** The version a host query is sent with: every QuickBooks release answers it. */
  static final String HOST_QUERY_VERSION = "1.0";

  /** Asks QuickBooks over the connection string of the parameters ("conn"). */
  public String getVersion(RequestContext3 context, ParamMap params) throws QbException3
  {
    NoteBuilder host = new NoteBuilder();
    try
    {
      host.config("EnforceMaxLength=False");
      host.config("AuthFlags=15");
      String conn = params.get("conn");
      if (!StringUtils2.isNullOrEmpty(conn))
        host.setConnectionString(conn);
      String cert = params.get("SSLServerCert");
      if (!StringUtils2.isNullOrEmpty(cert))
        host.config("SSLAcceptServerCert=" + cert);
      host.setQbxmlVersion(HOST_QUERY_VERSION);
      host.openConnection();
      return highestVersion(host.sendRequest("<HostQueryRq></HostQueryRq>"));
    }
    catch (EncodingException e)
    {
      // the Remote Connector checks the user first (as TestConnectionCommand reports it)
      if (String.valueOf(e.getMessage()).indexOf("401 Authorization Required") >= 0)
        throw ErrorFactory2.createError("500", "Authorization failed. Please specify the correct User and Password.", new Object[0]);
      throw new QbException3("500", "Could not read the QBXML versions QuickBooks supports: " + e.getMessage());
    }
    finally
    {
      host.close();
    }
  }

  /** The highest SupportedQBXMLVersion of a HostQueryRs reply. */
  static String highestVersion(String reply) throws QbException3
  {
    XmlEscaper xml = new XmlEscaper(reply);
    String path = "/QBXML/QBXMLMsgsRs/HostQueryRs/HostRet";
    if (!xml.hasNode(path))
      throw new QbException3("500", "QuickBooks did not say which QBXML versions it supports.");
    xml.select(path);
    String best = "";
    boolean bestIsUs = false;
    for (XmlEscaper child : xml.getChildren())
    {
      if (!child.getName().equals("SupportedQBXMLVersion"))
        continue;
      String version = child.getText().trim();
      double number = QbxmlComponent.versionNumber(version);
      if (number <= 0)
        continue;
      boolean us = QbxmlComponent.versionCountry(version).length() == 0;
      if (best.length() == 0 || (us && !bestIsUs) || (us == bestIsUs && number > QbxmlComponent.versionNumber(best)))
      {
        best = version;
        bestIsUs = us;
      }
    }
    if (best.length() == 0)
      throw new QbException3("500", "QuickBooks did not say which QBXML versions it supports.");
    return best;
  }
}
