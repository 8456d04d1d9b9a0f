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
 * The sales operations run as script operations against an HTTP server answering
 * QBXML as the Remote Connector does: an invoice added with its lines, the reply written as
 * rows, and the rules that refuse a request before it is sent.
 */
public class QbSalesTest
{
  private static final String NS = " xmlns:rsb='http://www.rssbus.com/ns/rsbscript/2'";

  private static String reply(String rs, String body)
  {
    return "<?xml version=\"1.0\" ?><QBXML><QBXMLMsgsRs><" + rs + " requestID=\"0\" statusCode=\"0\" statusSeverity=\"Info\" statusMessage=\"Status OK\">"
        + body + "</" + rs + "></QBXMLMsgsRs></QBXML>";
  }

  /** Answers as the Remote Connector: user admin, password secret; the requests are kept. */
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
      String answer;
      if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization")))
        answer = null;
      else if (request.contains("<CustomerQueryRq>"))
        answer = reply("CustomerQueryRs", "<CustomerRet><ListID>80000001-1</ListID><EditSequence>1</EditSequence><FullName>Acme</FullName>"
            + "<BillAddress><Addr1>1 Main St</Addr1><City>Springfield</City></BillAddress></CustomerRet>");
      else if (request.contains("<InvoiceAddRq>"))
        answer = reply("InvoiceAddRs", "<InvoiceRet><TxnID>1A-1</TxnID><EditSequence>7</EditSequence><CustomerRef><ListID>80000001-1</ListID>"
            + "<FullName>Acme</FullName></CustomerRef><TxnDate>2024-03-01</TxnDate><RefNumber>INV-9</RefNumber><Subtotal>25.00</Subtotal>"
            + "<BalanceRemaining>25.00</BalanceRemaining><IsPaid>false</IsPaid>"
            + "<InvoiceLineRet><TxnLineID>1A-2</TxnLineID><ItemRef><FullName>Widget</FullName></ItemRef><Quantity>2</Quantity>"
            + "<Rate>5.00</Rate><Amount>10.00</Amount></InvoiceLineRet>"
            + "<InvoiceLineRet><TxnLineID>1A-3</TxnLineID><ItemRef><FullName>Labor</FullName></ItemRef><Desc>Fitting</Desc>"
            + "<Amount>15.00</Amount></InvoiceLineRet></InvoiceRet>");
      else
        answer = "<?xml version=\"1.0\" ?><QBXML><QBXMLMsgsRs><InvoiceAddRs statusCode=\"3140\" statusSeverity=\"Error\""
            + " statusMessage=\"There is an invalid reference to QuickBooks Customer\"/></QBXMLMsgsRs></QBXML>";
      byte[] out = (answer == null ? "401 Authorization Required" : answer).getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(answer == null ? 401 : 200, out.length);
      OutputStream os = exchange.getResponseBody();
      os.write(out);
      os.close();
    });
    server.start();
    return server;
  }

  /** Runs an operation with the given inputs ("name#" appends an indexed value) and returns the rows it pushes. */
  static List<DataItem> run(Searchable operation, String... inputs) throws Exception
  {
    RequestContext context = new RequestContext();
    final List<DataItem> rows = new ArrayList<DataItem>();
    context.setVisitor(new ItemVisitor() {
      @Override
      public void visit(RequestContext caller, DataItem item) {
        rows.add(item);
      }
    });
    context.registerOperation("qbOperation", operation);
    StringBuilder sets = new StringBuilder();
    for (int i = 0; i < inputs.length; i += 2)
      sets.append("<rsb:set item='in' attr='").append(inputs[i]).append("' value='").append(inputs[i + 1]).append("'/>");
    String text = "<rsb:script" + NS + ">" + sets + "<rsb:call op='qbOperation' input='in'><rsb:push/></rsb:call></rsb:script>";
    ScriptParser.load(text, "test.rsb").execute(context);
    return rows;
  }

  private static String conn(HttpServer server)
  {
    return "URL=&quot;http://127.0.0.1:" + server.getAddress().getPort() + "&quot; User=&quot;admin&quot; Password=&quot;secret&quot;";
  }

  @Test
  public void invoiceAddedWithLinesAndReplyWrittenAsRows() throws Exception
  {
    List<String> requests = new ArrayList<String>();
    HttpServer server = connector(requests);
    try
    {
      List<DataItem> rows = run(new AddInvoiceOperation(), "conn", conn(server), "qbxmlversion", "13.0", "customername", "Acme",
          "referencenumber", "INV-9", "date", "2024-03-01", "memo", "Parts &amp; labor", "itemname#", "Widget", "itemname#", "Labor",
          "itemquantity#", "2", "itemrate#", "5.00", "itemdescription#2", "Fitting", "itemamount#2", "15.00");

      // the customer is read for its addresses, then the invoice is sent with both lines in order
      assertEquals(2, requests.size());
      assertTrue(requests.get(0).contains("<CustomerQueryRq><FullName>Acme</FullName></CustomerQueryRq>"), requests.get(0));
      String add = requests.get(1);
      assertTrue(add.startsWith("<?xml version=\"1.0\" ?><?qbxml version=\"13.0\"?><QBXML><QBXMLMsgsRq onError=\"stopOnError\"><InvoiceAddRq>"), add);
      assertTrue(add.contains("<InvoiceAdd><CustomerRef><FullName>Acme</FullName></CustomerRef><TxnDate>2024-03-01</TxnDate>"
          + "<RefNumber>INV-9</RefNumber><BillAddress><Addr1>1 Main St</Addr1><City>Springfield</City></BillAddress>"), add);
      assertTrue(add.contains("<Memo>Parts &amp; labor</Memo>"), add);
      assertTrue(add.contains("<InvoiceLineAdd><ItemRef><FullName>Widget</FullName></ItemRef><Quantity>2</Quantity><Rate>5.00</Rate>"
          + "</InvoiceLineAdd><InvoiceLineAdd><ItemRef><FullName>Labor</FullName></ItemRef><Desc>Fitting</Desc><Amount>15.00</Amount>"
          + "</InvoiceLineAdd></InvoiceAdd></InvoiceAddRq>"), add);

      // the reply is one row: the invoice's fields and its lines as indexed values
      assertEquals(1, rows.size());
      DataItem row = rows.get(0);
      assertEquals("1A-1", row.get("id"));
      assertEquals("INV-9", row.get("referencenumber"));
      assertEquals("Acme", row.get("customername"));
      assertEquals("25.00", row.get("balance"));
      assertEquals("false", row.get("ispaid"));
      assertEquals("2", row.get("itemcount"));
      assertEquals("Widget", row.getValue("itemname", 1));
      assertEquals("Labor", row.getValue("itemname", 2));
      assertEquals("1A-3", row.getValue("itemlineid", 2));
      assertEquals("15.00", row.getValue("itemamount", 2));

      // with outputitem=lineitem every line is a row of its own
      requests.clear();
      rows = run(new AddInvoiceOperation(), "conn", conn(server), "qbxmlversion", "13.0", "customername", "Acme", "outputitem", "lineitem",
          "itemname#", "Widget", "itemquantity#", "2");
      assertEquals(2, rows.size());
      assertEquals("Widget", rows.get(0).get("itemname"));
      assertEquals("Fitting", rows.get(1).get("itemdescription"));
      assertEquals("1A-1", rows.get(1).get("id"));
    }
    finally
    {
      server.stop(0);
    }
  }

  @Test
  public void itemGroupLineUpdatedByItsId() throws Exception
  {
    standin.QuickBooksStandIn qb = new standin.QuickBooksStandIn(0, "admin", "secret");
    try
    {
      String conn = "URL=&quot;" + qb.getUrl() + "&quot; User=&quot;admin&quot; Password=&quot;secret&quot;";
      String widget = run(new AddItem(), "conn", conn, "type", "service", "name", "Widget").get(0).get("id");
      String gadget = run(new AddItem(), "conn", conn, "type", "service", "name", "Gadget").get(0).get("id");
      String kit = run(new AddItem(), "conn", conn, "type", "group", "name", "Kit", "lineitemid#", widget, "lineitemquantity#", "2",
          "lineitemid#", gadget, "lineitemquantity#", "3").get(0).get("id");

      // the line of the id given changes; an id that is not among the lines changes none
      DataItem row = run(new UpdateItemCommand(), "conn", conn, "id", kit, "item_behavior#", "UPDATE", "lineitemid#", gadget,
          "lineitemquantity#", "9", "item_behavior#", "UPDATE", "lineitemid#", "80000099-1", "lineitemquantity#", "5").get(0);
      assertEquals("[Widget, Gadget][2, 9]", "" + row.getValues("lineitemname", true) + row.getValues("lineitemquantity", true));
    }
    finally
    {
      qb.stop();
    }
  }

  @Test
  public void invoiceLinesDeletedAndChangedInOneUpdate() throws Exception
  {
    standin.QuickBooksStandIn qb = new standin.QuickBooksStandIn(0, "admin", "secret");
    try
    {
      String conn = "URL=&quot;" + qb.getUrl() + "&quot; User=&quot;admin&quot; Password=&quot;secret&quot;";
      run(new AddCustomer(), "conn", conn, "name", "Acme");
      DataItem added = run(new AddInvoiceOperation(), "conn", conn, "customername", "Acme", "itemname#", "Widget", "itemname#", "Gadget",
          "itemname#", "Labor", "itemquantity#", "1", "itemquantity#", "2", "itemquantity#", "3").get(0);

      // the first line is deleted, then the third is changed by its line id
      DataItem row = run(new UpdateInvoiceOperation(), "conn", conn, "id", added.get("id"),
          "item_behavior#", "DELETE", "itemlineid#", added.getValue("itemlineid", 1),
          "item_behavior#", "UPDATE", "itemlineid#", added.getValue("itemlineid", 3), "itemquantity#2", "7").get(0);
      assertEquals("2", row.get("itemcount"));
      assertEquals("Gadget|2", row.getValue("itemname", 1) + "|" + row.getValue("itemquantity", 1));
      assertEquals("Labor|7", row.getValue("itemname", 2) + "|" + row.getValue("itemquantity", 2));
    }
    finally
    {
      qb.stop();
    }
  }

  @Test
  public void requestsRefusedAndErrorsReported() throws Exception
  {
    List<String> requests = new ArrayList<String>();
    HttpServer server = connector(requests);
    try
    {
      // an invoice names its customer
      QbException3 noCustomer = assertThrows(QbException3.class, () -> run(new AddInvoiceOperation(), "conn", conn(server),
          "itemname#", "Widget"));
      assertTrue(noCustomer.getMessage().contains("Customer name or id is missing."), noCustomer.getMessage());

      // a received payment: AutoApply must be given, applied-to lines need AutoApply=Custom, Custom needs lines
      QbException3 noAutoApply = assertThrows(QbException3.class, () -> run(new AddReceivePayment(), "conn", conn(server),
          "qbxmlversion", "13.0", "customername", "Acme", "amount", "10.00"));
      assertTrue(noAutoApply.getMessage().contains("You must set the AutoApply property before attempting an Add."), noAutoApply.getMessage());
      QbException3 notCustom = assertThrows(QbException3.class, () -> run(new AddReceivePayment(), "conn", conn(server),
          "customername", "Acme", "amount", "10.00", "autoapply", "ExistingTransactions", "appliedtorefid#", "1A-1"));
      assertTrue(notCustom.getMessage().contains("AutoApply must be set to Custom"), notCustom.getMessage());
      QbException3 noLines = assertThrows(QbException3.class, () -> run(new AddReceivePayment(), "conn", conn(server),
          "customername", "Acme", "amount", "10.00", "autoapply", "Custom"));
      assertTrue(noLines.getMessage().contains("You must set the AppliedTo collection"), noLines.getMessage());
      assertEquals(0, requests.size());

      // a statement charge needs its item; QuickBooks' own refusal comes back with its status
      QbException3 noItem = assertThrows(QbException3.class, () -> run(new AddStatementCharge(), "conn", conn(server),
          "customername", "Acme"));
      assertTrue(noItem.getMessage().contains("Item name or id is missing."), noItem.getMessage());
      QbException3 refused = assertThrows(QbException3.class, () -> run(new AddStatementCharge(), "conn", conn(server),
          "qbxmlversion", "13.0", "customername", "Nobody", "itemname", "Widget", "amount", "3.00"));
      assertTrue(refused.getMessage().contains("3140"), refused.getMessage());
      assertTrue(requests.get(0).contains("<ChargeAddRq><ChargeAdd><CustomerRef><FullName>Nobody</FullName></CustomerRef>"
          + "<ItemRef><FullName>Widget</FullName></ItemRef><Amount>3.00</Amount></ChargeAdd></ChargeAddRq>"), requests.get(0));
    }
    finally
    {
      server.stop(0);
    }
  }
}
