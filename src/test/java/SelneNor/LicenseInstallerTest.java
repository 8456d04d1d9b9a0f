package SelneNor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cdata.jdbc.quickbooks.quickbooks2016LicenseInstaller;
import java.io.StringReader;
import java.util.Map;
import org.junit.jupiter.api.Test;
import standin.LicenseServerStandIn;

/**
 * The interactive licence installer (-install) asks the licence server named by the system
 * property quickbooks.license.server, here the stand-in of stubs/, which refuses: nothing is
 * installed and the refusal is reported.
 */
public class LicenseInstallerTest
{
  @Test
  public void installerIsRefused() throws Exception
  {
    LicenseServerStandIn server = new LicenseServerStandIn(0);
    String before = System.getProperty(quickbooks2016LicenseInstaller.SERVER_PROPERTY);
    System.setProperty(quickbooks2016LicenseInstaller.SERVER_PROPERTY, server.getUrl());
    try
    {
      quickbooks2016LicenseInstaller installer = new quickbooks2016LicenseInstaller();
      installer.setResponseReader(new StringReader("Jane Doe\njane@example.com\nTRIAL\n"));
      Exception e = assertThrows(Exception.class, installer::install);
      assertTrue(e.getMessage().startsWith("The license server refused the request: License refused"), e.getMessage());
      Map<String, String> form = server.getRequests().get(0);
      assertEquals("TRIAL", form.get("key"));
      assertEquals("jane@example.com", form.get("email"));
      assertEquals(LicenseUtils.LIC_GETNODEID(form.get("hostname")), form.get("nodeid"));

      // answers that run out cancel the installation before the server is asked
      installer.setResponseReader(new StringReader("Jane Doe\n"));
      assertTrue(assertThrows(Exception.class, installer::install).getMessage().contains("cancelled"));
      assertEquals(1, server.getRequests().size());
    }
    finally
    {
      if (before == null)
        System.clearProperty(quickbooks2016LicenseInstaller.SERVER_PROPERTY);
      else
        System.setProperty(quickbooks2016LicenseInstaller.SERVER_PROPERTY, before);
      server.stop();
    }
  }
}
