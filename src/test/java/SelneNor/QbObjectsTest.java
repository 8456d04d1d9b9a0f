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
 * The QuickBooks objects: records building their QBXML requests and reading replies,
 * the components sending them to an HTTP server that answers as the Remote Connector does (Basic
 * authentication, QBXML in and out), and the SHA-3 digests among the part's classes.
 */
class QbObjectsTest
{
  private static String hex(byte[] data)
  {
    StringBuilder sb = new StringBuilder();
    for (byte b : data)
      sb.append(String.format("%02x", b));
    return sb.toString();
  }

  @Test
  void sha3DigestsKnownAnswers() throws Exception
  {
    DefaultSettings sha224 = new DefaultSettings();
    sha224.update("abc".getBytes(StandardCharsets.US_ASCII));
    assertEquals("e642824c3f8cf24ad09234ee7d3c766fc9a3a5168d0c94ad73b46fdf", hex(sha224.digest()));

    TableConfig sha256 = new TableConfig();
    assertEquals("a7ffc6f8bf1ed76651c14756a061d662f580ff4de43b49fa82d80a4b80f8434a", hex(sha256.digest()));
    sha256.update("ab".getBytes(StandardCharsets.US_ASCII));
    TableConfig copy = (TableConfig)sha256.clone();
    copy.update((byte)'c');
    assertEquals("3a985da74fe225b2045c172d6bd390bd855f086e3e9d525b46bfe24511431532", hex(copy.digest()));

    DefaultConfig sha384 = new DefaultConfig();
    sha384.update("abc".getBytes(StandardCharsets.US_ASCII));
    assertEquals("ec01498288516fc926459f58e2c6ad8df9b473cb0fc08c2596da7cf0e49be4b298d88cea927ac7f539f1edf228376d25", hex(sha384.digest()));
  }

  @Test
  void recordsBuildRequestsAndReadReplies() throws Exception
  {
    // a deposit: its Add request, escaping, the required DepositToAccount
    Deposit deposit = new Deposit(null, null);
    deposit.setQbxmlVersion("13.0");
    EncodingException missing = assertThrows(EncodingException.class, deposit::buildAddRequest);
    assertEquals(201, missing.getCode());
    deposit.setDepositToAccountName("Checking");
    deposit.setMemo("m & m");
    deposit.setTransactionDate("2024-01-02");
    assertEquals("<DepositAddRq><DepositAdd><TxnDate>2024-01-02</TxnDate><DepositToAccountRef><FullName>Checking</FullName>"
        + "</DepositToAccountRef><Memo>m &amp; m</Memo></DepositAdd></DepositAddRq>", deposit.buildAddRequest());
    assertThrows(EncodingException.class, () -> deposit.setTransactionDate("02/01/2024"));

    // a credit memo read from a reply: fields, lines, linked transactions; then only changes sent
    CreditMemo memo = new CreditMemo(null, null);
    memo.setQbxmlVersion("13.0");
    memo.load("<?xml version=\"1.0\" ?><QBXML><QBXMLMsgsRs><CreditMemoQueryRs statusCode=\"0\" statusSeverity=\"Info\">"
        + "<CreditMemoRet><TxnID>7-1</TxnID><EditSequence>5</EditSequence><CustomerRef><ListID>80-1</ListID><FullName>Acme</FullName>"
        + "</CustomerRef><RefNumber>CM-1</RefNumber><TotalAmount>12.50</TotalAmount><CreditMemoLineRet><TxnLineID>7-2</TxnLineID>"
        + "<ItemRef><FullName>Widget</FullName></ItemRef><Quantity>2</Quantity><Amount>12.50</Amount><InventorySiteRef><ListID>S1"
        + "</ListID></InventorySiteRef></CreditMemoLineRet><LinkedTxn><TxnID>9-9</TxnID><TxnType>Invoice</TxnType></LinkedTxn>"
        + "</CreditMemoRet></CreditMemoQueryRs></QBXMLMsgsRs></QBXML>");
    assertEquals("12.50", memo.getTotalAmount());
    assertEquals("CM-1", memo.config("RefNumber"));
    assertEquals(1, memo.getLines().size());
    CreditMemoLineTable line = (CreditMemoLineTable)memo.getLines().get(0);
    assertEquals("2", line.getQuantity());
    assertEquals("S1", memo.config("LineItems.InventorySiteId[0]"));
    assertEquals("Invoice", ((LinkedTxn)memo.getLinkedTxns().get(0)).getTxnType());
    memo.setMemo("thanks");
    line.setQuantity("3");
    String mod = memo.buildModRequest();
    assertTrue(mod.startsWith("<CreditMemoModRq><CreditMemoMod><TxnID>7-1</TxnID><EditSequence>5</EditSequence><Memo>thanks</Memo>"
        + "<CreditMemoLineMod><TxnLineID>7-2</TxnLineID>"), mod);
    assertTrue(mod.contains("<Quantity>3</Quantity>") && !mod.contains("<RefNumber>"), mod);

    // a journal entry: debit and credit lines by their line type
    JournalEntryTransaction entry = new JournalEntryTransaction(null, null);
    entry.setQbxmlVersion("13.0");
    JournalLine debit = new JournalLine();
    debit.setAccountFullName("Cash");
    debit.setAmount("10.00");
    JournalLine credit = new JournalLine();
    credit.setLineType(1);
    credit.setAccountFullName("Sales");
    credit.setAmount("10.00");
    entry.getLineItems().add(debit);
    entry.getLineItems().add(credit);
    assertEquals("<JournalEntryAddRq><JournalEntryAdd><JournalDebitLine><AccountRef><FullName>Cash</FullName></AccountRef>"
        + "<Amount>10.00</Amount></JournalDebitLine><JournalCreditLine><AccountRef><FullName>Sales</FullName></AccountRef>"
        + "<Amount>10.00</Amount></JournalCreditLine></JournalEntryAdd></JournalEntryAddRq>", entry.buildAddRequest());
  }

  private static String reply(String rs, String attributes, String body)
  {
    return "<?xml version=\"1.0\" ?><QBXML><QBXMLMsgsRs><" + rs + " statusCode=\"0\" statusSeverity=\"Info\" statusMessage=\"Status OK\""
        + attributes + ">" + body + "</" + rs + "></QBXMLMsgsRs></QBXML>";
  }

  /** Answers QBXML requests as the Remote Connector: user admin, password secret. */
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
      int status = 200;
      if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization")))
      {
        status = 401;
        out = "401 Authorization Required".getBytes(StandardCharsets.UTF_8);
      }
      else
      {
        String answer;
        if (request.contains("<JournalEntryAddRq>"))
          answer = reply("JournalEntryAddRs", "", "<JournalEntryRet><TxnID>J-1</TxnID><EditSequence>1</EditSequence>"
              + "<TxnDate>2024-03-01</TxnDate><JournalDebitLine><TxnLineID>J-2</TxnLineID><AccountRef><ListID>A1</ListID>"
              + "<FullName>Cash</FullName></AccountRef><Amount>10.00</Amount></JournalDebitLine><JournalCreditLine><TxnLineID>J-3"
              + "</TxnLineID><AccountRef><FullName>Sales</FullName></AccountRef><Amount>10.00</Amount></JournalCreditLine>"
              + "</JournalEntryRet>");
        else if (request.contains("<TimeTrackingQueryRq iterator=\"Start\">"))
          answer = reply("TimeTrackingQueryRs", " iteratorRemainingCount=\"1\" iteratorID=\"{it-1}\"",
              "<TimeTrackingRet><TxnID>T-1</TxnID><TxnDate>2024-03-01</TxnDate><EntityRef><FullName>Jo</FullName></EntityRef>"
              + "<Duration>PT1H30M0S</Duration></TimeTrackingRet>");
        else if (request.contains("<TimeTrackingQueryRq iterator=\"Continue\" iteratorID=\"{it-1}\">"))
          answer = reply("TimeTrackingQueryRs", " iteratorRemainingCount=\"0\" iteratorID=\"{it-1}\"",
              "<TimeTrackingRet><TxnID>T-2</TxnID><EntityRef><FullName>Al</FullName></EntityRef></TimeTrackingRet>");
        else
          answer = "<?xml version=\"1.0\" ?><QBXML><QBXMLMsgsRs><TimeTrackingQueryRs statusCode=\"3120\" statusSeverity=\"Error\""
              + " statusMessage=\"Object not found\"/></QBXMLMsgsRs></QBXML>";
        out = answer.getBytes(StandardCharsets.UTF_8);
      }
      exchange.sendResponseHeaders(status, out.length);
      OutputStream os = exchange.getResponseBody();
      os.write(out);
      os.close();
    });
    server.start();
    return server;
  }

  private static String conn(HttpServer server, String password)
  {
    return "URL=\"http://127.0.0.1:" + server.getAddress().getPort() + "\" User=\"admin\" Password=\"" + password + "\"";
  }

  @Test
  void journalEntryAddedOverTheRemoteConnector() throws Exception
  {
    List<String> requests = new ArrayList<String>();
    HttpServer server = connector(requests);
    try
    {
      TransactionWrapper entry = new TransactionWrapper();
      entry.setConnectionString(conn(server, "secret"));
      entry.setQbxmlVersion("13.0");
      entry.setTxnDate("2024-03-01");
      entry.addLine();
      entry.addLine();
      entry.setLineType(1, 1);
      entry.setLineAccount(0, "Cash");
      entry.setLineAmount(0, "10.00");
      entry.setLineAccount(1, "Sales");
      entry.setLineAmount(1, "10.00");
      entry.add();

      String sent = requests.get(0);
      assertTrue(sent.startsWith("<?xml version=\"1.0\" ?><?qbxml version=\"13.0\"?><QBXML><QBXMLMsgsRq onError=\"stopOnError\">"
          + "<JournalEntryAddRq><JournalEntryAdd><TxnDate>2024-03-01</TxnDate><JournalDebitLine>"), sent);
      assertTrue(sent.endsWith("</JournalEntryAddRq></QBXMLMsgsRq></QBXML>"), sent);
      assertEquals("J-1", entry.getTxnId());
      assertEquals(2, entry.getLineCount());
      assertEquals("A1", entry.getLineAccountId(0));
      assertEquals(1, entry.getLineType(1));
      assertEquals("J-3", entry.getLineId(1));

      // a wrong password is refused with HTTP 401; an error status of QuickBooks is thrown
      TransactionWrapper refused = new TransactionWrapper();
      refused.setConnectionString(conn(server, "wrong"));
      refused.addLine();
      refused.setLineAccount(0, "Cash");
      refused.setLineAmount(0, "1.00");
      RuntimeException e = assertThrows(RuntimeException.class, refused::add);
      assertTrue(String.valueOf(e.getMessage()).contains("401 Authorization Required"), e.getMessage());
      QbRecordWrapper missing = new QbRecordWrapper();
      missing.setConnectionString(conn(server, "secret"));
      e = assertThrows(RuntimeException.class, () -> missing.get("T-404"));
      assertTrue(String.valueOf(e.getMessage()).contains("3120"), e.getMessage());
    }
    finally
    {
      server.stop(0);
    }
  }

  @Test
  void timeTrackingSearchPagesByIterator() throws Exception
  {
    List<String> requests = new ArrayList<String>();
    HttpServer server = connector(requests);
    try
    {
      QueryBuilder2 query = new QueryBuilder2();
      query.setConnectionString(conn(server, "secret"));
      query.setQbxmlVersion("13.0");
      query.setQueryType(15);
      query.setTxnDateStart("2024-03-01");
      query.setPageSize(1);
      query.search();
      assertTrue(requests.get(0).contains("<TimeTrackingQueryRq iterator=\"Start\"><MaxReturned>1</MaxReturned>"
          + "<TxnDateRangeFilter><FromTxnDate>2024-03-01</FromTxnDate></TxnDateRangeFilter></TimeTrackingQueryRq>"), requests.get(0));
      assertEquals(1, query.getRemaining());
      QbRecordWrapper first = new QbRecordWrapper();
      first.config("EnforceMaxLength=False");
      first.load(query.getResult(0));
      assertEquals("T-1", first.getTxnId());
      assertEquals("Jo", first.getEmployeeName());
      assertEquals("PT1H30M0S", first.getDuration());
      assertEquals("2024-03-01", first.getTxnDate());

      query.fetchNextPage();
      assertEquals(0, query.getRemaining());
      assertEquals(0, query.getIteratorCount());
      QbRecordWrapper second = new QbRecordWrapper();
      second.load(query.getResult(0));
      assertEquals("T-2", second.getTxnId());
      assertThrows(EncodingException.class, query::fetchNextPage);
    }
    finally
    {
      server.stop(0);
    }
  }
}
