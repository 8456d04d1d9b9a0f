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
 * The purchase transactions: a bill's QBXML Add request with item, group and expense
 * lines sent to an HTTP server answering as the Remote Connector does, its reply read back into
 * the bill's lines (TxnRecord, ExpenseLineRet and the item group lines), a modification sending
 * every line, the bill payment and check requests, and the error paths.
 */
class QbPurchasesTest
{
  private static final String BILL_RET = "<BillRet><TxnID>B-1</TxnID><EditSequence>17</EditSequence>"
      + "<VendorRef><ListID>V-1</ListID><FullName>Acme &amp; Co</FullName></VendorRef><TxnDate>2024-03-01</TxnDate>"
      + "<AmountDue>28.00</AmountDue><RefNumber>R-7</RefNumber><IsPaid>false</IsPaid>"
      + "<LinkedTxn><TxnID>P-9</TxnID><TxnType>PurchaseOrder</TxnType><LinkType>QUANTYPE</LinkType><Amount>0.00</Amount></LinkedTxn>"
      + "<ExpenseLineRet><TxnLineID>E-1</TxnLineID><AccountRef><FullName>Freight</FullName></AccountRef><Amount>5.00</Amount></ExpenseLineRet>"
      + "<ItemLineRet><TxnLineID>L-1</TxnLineID><ItemRef><FullName>Widget</FullName></ItemRef><Quantity>2</Quantity><Cost>10.00</Cost>"
      + "<Amount>20.00</Amount></ItemLineRet>"
      + "<ItemGroupLineRet><TxnLineID>G-1</TxnLineID><ItemGroupRef><FullName>Kit</FullName></ItemGroupRef><Quantity>1</Quantity>"
      + "<TotalAmount>3.00</TotalAmount><ItemLineRet><TxnLineID>L-2</TxnLineID><ItemRef><FullName>Bolt</FullName></ItemRef>"
      + "<Quantity>3</Quantity><Cost>1.00</Cost><Amount>3.00</Amount></ItemLineRet></ItemGroupLineRet>"
      + "<DataExtRet><OwnerID>0</OwnerID><DataExtName>Color</DataExtName><DataExtType>STR255TYPE</DataExtType>"
      + "<DataExtValue>Red</DataExtValue></DataExtRet></BillRet>";

  private static String reply(String rs, String status, String ret)
  {
    return "<?xml version=\"1.0\" ?><QBXML><QBXMLMsgsRs><" + rs + " statusCode=\"" + status + "\" statusSeverity=\""
        + (status.equals("0") ? "Info" : "Error") + "\" statusMessage=\"" + (status.equals("0") ? "Status OK" : "Invalid reference")
        + "\">" + ret + "</" + rs + "></QBXMLMsgsRs></QBXML>";
  }

  /** Starts a server on port 0 that keeps each request and its Authorization header and answers with the given reply. */
  private static HttpServer server(List<String> seen, String answer) throws Exception
  {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      InputStream in = exchange.getRequestBody();
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      for (int r; (r = in.read(buf)) > 0;)
        body.write(buf, 0, r);
      seen.add(exchange.getRequestHeaders().getFirst("Authorization"));
      seen.add(new String(body.toByteArray(), StandardCharsets.UTF_8));
      byte[] out = answer.getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, out.length);
      OutputStream os = exchange.getResponseBody();
      os.write(out);
      os.close();
    });
    server.start();
    return server;
  }

  private static String conn(HttpServer server)
  {
    return "URL=\"http://127.0.0.1:" + server.getAddress().getPort() + "/\" User=\"admin\" Password=\"secret\"";
  }

  @Test
  void billAddRequestSentAndReplyReadIntoLines() throws Exception
  {
    List<String> seen = new ArrayList<String>();
    HttpServer server = server(seen, reply("BillAddRs", "0", BILL_RET));
    try
    {
      RequestBuilder bill = new RequestBuilder();
      bill.setConnectionString(conn(server));
      bill.setVendorName("Acme & Co");
      bill.setTxnDate("2024-03-01");
      bill.setRefNumber("R-7");
      bill.addItemLine();
      bill.setItemName(0, "Widget");
      bill.setItemQuantity(0, "2");
      bill.setItemCost(0, "10.00");
      bill.addItemLine();
      bill.setItemGroup(1, "Kit");
      bill.setItemQuantity(1, "1");
      bill.addExpenseLine();
      bill.setExpenseAccount(0, "Freight");
      bill.setExpenseAmount(0, "5.00");
      bill.add();

      assertEquals("Basic " + Base64.getEncoder().encodeToString("admin:secret".getBytes(StandardCharsets.UTF_8)), seen.get(0));
      String request = seen.get(1);
      assertTrue(request.startsWith("<?xml version=\"1.0\" ?><?qbxml version=\"6.0\"?><QBXML><QBXMLMsgsRq onError=\"stopOnError\">"
          + "<BillAddRq><BillAdd><VendorRef><FullName>Acme &amp; Co</FullName></VendorRef><TxnDate>2024-03-01</TxnDate>"
          + "<RefNumber>R-7</RefNumber><ExpenseLineAdd><AccountRef><FullName>Freight</FullName></AccountRef><Amount>5.00</Amount>"
          + "</ExpenseLineAdd><ItemLineAdd><ItemRef><FullName>Widget</FullName></ItemRef><Quantity>2</Quantity><Cost>10.00</Cost>"
          + "</ItemLineAdd><ItemGroupLineAdd><ItemGroupRef><FullName>Kit</FullName></ItemGroupRef><Quantity>1</Quantity>"), request);
      assertTrue(request.endsWith("</ItemGroupLineAdd></BillAdd></BillAddRq></QBXMLMsgsRq></QBXML>"), request);

      // the reply read back: header, lines, the group's own lines, linked transaction, custom field
      assertEquals("B-1", bill.getTxnId());
      assertEquals("V-1", bill.getVendorId());
      assertEquals("28.00", bill.getAmount());
      assertEquals(2, bill.getItemCount());
      assertEquals("L-1", bill.getItemLineId(0));
      assertEquals("20.00", bill.getItemAmount(0));
      assertEquals("Kit", bill.getItemGroup(1));
      assertEquals("Freight", bill.getExpenseAccount(0));
      assertEquals("E-1", bill.getExpenseLineId(0));
      assertEquals("PurchaseOrder", bill.getLinkedTxnType(0));
      assertEquals("Red", bill.getCustomField("Color"));
      ItemGroupLine group = new ItemGroupLine();
      group.setKind(0);
      group.setQbxmlVersion(bill.getQbxmlVersion());
      group.setAggregate(bill.getItemAggregate(1));
      assertEquals("G-1", group.getTxnLineId());
      assertEquals("3.00", group.getTotalAmount());
      assertEquals(1, group.getItemCount());
      assertEquals("Bolt", group.getItemName(0));
      assertEquals("L-2", group.getItemTxnLineId(0));
    }
    finally
    {
      server.stop(0);
    }
  }

  @Test
  void modificationsAndPaymentRequests() throws Exception
  {
    // a bill read, its group line rebuilt and its expense line removed: the unchanged item line
    // is sent too (QuickBooks drops the lines a modification leaves out), the expenses are cleared
    RequestBuilder bill = new RequestBuilder();
    bill.load(reply("BillQueryRs", "0", BILL_RET));
    ItemGroupLine group = new ItemGroupLine();
    group.setAggregate(bill.getItemAggregate(1));
    group.setItemQuantity(0, "4");
    group.setItemBillableStatus(0, 2);
    bill.setItemLineAggregate(1, group.getAggregate());
    bill.removeExpenseLine(0);
    assertEquals("<BillModRq><BillMod><TxnID>B-1</TxnID><EditSequence>17</EditSequence><ClearExpenseLines>true</ClearExpenseLines>"
        + "<ItemLineMod><TxnLineID>L-1</TxnLineID><ItemRef><FullName>Widget</FullName></ItemRef><Quantity>2</Quantity><Cost>10.00</Cost>"
        + "<Amount>20.00</Amount></ItemLineMod><ItemGroupLineMod><TxnLineID>G-1</TxnLineID><ItemGroupRef><FullName>Kit</FullName>"
        + "</ItemGroupRef><Quantity>1</Quantity><ItemLineMod><TxnLineID>L-2</TxnLineID><ItemRef><FullName>Bolt</FullName></ItemRef>"
        + "<Quantity>4</Quantity><Cost>1.00</Cost><Amount>3.00</Amount><BillableStatus>NotBillable</BillableStatus></ItemLineMod>"
        + "</ItemGroupLineMod></BillMod></BillModRq>", bill.buildModRequest());

    // a check payment and a credit card payment of the bill
    BillPaymentData payment = new BillPaymentData();
    payment.setPayeeName("Acme");
    payment.setBankAccountName("Checking");
    payment.setIstobeprinted(true);
    payment.addLine();
    payment.setRefId(0, "B-1");
    payment.setAmount(0, "28.00");
    assertEquals("<BillPaymentCheckAddRq><BillPaymentCheckAdd><PayeeEntityRef><FullName>Acme</FullName></PayeeEntityRef>"
        + "<BankAccountRef><FullName>Checking</FullName></BankAccountRef><IsToBePrinted>true</IsToBePrinted><AppliedToTxnAdd>"
        + "<TxnID>B-1</TxnID><PaymentAmount>28.00</PaymentAmount></AppliedToTxnAdd></BillPaymentCheckAdd></BillPaymentCheckAddRq>",
        payment.getRequestAggregate());
    payment.setPaymentMethod(1);
    payment.setCreditCardName("Visa");
    assertEquals("<BillPaymentCreditCardAddRq><BillPaymentCreditCardAdd><PayeeEntityRef><FullName>Acme</FullName></PayeeEntityRef>"
        + "<CreditCardAccountRef><FullName>Visa</FullName></CreditCardAccountRef><AppliedToTxnAdd><TxnID>B-1</TxnID><PaymentAmount>28.00"
        + "</PaymentAmount></AppliedToTxnAdd></BillPaymentCreditCardAdd></BillPaymentCreditCardAddRq>", payment.getRequestAggregate());

    // a check paying the bill through its ApplyCheckToTxn settings
    CheckRecord check = new CheckRecord();
    check.setAccountName("Checking");
    check.config("ApplyCheckToTxnId=B-1");
    check.config("ApplyCheckToTxnAmount=28.00");
    assertEquals("<CheckAddRq><CheckAdd><AccountRef><FullName>Checking</FullName></AccountRef><ApplyCheckToTxnAdd><TxnID>B-1</TxnID>"
        + "<Amount>28.00</Amount></ApplyCheckToTxnAdd></CheckAdd></CheckAddRq>", check.getRequestAggregate());
  }

  @Test
  void purchaseOrderShipsToTheCompanyWithItsNameOnTheFirstAddressLine() throws Exception
  {
    // without a ship-to name the order ships to the company: its name goes on the first line, the others shift down
    List<String> seen = new ArrayList<String>();
    HttpServer server = server(seen, "<?xml version=\"1.0\" ?><QBXML><QBXMLMsgsRs>"
        + "<CompanyQueryRs statusCode=\"0\" statusSeverity=\"Info\" statusMessage=\"Status OK\"><CompanyRet><CompanyName>Acme</CompanyName>"
        + "<Address><Addr1>1 Main St</Addr1><City>Springfield</City></Address></CompanyRet></CompanyQueryRs>"
        + "<PurchaseOrderAddRs statusCode=\"0\" statusSeverity=\"Info\" statusMessage=\"Status OK\"><PurchaseOrderRet><TxnID>P-1</TxnID>"
        + "<EditSequence>1</EditSequence></PurchaseOrderRet></PurchaseOrderAddRs></QBXMLMsgsRs></QBXML>");
    try
    {
      QbSalesTest.run(new AddPurchaseOrder(), "conn", conn(server), "vendorname", "Supplies Co", "itemname#", "Widget");
      String add = seen.stream().filter(s -> s != null && s.contains("<PurchaseOrderAddRq>")).findFirst().get();
      assertTrue(add.contains("<ShipAddress><Addr1>Acme</Addr1><Addr2>1 Main St</Addr2><City>Springfield</City></ShipAddress>"), add);
    }
    finally
    {
      server.stop(0);
    }
  }

  @Test
  void errorPaths() throws Exception
  {
    // a bill without its vendor is refused before anything is sent
    RequestBuilder bill = new RequestBuilder();
    bill.addItemLine();
    bill.setItemName(0, "Widget");
    EncodingException missing = assertThrows(EncodingException.class, bill::getRequestAggregate);
    assertEquals(201, missing.getCode());
    assertTrue(missing.getMessage().contains("Vendor"), missing.getMessage());

    // an error status in the reply fails the addition with QuickBooks' code and message
    List<String> seen = new ArrayList<String>();
    HttpServer server = server(seen, reply("BillAddRs", "3140", ""));
    try
    {
      bill.setConnectionString(conn(server));
      bill.setVendorName("Nobody");
      EncodingException refused = assertThrows(EncodingException.class, bill::add);
      assertEquals(3140, refused.getCode());
      assertTrue(refused.getMessage().contains("Invalid reference"), refused.getMessage());
      assertEquals(2, seen.size());
    }
    finally
    {
      server.stop(0);
    }

    // credit card payments are never modified; line indexes and amounts are checked
    BillPaymentData payment = new BillPaymentData();
    payment.setPaymentMethod(1);
    payment.config("TxnID=P-1");
    assertEquals(203, assertThrows(EncodingException.class, payment::update).getCode());
    assertEquals(302, assertThrows(EncodingException.class, () -> payment.getRefId(0)).getCode());
    payment.addLine();
    assertEquals(106, assertThrows(EncodingException.class, () -> payment.setAmount(0, "12.3.4")).getCode());
    assertEquals(107, assertThrows(EncodingException.class, () -> new ItemGroupLine().setKind(9)).getCode());
  }
}
