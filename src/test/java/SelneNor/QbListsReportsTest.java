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
import java.util.Vector;
import org.junit.jupiter.api.Test;

/**
 * The list and report operations run through the script engine against an HTTP server answering QBXML as
 * the Remote Connector does (Basic authentication): a vendor search building its VendorQueryRq
 * and turning the reply into rows, and a general summary report building its request from the
 * report enums and turning the ReportRet into title and data rows.
 */
public class QbListsReportsTest
{
  private static final String NS = " xmlns:rsb='http://www.rssbus.com/ns/rsbscript/2'";

  private static final String VENDORS = "<?xml version=\"1.0\" ?><QBXML><QBXMLMsgsRs><VendorQueryRs statusCode=\"0\" statusSeverity=\"Info\""
      + " statusMessage=\"Status OK\"><VendorRet><ListID>80000001-1</ListID><EditSequence>17</EditSequence><Name>Acme Supply</Name>"
      + "<CompanyName>Acme Supply Co</CompanyName><VendorAddress><Addr1>1 Main St</Addr1><City>Springfield</City></VendorAddress>"
      + "<VendorTypeRef><ListID>T1</ListID><FullName>Materials</FullName></VendorTypeRef><Balance>125.50</Balance></VendorRet>"
      + "<VendorRet><ListID>80000002-1</ListID><Name>Acorn &amp; Co</Name><Balance>0.00</Balance></VendorRet>"
      + "</VendorQueryRs></QBXMLMsgsRs></QBXML>";

  private static final String REPORT = "<?xml version=\"1.0\" ?><QBXML><QBXMLMsgsRs><GeneralSummaryReportQueryRs statusCode=\"0\""
      + " statusSeverity=\"Info\" statusMessage=\"Status OK\"><ReportRet><ReportTitle>Profit &amp; Loss</ReportTitle>"
      + "<NumRows>3</NumRows><NumColumns>3</NumColumns><NumColTitleRows>1</NumColTitleRows>"
      + "<ColDesc colID=\"1\" dataType=\"STRTYPE\"><ColTitle titleRow=\"1\" value=\"\"/><ColType>Label</ColType></ColDesc>"
      + "<ColDesc colID=\"2\" dataType=\"AMTTYPE\"><ColTitle titleRow=\"1\" value=\"Jan 24\"/><ColType>Amount</ColType></ColDesc>"
      + "<ColDesc colID=\"3\" dataType=\"AMTTYPE\"><ColTitle titleRow=\"1\" value=\"TOTAL\"/><ColType>Total</ColType></ColDesc>"
      + "<ReportData><TextRow rowNumber=\"1\" value=\"Income\"/>"
      + "<DataRow rowNumber=\"2\"><RowData rowType=\"account\" value=\"Sales\"/><ColData colID=\"1\" value=\"Sales\"/>"
      + "<ColData colID=\"2\" value=\"100.00\"/><ColData colID=\"3\" value=\"100.00\"/></DataRow>"
      + "<TotalRow rowNumber=\"3\"><ColData colID=\"1\" value=\"Total Income\"/><ColData colID=\"3\" value=\"100.00\"/></TotalRow>"
      + "</ReportData></ReportRet></GeneralSummaryReportQueryRs></QBXMLMsgsRs></QBXML>";

  /** Answers VendorQueryRq and GeneralSummaryReportQueryRq for user admin, password secret. */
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
      int status = 200;
      String answer;
      if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization")))
      {
        status = 401;
        answer = "401 Authorization Required";
      }
      else if (request.contains("<VendorQueryRq>"))
        answer = VENDORS;
      else if (request.contains("<GeneralSummaryReportQueryRq>"))
        answer = REPORT;
      else
        answer = "<?xml version=\"1.0\" ?><QBXML><QBXMLMsgsRs><UnknownRs statusCode=\"3120\" statusSeverity=\"Error\""
            + " statusMessage=\"Object not found\"/></QBXMLMsgsRs></QBXML>";
      byte[] out = answer.getBytes(StandardCharsets.UTF_8);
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
    return "URL=&quot;http://127.0.0.1:" + server.getAddress().getPort() + "&quot; User=&quot;admin&quot; Password=&quot;" + password + "&quot;";
  }

  /** Runs one operation call with the given inputs and returns the rows it pushed. */
  private static List<DataItem> call(String name, Searchable op, String inputs) throws QbException3
  {
    final List<DataItem> pushed = new ArrayList<DataItem>();
    RequestContext context = new RequestContext();
    context.setVisitor(new ItemVisitor()
    {
      @Override
      public void visit(RequestContext caller, DataItem item)
      {
        pushed.add(DataItem.copy(item, true));
      }
    });
    context.registerOperation(name, op);
    ScriptParser.load("<rsb:script" + NS + "><rsb:call op='" + name + "' " + inputs + "><rsb:push/></rsb:call></rsb:script>", "test.rsb")
        .execute(context);
    return pushed;
  }

  @Test
  void vendorSearchBuildsItsQueryAndReturnsRows() throws Exception
  {
    List<String> requests = new ArrayList<String>();
    HttpServer server = connector(requests);
    try
    {
      List<DataItem> rows = call("qbSearchVendors", new VendorSearch(), "conn='" + conn(server, "secret")
          + "' qbxmlversion='6.0' name='Ac' namematchtype='STARTSWITH' activestatus='ALL' connectionguid='g-1'");
      assertEquals(1, requests.size());
      assertTrue(requests.get(0).contains("<QBXMLMsgsRq onError=\"stopOnError\"><VendorQueryRq><ActiveStatus>All</ActiveStatus>"
          + "<NameFilter><MatchCriterion>StartsWith</MatchCriterion><Name>Ac</Name></NameFilter></VendorQueryRq></QBXMLMsgsRq>"),
          requests.get(0));
      assertEquals(2, rows.size());
      assertEquals("80000001-1", rows.get(0).get("id"));
      assertEquals("Acme Supply Co", rows.get(0).get("companyname"));
      assertEquals("Materials", rows.get(0).get("vendortype"));
      assertEquals("125.50", rows.get(0).get("balance"));
      assertEquals("Springfield", rows.get(0).get("vendorcity"));
      assertEquals("Acorn & Co", rows.get(1).get("name"));

      // an exact name search reads the one vendor by its FullName
      requests.clear();
      rows = call("qbSearchVendors", new VendorSearch(), "conn='" + conn(server, "secret")
          + "' name='Acme Supply' namematchtype='EXACT' connectionguid='g-2'");
      assertTrue(requests.get(0).contains("<VendorQueryRq><FullName>Acme Supply</FullName></VendorQueryRq>"), requests.get(0));
      assertEquals(1, rows.size());

      // a wrong password is refused by the connector
      Exception refused = assertThrows(Exception.class, () -> call("qbSearchVendors", new VendorSearch(), "conn='"
          + conn(server, "wrong") + "' name='Ac' namematchtype='CONTAINS' connectionguid='g-3'"));
      assertTrue(refused.getMessage().contains("401"), refused.getMessage());
    }
    finally
    {
      server.stop(0);
    }
  }

  @Test
  void generalSummaryReportRequestAndRows() throws Exception
  {
    List<String> requests = new ArrayList<String>();
    HttpServer server = connector(requests);
    try
    {
      List<DataItem> rows = call("qbReportGeneralSummary", new GeneralSummaryReport(), "conn='" + conn(server, "secret")
          + "' qbxmlversion='6.0' reporttype='PROFITANDLOSSSTANDARD' reportdaterangemacro='THISYEAR' accounttype='INCOMEANDEXPENSE'"
          + " detaillevel='SUMMARYONLY' postingstatus='POSTING' summarizecolumnsby='MONTH' returnrows='ACTIVEONLY' reportbasis='CASH'");
      assertEquals(1, requests.size());
      assertTrue(requests.get(0).contains("<QBXMLMsgsRq onError=\"stopOnError\"><GeneralSummaryReportQueryRq>"
          + "<GeneralSummaryReportType>ProfitAndLossStandard</GeneralSummaryReportType><ReportDateMacro>ThisYear</ReportDateMacro>"
          + "<ReportAccountFilter><AccountTypeFilter>IncomeAndExpense</AccountTypeFilter></ReportAccountFilter>"
          + "<ReportDetailLevelFilter>SummaryOnly</ReportDetailLevelFilter><ReportPostingStatusFilter>Posting</ReportPostingStatusFilter>"
          + "<SummarizeColumnsBy>Month</SummarizeColumnsBy><ReturnRows>ActiveOnly</ReturnRows><ReportBasis>Cash</ReportBasis>"
          + "</GeneralSummaryReportQueryRq></QBXMLMsgsRq>"), requests.get(0));

      assertEquals(4, rows.size());
      assertEquals("TitleData", rows.get(0).get("rowtype"));
      assertEquals(new Vector<String>(java.util.Arrays.asList("", "Jan 24", "TOTAL")), rows.get(0).getValues("column_value", false));
      assertEquals(new Vector<String>(java.util.Arrays.asList("STRTYPE", "AMTTYPE", "AMTTYPE")), rows.get(0).getValues("datatype", false));
      assertEquals("TextRow", rows.get(1).get("rowtype"));
      assertEquals("Income", rows.get(1).get("column_value"));
      assertEquals("DataRow", rows.get(2).get("rowtype"));
      assertEquals(new Vector<String>(java.util.Arrays.asList("Sales", "100.00", "100.00")), rows.get(2).getValues("column_value", false));
      assertEquals("TotalRow", rows.get(3).get("rowtype"));
      assertEquals("Total Income", rows.get(3).get("column_value"));

      // several transaction types are all sent
      requests.clear();
      call("qbReportGeneralSummary", new GeneralSummaryReport(), "conn='" + conn(server, "secret")
          + "' reporttype='PROFITANDLOSSSTANDARD' transactiontypes='Invoice, Bill'");
      assertTrue(requests.get(0).contains("<ReportTxnTypeFilter><TxnTypeFilter>Invoice</TxnTypeFilter><TxnTypeFilter>Bill</TxnTypeFilter>"
          + "</ReportTxnTypeFilter>"), requests.get(0));

      // a report type or filter value the enums do not know fails before anything is sent
      requests.clear();
      assertThrows(Exception.class, () -> call("qbReportGeneralSummary", new GeneralSummaryReport(), "conn='" + conn(server, "secret")
          + "' reporttype='NOSUCHREPORT'"));
      assertThrows(Exception.class, () -> call("qbReportGeneralSummary", new GeneralSummaryReport(), "conn='" + conn(server, "secret")
          + "' reporttype='TRIALBALANCE' detaillevel='SOMETIMES'"));
      assertEquals(0, requests.size());
    }
    finally
    {
      server.stop(0);
    }
  }
}
