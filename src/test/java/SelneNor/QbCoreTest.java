package SelneNor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * The QuickBooks object requests (NameQueryRequest, TransactionRequestBase) run against
 * an HTTP server answering QBXML as the Remote Connector does, with Basic authentication.
 */
public class QbCoreTest
{
  /** A list object read by full name. */
  static class TestCustomer extends NameQueryRequest
  {
    StringField2 listId;
    StringField2 fullName;

    TestCustomer()
    {
      super(null);
      initFields();
    }

    @Override
    String getElementName()
    {
      return "Customer";
    }

    @Override
    protected void initFields()
    {
      listId = new StringField2(this, "", "Id", "ListID", 2, 2, 0);
      fullName = new StringField2(this, "", "FullName", "FullName", 2, 2, 0);
      columns = new QbField[] { listId, fullName };
      columnCount = 2;
    }
  }

  /** A transaction, voided by its id. */
  static class TestTxn extends TransactionRequestBase
  {
    private final String type;
    StringField2 txnId;

    TestTxn(String type)
    {
      super(null);
      this.type = type;
      initFields();
    }

    @Override
    String getElementName()
    {
      return type;
    }

    @Override
    int getPrimaryIndex()
    {
      return -1;
    }

    @Override
    int getSecondaryIndex()
    {
      return -1;
    }

    @Override
    protected void initFields()
    {
      txnId = new StringField2(this, "", "Id", "TxnID", 2, 2, 0);
      columns = new QbField[] { txnId };
      columnCount = 1;
    }
  }

  private static String reply(String rs, String body)
  {
    return "<?xml version=\"1.0\" ?><QBXML><QBXMLMsgsRs><" + rs + " requestID=\"0\" statusCode=\"0\" statusSeverity=\"Info\" statusMessage=\"Status OK\">"
        + body + "</" + rs + "></QBXMLMsgsRs></QBXML>";
  }

  private static HttpServer connector(final List<String> requests) throws Exception
  {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    final String expected = "Basic " + Base64.getEncoder().encodeToString("admin:secret".getBytes(StandardCharsets.UTF_8));
    server.createContext("/", exchange -> {
      InputStream in = exchange.getRequestBody();
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      byte[] chunk = new byte[4096];
      for (int r; (r = in.read(chunk)) > 0;)
        buf.write(chunk, 0, r);
      String request = new String(buf.toByteArray(), StandardCharsets.UTF_8);
      requests.add(request);
      byte[] out;
      if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization")))
      {
        out = "401 Authorization Required".getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(401, out.length);
      }
      else
      {
        String answer;
        if (request.contains("<CustomerQueryRq>"))
          answer = reply("CustomerQueryRs", "<CustomerRet><ListID>80000001-1</ListID><FullName>Acme &amp; Co</FullName></CustomerRet>");
        else if (request.contains("<TxnVoidRq>"))
          answer = reply("TxnVoidRs", "<TxnVoidType>Invoice</TxnVoidType><TxnID>12-34</TxnID>");
        else
          answer = "<?xml version=\"1.0\" ?><QBXML><QBXMLMsgsRs><UnknownRs statusCode=\"3120\" statusSeverity=\"Error\" statusMessage=\"Unknown request\"/></QBXMLMsgsRs></QBXML>";
        out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, out.length);
      }
      OutputStream os = exchange.getResponseBody();
      os.write(out);
      os.close();
    });
    server.start();
    return server;
  }

  private static String conn(HttpServer server, String password)
  {
    return "URL=\"http://127.0.0.1:" + server.getAddress().getPort() + "\" User=\"admin\" Password=\"" + password + "\" ApplicationName=\"Test\"";
  }

  @Test
  public void entityRequestsOverTheRemoteConnector() throws Exception
  {
    List<String> requests = new ArrayList<String>();
    HttpServer server = connector(requests);
    try
    {
      // a list object read by full name: escaped name, OwnerID from QBXML 2.0, QBXML framing
      TestCustomer customer = new TestCustomer();
      customer.setConnectionString(conn(server, "secret"));
      customer.queryByName(" Acme & Co ");
      String sent = requests.get(0);
      assertTrue(sent.startsWith("<?xml version=\"1.0\" ?><?qbxml version=\"6.0\"?><QBXML><QBXMLMsgsRq onError=\"stopOnError\">"), sent);
      assertTrue(sent.contains("<CustomerQueryRq><FullName>Acme &amp; Co</FullName><OwnerID>0</OwnerID></CustomerQueryRq>"), sent);
      assertEquals("80000001-1", customer.getObjectId());
      assertEquals("Acme & Co", customer.fullName.getValue());
      assertThrows(EncodingException.class, () -> customer.queryByName("  "));

      // a transaction query and a void, by id
      TestTxn invoice = new TestTxn("Invoice");
      invoice.setConnectionString(conn(server, "secret"));
      assertEquals("<InvoiceQueryRq><TxnID>12-34</TxnID><IncludeLineItems>true</IncludeLineItems><OwnerID>0</OwnerID></InvoiceQueryRq>",
          invoice.buildRequest(PropertyRequest.parse("Get=12-34")));
      invoice.load("<InvoiceRet><TxnID>12-34</TxnID></InvoiceRet>");
      invoice.cancel();
      assertTrue(requests.get(1).contains("<TxnVoidRq><TxnVoidType>Invoice</TxnVoidType><TxnID>12-34</TxnID></TxnVoidRq>"), requests.get(1));
      TestTxn estimate = new TestTxn("Estimate");
      estimate.load("<EstimateRet><TxnID>5-6</TxnID></EstimateRet>");
      assertThrows(EncodingException.class, estimate::cancel);

      // the connector refuses a wrong password with HTTP 401
      TestCustomer refused = new TestCustomer();
      refused.setConnectionString(conn(server, "wrong"));
      EncodingException e = assertThrows(EncodingException.class, () -> refused.queryByName("Acme"));
      assertTrue(e.getMessage().contains("401 Authorization Required"), e.getMessage());
    }
    finally
    {
      server.stop(0);
    }
  }

  @Test
  public void billableStatusNames() throws Exception
  {
    String[] names = { "EMPTY", "BILLABLE", "NOTBILLABLE", "HASBEENBILLED" };
    for (int i = 0; i < names.length; i++)
    {
      assertEquals(i, BillableStatusConverter.parseBillableStatus(names[i].toLowerCase()));
      assertEquals(names[i], BillableStatusConverter.formatBillableStatus(i));
    }
    assertThrows(QbException3.class, () -> BillableStatusConverter.parseBillableStatus("billed"));
    assertThrows(QbException3.class, () -> BillableStatusConverter.formatBillableStatus(4));
  }
}
