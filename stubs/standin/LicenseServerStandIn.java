package standin;

/*
 * A PLAIN STAND-IN for the licence server, which these machines lack, used by the tests. The
 * licence installer (cdata.jdbc.quickbooks.quickbooks2016LicenseInstaller, the -install option)
 * POSTs a form (product, nodeid, hostname, name, email, key) to the URL of the system property
 * quickbooks.license.server / variable QUICKBOOKS_LICENSE_SERVER (default
 * http://localhost:8095/license) and installs what an HTTP 200 reply carries. This stand-in issues
 * no licence: it ALWAYS refuses, with HTTP 403 and a line of text the installer reports as
 * "The license server refused the request: ...". It keeps the forms it was sent.
 *
 * Start: java -cp target/test-classes standin.LicenseServerStandIn [port]   (default 8095)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LicenseServerStandIn
{
  private final HttpServer server;
  private final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());

  /** Starts the stand-in on the port (0: any free port) of the loopback address. */
  public LicenseServerStandIn(int port) throws IOException
  {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", new HttpHandler() {
      public void handle(HttpExchange exchange) throws IOException
      {
        refuse(exchange);
      }
    });
    server.start();
  }

  public int getPort()
  {
    return server.getAddress().getPort();
  }

  /** The URL to give the installer (system property quickbooks.license.server). */
  public String getUrl()
  {
    return "http://127.0.0.1:" + getPort() + "/license";
  }

  /** The forms received, field by field. */
  public List<Map<String, String>> getRequests()
  {
    return requests;
  }

  public void stop()
  {
    server.stop(0);
  }

  private void refuse(HttpExchange exchange) throws IOException
  {
    try
    {
      InputStream in = exchange.getRequestBody();
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      byte[] chunk = new byte[4096];
      for (int n; (n = in.read(chunk)) > 0;)
        buf.write(chunk, 0, n);
      Map<String, String> form = new LinkedHashMap<String, String>();
      for (String pair : new String(buf.toByteArray(), StandardCharsets.UTF_8).split("&"))
      {
        int eq = pair.indexOf('=');
        if (eq > 0)
          form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      }
      requests.add(form);
      String reply = "License refused: this licence server is a stand-in and issues no licences (product "
          + (form.containsKey("product") ? form.get("product") : "?") + ", node id " + (form.containsKey("nodeid") ? form.get("nodeid") : "?") + ").\n";
      byte[] out = reply.getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
      exchange.sendResponseHeaders(403, out.length);
      OutputStream os = exchange.getResponseBody();
      os.write(out);
      os.close();
    }
    finally
    {
      exchange.close();
    }
  }

  public static void main(String[] args) throws Exception
  {
    LicenseServerStandIn s = new LicenseServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8095);
    System.out.println("Licence server stand-in (refuses every request) listening on " + s.getUrl() + " (Ctrl-C stops it)");
  }
}
