package cdata.jdbc.quickbooks;

import SelneNor.HttpClientBase;
import SelneNor.LicenseManager;
import SelneNor.LicenseUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.Reader;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.Properties;

/**
 * The interactive licence installer of the command line (-install). It asks for the user's name,
 * e-mail and product key (answers read from the response reader, one a line), sends them with this
 * machine's node id to the licence server and stores the licence the server issues, once it
 * checks (LicenseManager.installLicense). A refusal of the server is reported as an error.
 * <p>
 * The licence server is the URL of the system property <code>quickbooks.license.server</code>, else
 * of the environment variable <code>QUICKBOOKS_LICENSE_SERVER</code>, else
 * <code>http://localhost:8095/license</code> (a server on this machine).
 */
public class quickbooks2016LicenseInstaller {
  public static final String SERVER_PROPERTY = "quickbooks.license.server";
  public static final String SERVER_VARIABLE = "QUICKBOOKS_LICENSE_SERVER";
  public static final String DEFAULT_SERVER = "http://localhost:8095/license";
  private static final int PRODUCT_CODE = 1;

  private BufferedReader responseReader;

  public void setResponseReader(Reader reader) {
    this.responseReader = reader instanceof BufferedReader ? (BufferedReader) reader : new BufferedReader(reader);
  }

  public void install() throws Exception {
    if (responseReader == null)
      throw new IllegalStateException("No response reader is set.");
    String hostname;
    try {
      hostname = LicenseUtils.LIC_GETHOSTNAME();
    } catch (Exception e) {
      hostname = "00000000";
    }
    String nodeId = LicenseUtils.LIC_GETNODEID(hostname);
    System.out.println("Acme JDBC Driver for QuickBooks 2016 - license installation");
    System.out.println("Hostname: " + hostname + "\tNodeId: " + nodeId);
    String name = ask("Name: ");
    String email = ask("Email: ");
    String key = ask("Product key (TRIAL for a trial license): ");
    if (key.length() == 0)
      throw new Exception("A product key is required.");

    String server = licenseServer();
    System.out.println("Contacting the license server " + server + " ...");
    String product = LicenseManager.productName(QuickBooksDriver.class, PRODUCT_CODE);
    String form = "product=" + enc(product) + "&nodeid=" + enc(nodeId) + "&hostname=" + enc(hostname)
        + "&name=" + enc(name) + "&email=" + enc(email) + "&key=" + enc(key);
    HttpClientBase http = new HttpClientBase(this, new Object());
    http.setTimeout(60);
    http.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
    byte[] body;
    try {
      body = http.post(server, form.getBytes("UTF-8"));
    } catch (Exception e) {
      if (http.getStatusCode() == 0)
        throw e;
      body = http.getResponseBody();
    } finally {
      http.disconnect();
    }
    String reply = new String(body, "UTF-8");
    if (http.getStatusCode() != 200)
      throw new Exception("The license server refused the request: " + (reply.trim().length() > 0 ? reply.trim() : "HTTP " + http.getStatusCode()));

    Properties license = new Properties();
    license.load(new StringReader(reply));
    File file = LicenseManager.installLicense(PRODUCT_CODE, QuickBooksDriver.class, license);
    System.out.println("The license was installed: " + file.getAbsolutePath());
  }

  private String ask(String prompt) throws Exception {
    System.out.print(prompt);
    System.out.flush();
    String line = responseReader.readLine();
    if (line == null)
      throw new Exception("The installation was cancelled: no answer to [" + prompt.trim() + "].");
    return line.trim();
  }

  private static String licenseServer() {
    String s = System.getProperty(SERVER_PROPERTY);
    if (s == null || s.trim().length() == 0)
      s = System.getenv(SERVER_VARIABLE);
    return s == null || s.trim().length() == 0 ? DEFAULT_SERVER : s.trim();
  }

  private static String enc(String s) throws Exception {
    return URLEncoder.encode(s, "UTF-8");
  }

}
