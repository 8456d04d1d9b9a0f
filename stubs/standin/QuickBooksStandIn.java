package standin;

/*
 * A PLAIN STAND-IN for QuickBooks Desktop with its Remote Connector: a host program that these
 * machines lack, used by the tests (and to try the driver by hand). It is not QuickBooks and does
 * no accounting: it is an HTTP server that checks HTTP Basic authentication, reads QBXML requests
 * and answers QBXML replies from an in-memory company, generic over the object names. Records
 * added come back from queries, are modified (EditSequence checked) and deleted.
 *
 * Start: java -cp target/test-classes standin.QuickBooksStandIn <port> <user> <password>
 * and connect the driver with URL=http://127.0.0.1:<port>;User=<user>;Password=<password>.
 *
 * Requests answered (each XxxRq of a QBXML/QBXMLMsgsRq gets its XxxRs with statusCode,
 * statusSeverity and statusMessage; onError="stopOnError" stops at the first error):
 *   XxxAddRq      stores XxxAdd as XxxRet with a new ListID or TxnID, TimeCreated, TimeModified,
 *                 EditSequence (lists get FullName and Sublevel, transactions a TxnDate); line
 *                 items XxxLineAdd become XxxLineRet with a TxnLineID (JournalDebitLineAdd becomes
 *                 JournalDebitLine, as in QuickBooks); references (XxxRef) get both ListID and
 *                 FullName when the record named exists. A list name in use gets status 3100.
 *   XxxModRq      changes the fields given (an XxxLineMod with TxnLineID -1 adds a line; lines not
 *                 named are removed, as QuickBooks does; the ItemGroupLine, assembly lines or
 *                 ItemSalesTaxRef given replace all the old); a stale EditSequence gets status 3200.
 *   XxxQueryRq    ListID / TxnID / FullName (status 500 for those not found), else the filters
 *                 MaxReturned, ActiveStatus, Name, RefNumber, RefNumberCaseSensitive,
 *                 From/ToModifiedDate, ModifiedDateRangeFilter, TxnDateRangeFilter, NameFilter,
 *                 NameRangeFilter, RefNumberFilter, RefNumberRangeFilter, *EntityFilter,
 *                 *AccountFilter (ListID / FullName), TransactionTypeFilter; IncludeLineItems,
 *                 IncludeRetElement, OwnerID (custom fields); iterator="Start"/"Continue"/"Stop"
 *                 with iteratorID and iteratorRemainingCount. No match: status 1. "Item" finds
 *                 every ItemXxx, "Entity" customers, vendors, employees and other names,
 *                 "Transaction" (TransactionQueryRq) every transaction as TransactionRet.
 *   ListDelRq / TxnDelRq, TxnVoidRq, ListDeletedQueryRq / TxnDeletedQueryRq, ListMergeRq,
 *   DataExtAddRq / DataExtModRq / DataExtDelRq (custom fields), HostQueryRq, CompanyQueryRq.
 *   XxxReportQueryRq  a report in the form of QuickBooks' reports computed from the stored
 *                 transactions (not an accounting report): a row of each transaction, or for a
 *                 summary report of each name with its total, and a total row.
 * An unknown id gets status 3120; other requests get status 3250 (not available).
 * A request that is not well-formed QBXML gets HTTP 400; a wrong user or password HTTP 401.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class QuickBooksStandIn
{
  /** The transaction objects of QBXML (TxnDelType); every other object is a list object. */
  private static final Set<String> TXN_TYPES = new HashSet<String>(Arrays.asList("ARRefundCreditCard", "Bill",
      "BillPaymentCheck", "BillPaymentCreditCard", "BuildAssembly", "Charge", "Check", "CreditCardCharge",
      "CreditCardCredit", "CreditMemo", "Deposit", "Estimate", "InventoryAdjustment", "Invoice", "ItemReceipt",
      "JournalEntry", "PayrollLiabilityAdjustment", "PayrollPriorPayment", "PayrollYearToDateAdjustment",
      "PurchaseOrder", "ReceivePayment", "SalesOrder", "SalesReceipt", "SalesTaxPaymentCheck", "TimeTracking",
      "Transfer", "TransferInventory", "VehicleMileage", "VendorCredit"));
  private static final List<String> ENTITY_TYPES = Arrays.asList("Customer", "Vendor", "Employee", "OtherName");
  private static final String[] QBXML_VERSIONS = { "1.0", "1.1", "2.0", "2.1", "3.0", "4.0", "4.1", "5.0", "6.0",
      "7.0", "8.0", "9.0", "10.0", "11.0", "12.0", "13.0" };
  private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");

  /** A QuickBooks status other than success, answered in the XxxRs of the request. */
  private static final class Status extends Exception
  {
    private static final long serialVersionUID = 1L;
    final int code;
    final String severity;

    Status(int code, String severity, String message)
    {
      super(message);
      this.code = code;
      this.severity = severity;
    }
  }

  /** A stored list object or transaction: its XxxRet aggregate. */
  private static final class Rec
  {
    final String type, id;
    final boolean txn;
    final long created;
    long modified;
    Element ret;

    Rec(String type, boolean txn, String id, long created)
    {
      this.type = type;
      this.txn = txn;
      this.id = id;
      this.created = created;
      this.modified = created;
    }
  }

  /** A deleted record, for ListDeletedQueryRq / TxnDeletedQueryRq. */
  private static final class Deleted
  {
    final String kind, type, id, name;
    final long created, deleted;

    Deleted(String kind, Rec r, String name, long deleted)
    {
      this.kind = kind;
      this.type = r.type;
      this.id = r.id;
      this.name = name;
      this.created = r.created;
      this.deleted = deleted;
    }
  }

  /** The XxxRs answering one request. */
  private static final class Rs
  {
    final String name, requestId;
    int code = 0;
    String severity = "Info", message = "Status OK", attrs = "";
    final StringBuilder body = new StringBuilder();

    Rs(String name, String requestId)
    {
      this.name = name;
      this.requestId = requestId;
    }

    String xml()
    {
      return "<" + name + (requestId.length() > 0 ? " requestID=\"" + esc(requestId) + "\"" : "") + " statusCode=\"" + code
          + "\" statusSeverity=\"" + severity + "\" statusMessage=\"" + esc(message) + "\"" + attrs + ">" + body + "</" + name + ">";
    }
  }

  private final HttpServer server;
  private final String user, password;
  private final String companyName;
  private final Document store;
  private final Map<String, Rec> records = new LinkedHashMap<String, Rec>();
  private final List<Deleted> deleted = new ArrayList<Deleted>();
  private final Map<String, LinkedList<String>> iterators = new HashMap<String, LinkedList<String>>();
  private long counter = 0;

  /** Starts the stand-in on the port (0: any free port) of the loopback address. */
  public QuickBooksStandIn(int port, String user, String password) throws IOException
  {
    this(port, user, password, "Stand-in Company");
  }

  public QuickBooksStandIn(int port, String user, String password, String companyName) throws IOException
  {
    this.user = user;
    this.password = password;
    this.companyName = companyName;
    store = newBuilder().newDocument();
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
      public void handle(HttpExchange exchange) throws IOException
      {
        serve(exchange);
      }
    });
    server.start();
  }

  public int getPort()
  {
    return server.getAddress().getPort();
  }

  /** The URL the driver connects to. */
  public String getUrl()
  {
    return "http://127.0.0.1:" + getPort();
  }

  public void stop()
  {
    server.stop(0);
  }

  public static void main(String[] args) throws Exception
  {
    if (args.length < 3)
    {
      System.err.println("usage: java standin.QuickBooksStandIn <port> <user> <password> [company name]");
      System.exit(2);
    }
    QuickBooksStandIn s = args.length > 3 ? new QuickBooksStandIn(Integer.parseInt(args[0]), args[1], args[2], args[3])
        : new QuickBooksStandIn(Integer.parseInt(args[0]), args[1], args[2]);
    System.out.println("QuickBooks Remote Connector stand-in listening on " + s.getUrl() + " (Ctrl-C stops it)");
  }

  // ---------------------------------------------------------------- HTTP

  private static DocumentBuilder newBuilder()
  {
    try
    {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      f.setExpandEntityReferences(false);
      return f.newDocumentBuilder();
    }
    catch (ParserConfigurationException e)
    {
      throw new IllegalStateException(e);
    }
  }

  private boolean authorized(String header)
  {
    if (header == null || !header.startsWith("Basic "))
      return false;
    try
    {
      String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
      return pair.equals(user + ":" + password);
    }
    catch (IllegalArgumentException e)
    {
      return false;
    }
  }

  private void serve(HttpExchange exchange) throws IOException
  {
    try
    {
      InputStream in = exchange.getRequestBody();
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      byte[] chunk = new byte[8192];
      for (int n; (n = in.read(chunk)) > 0;)
        buf.write(chunk, 0, n);
      int status = 200;
      String reply, type = "application/xml; charset=utf-8";
      if (!"POST".equals(exchange.getRequestMethod()))
      {
        status = 405;
        reply = "405 Method Not Allowed: the Remote Connector takes QBXML by POST.";
        type = "text/plain; charset=utf-8";
      }
      else if (!authorized(exchange.getRequestHeaders().getFirst("Authorization")))
      {
        status = 401;
        reply = "401 Authorization Required";
        exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"QuickBooks Remote Connector\"");
        type = "text/plain; charset=utf-8";
      }
      else
      {
        try
        {
          reply = answer(new String(buf.toByteArray(), StandardCharsets.UTF_8));
        }
        catch (SAXException e)
        {
          status = 400;
          reply = "QuickBooks found an error when parsing the provided XML text stream: " + e.getMessage();
          type = "text/plain; charset=utf-8";
        }
      }
      byte[] out = reply.getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", type);
      exchange.sendResponseHeaders(status, out.length);
      OutputStream os = exchange.getResponseBody();
      os.write(out);
      os.close();
    }
    finally
    {
      exchange.close();
    }
  }

  /** Answers a QBXML request document. */
  synchronized String answer(String request) throws SAXException
  {
    Document doc;
    try
    {
      doc = newBuilder().parse(new InputSource(new StringReader(request.trim())));
    }
    catch (IOException e)
    {
      throw new SAXException(e.getMessage());
    }
    Element root = doc.getDocumentElement();
    Element msgs = child(root, "QBXMLMsgsRq");
    if (!root.getTagName().equals("QBXML") || msgs == null)
      throw new SAXException("no QBXML/QBXMLMsgsRq element.");
    boolean stop = !"continueOnError".equals(msgs.getAttribute("onError"));
    StringBuilder out = new StringBuilder("<?xml version=\"1.0\" ?><QBXML><QBXMLMsgsRs>");
    for (Element rq : kids(msgs))
    {
      Rs rs = dispatch(rq);
      out.append(rs.xml());
      if (stop && rs.severity.equals("Error"))
        break;
    }
    return out.append("</QBXMLMsgsRs></QBXML>").toString();
  }

  private Rs dispatch(Element rq) throws SAXException
  {
    String n = rq.getTagName();
    String base = n.endsWith("Rq") ? n.substring(0, n.length() - 2) : n;
    Rs rs = new Rs(base + "Rs", rq.getAttribute("requestID"));
    try
    {
      if (!n.endsWith("Rq") || base.length() <= 5)
        throw new Status(3250, "Error", "This feature is not enabled or not available in this version of QuickBooks (the stand-in answers no " + n + ").");
      else if (base.endsWith("ReportQuery"))
        report(rq, rs, base.substring(0, base.length() - "ReportQuery".length()));
      else if (base.equals("HostQuery"))
        host(rs);
      else if (base.equals("CompanyQuery"))
        company(rs);
      else if (base.equals("ListDel") || base.equals("TxnDel"))
        delete(rq, rs, base.substring(0, base.length() - 3));
      else if (base.equals("TxnVoid"))
        voidTxn(rq, rs);
      else if (base.equals("ListDeletedQuery") || base.equals("TxnDeletedQuery"))
        deletedQuery(rq, rs, base.substring(0, base.length() - 12));
      else if (base.equals("ListMerge"))
        merge(rq, rs);
      else if (base.equals("DataExtAdd") || base.equals("DataExtMod") || base.equals("DataExtDel"))
        dataExt(rq, rs, base.substring(7));
      else if (base.endsWith("Query"))
        query(rq, rs, base.substring(0, base.length() - 5));
      else if (base.endsWith("Add"))
        add(rq, rs, base.substring(0, base.length() - 3));
      else if (base.endsWith("Mod"))
        mod(rq, rs, base.substring(0, base.length() - 3));
      else
        throw new Status(3250, "Error", "This feature is not enabled or not available in this version of QuickBooks (the stand-in answers no " + n + ").");
    }
    catch (Status s)
    {
      rs.code = s.code;
      rs.severity = s.severity;
      rs.message = s.getMessage();
      if (s.severity.equals("Error"))
      {
        rs.body.setLength(0);
        rs.attrs = "";
      }
    }
    return rs;
  }

  // ---------------------------------------------------------------- requests

  private void host(Rs rs)
  {
    rs.body.append("<HostRet><ProductName>QuickBooks Remote Connector stand-in</ProductName><MajorVersion>26</MajorVersion>"
        + "<MinorVersion>0</MinorVersion><Country>US</Country>");
    for (String v : QBXML_VERSIONS)
      rs.body.append("<SupportedQBXMLVersion>").append(v).append("</SupportedQBXMLVersion>");
    rs.body.append("<IsAutomaticLogin>false</IsAutomaticLogin><QBFileMode>SingleUser</QBFileMode></HostRet>");
  }

  private void company(Rs rs)
  {
    rs.body.append("<CompanyRet><IsSampleCompany>false</IsSampleCompany><CompanyName>").append(esc(companyName))
        .append("</CompanyName><LegalCompanyName>").append(esc(companyName)).append("</LegalCompanyName>")
        .append("<FirstMonthFiscalYear>January</FirstMonthFiscalYear><FirstMonthIncomeTaxYear>January</FirstMonthIncomeTaxYear>")
        .append("<TaxForm>OtherOrNone</TaxForm></CompanyRet>");
  }

  private void add(Element rq, Rs rs, String type) throws SAXException, Status
  {
    Element add = need(rq, type + "Add");
    boolean txn = TXN_TYPES.contains(type);
    long t = now();
    Rec r = new Rec(type, txn, newId(!txn), t);
    Element ret = store.createElement(type + "Ret");
    ret.appendChild(el(txn ? "TxnID" : "ListID", r.id));
    ret.appendChild(el("TimeCreated", time(t)));
    ret.appendChild(el("TimeModified", time(t)));
    ret.appendChild(el("EditSequence", String.valueOf(t / 1000)));
    if (txn && child(add, "TxnDate") == null)
      ret.appendChild(el("TxnDate", LocalDate.now().toString()));
    for (Element f : kids(add))
      ret.appendChild(convert(f, "Add", true));
    r.ret = ret;
    if (!txn)
      name(r);
    resolveRefs(ret, type);
    invoiceTotals(r);
    records.put(r.id, r);
    rs.body.append(render(r, rq, true));
  }

  private void mod(Element rq, Rs rs, String type) throws SAXException, Status
  {
    Element mod = need(rq, type + "Mod");
    Rec r = existing(type, text(mod, TXN_TYPES.contains(type) ? "TxnID" : "ListID"));
    checkSequence(r, text(mod, "EditSequence"));
    Element ret = (Element)r.ret.cloneNode(true);
    Map<String, List<Element>> lineMods = new LinkedHashMap<String, List<Element>>();
    Set<String> listsGiven = new HashSet<String>();
    for (Element f : kids(mod))
    {
      String n = f.getTagName();
      if (n.equals("ListID") || n.equals("TxnID") || n.equals("EditSequence"))
        continue;
      if (n.endsWith("LineMod") || n.endsWith("LineGroupMod"))
      {
        if (!lineMods.containsKey(n))
          lineMods.put(n, new ArrayList<Element>());
        lineMods.get(n).add(f);
      }
      else if (n.endsWith("Line") || n.equals("ItemSalesTaxRef"))
      {
        // the lines of a group, an assembly or a sales tax group given in full replace the old ones
        if (listsGiven.add(n))
          for (Element old = child(ret, n); old != null; old = child(ret, n))
            ret.removeChild(old);
        ret.appendChild(convert(f, "Mod", false));
      }
      else
        put(ret, convert(f, "Mod", false));
    }
    for (Map.Entry<String, List<Element>> e : lineMods.entrySet())
      modLines(ret, e.getKey(), e.getValue());
    Element prev = r.ret;
    r.ret = ret;
    try
    {
      if (!r.txn)
        name(r);
    }
    catch (Status s)
    {
      r.ret = prev;
      throw s;
    }
    resolveRefs(ret, type);
    invoiceTotals(r);
    touch(r);
    if (!r.txn && (child(mod, "Name") != null || child(mod, "ParentRef") != null))
      renameChildren(r);
    rs.body.append(render(r, rq, true));
  }

  /**
   * The XxxLineMod elements of a modification: one with a known TxnLineID changes that line, one
   * with TxnLineID -1 adds a line; lines of the kind not named are removed. JournalLineMod
   * (JournalLineType Debit or Credit) stands for JournalDebitLine and JournalCreditLine.
   */
  private void modLines(Element ret, String modName, List<Element> mods) throws SAXException
  {
    String stem = modName.substring(0, modName.length() - 3);
    boolean journal = modName.equals("JournalLineMod");
    Map<String, Element> old = new HashMap<String, Element>();
    Node at = null;
    for (Element l : kids(ret))
    {
      String n = l.getTagName();
      if (journal ? n.equals("JournalDebitLine") || n.equals("JournalCreditLine") : n.equals(stem + "Ret"))
      {
        old.put(text(l, "TxnLineID"), l);
        if (at == null)
          at = l;
      }
    }
    for (Element m : mods)
    {
      String retName = journal ? "Journal" + text(m, "JournalLineType") + "Line" : stem + "Ret";
      Element base = old.get(text(m, "TxnLineID"));
      Element line = store.createElement(retName);
      if (base != null)
        for (Element c : kids(base))
          line.appendChild(c.cloneNode(true));
      else
        line.appendChild(el("TxnLineID", newId(false)));
      for (Element c : kids(m))
        if (!c.getTagName().equals("TxnLineID") && !(journal && c.getTagName().equals("JournalLineType")))
          put(line, convert(c, "Mod", false));
      ret.insertBefore(line, at);
    }
    for (Element l : old.values())
      ret.removeChild(l);
  }

  private void query(Element rq, Rs rs, String type) throws SAXException, Status
  {
    String it = rq.getAttribute("iterator");
    int max = number(text(rq, "MaxReturned"));
    List<String> missing = new ArrayList<String>();
    List<Rec> page = new ArrayList<Rec>();
    if (it.equals("Continue") || it.equals("Stop"))
    {
      String iid = rq.getAttribute("iteratorID");
      LinkedList<String> pending = iterators.get(iid);
      if (pending == null)
        throw new Status(3120, "Error", "Object \"" + iid + "\" specified in the request cannot be found (no iterator of that id is open).");
      if (it.equals("Stop"))
        pending.clear();
      take(pending, max, page);
      rs.attrs = " iteratorRemainingCount=\"" + pending.size() + "\" iteratorID=\"" + esc(iid) + "\"";
      if (pending.isEmpty())
        iterators.remove(iid);
      if (it.equals("Stop"))
        return;
    }
    else
    {
      List<Rec> found = select(rq, type, missing);
      LinkedList<String> pending = new LinkedList<String>();
      for (Rec r : found)
        pending.add(r.id);
      take(pending, max, page);
      if (it.equals("Start"))
      {
        String iid = "{" + UUID.randomUUID() + "}";
        if (!pending.isEmpty())
          iterators.put(iid, pending);
        rs.attrs = " iteratorRemainingCount=\"" + pending.size() + "\" iteratorID=\"" + esc(iid) + "\"";
      }
    }
    for (Rec r : page)
      rs.body.append(type.equals("Transaction") ? transaction(r) : render(r, rq, false));
    if (!missing.isEmpty())
      throw new Status(500, "Warn", "The query request has not been fully completed. There was a required element (\"" + missing.get(0)
          + "\") that could not be found in QuickBooks.");
    if (page.isEmpty())
      throw new Status(1, "Info", "A query request did not find a matching object in QuickBooks");
  }

  /** Moves up to max (0: all) ids of records that still exist from pending to page. */
  private void take(LinkedList<String> pending, int max, List<Rec> page)
  {
    while (!pending.isEmpty() && (max <= 0 || page.size() < max))
    {
      Rec r = records.get(pending.removeFirst());
      if (r != null)
        page.add(r);
    }
  }

  private List<Rec> select(Element rq, String type, List<String> missing) throws SAXException
  {
    List<Rec> out = new ArrayList<Rec>();
    List<String> ids = texts(rq, "ListID");
    ids.addAll(texts(rq, "TxnID"));
    List<String> names = texts(rq, "FullName");
    if (!ids.isEmpty() || !names.isEmpty())
    {
      for (String id : ids)
      {
        Rec r = records.get(id);
        if (r != null && isOfType(r, type))
          out.add(r);
        else
          missing.add(id);
      }
      for (String name : names)
      {
        Rec r = byName(type, name);
        if (r != null)
          out.add(r);
        else
          missing.add(name);
      }
      return out;
    }
    for (Rec r : records.values())
      if (isOfType(r, type) && matches(r, rq))
        out.add(r);
    return out;
  }

  private boolean matches(Rec r, Element rq) throws SAXException
  {
    Element ret = r.ret;
    if (!r.txn)
    {
      String active = text(rq, "ActiveStatus");
      boolean isActive = !text(ret, "IsActive").equalsIgnoreCase("false");
      if (active.equals("InactiveOnly") ? isActive : !active.equals("All") && !isActive)
        return false;
    }
    if (!oneOf(text(ret, "RefNumber"), texts(rq, "RefNumber"), true) || !oneOf(text(ret, "RefNumber"), texts(rq, "RefNumberCaseSensitive"), false)
        || !oneOf(text(ret, "Name"), texts(rq, "Name"), true))
      return false;
    Element range = child(rq, "ModifiedDateRangeFilter");
    if (!inRange(r.modified, range == null ? rq : range, "FromModifiedDate", "ToModifiedDate"))
      return false;
    range = child(rq, "TxnDateRangeFilter");
    String date = text(ret, "TxnDate");
    if (range != null && (text(range, "FromTxnDate").compareTo(date) > 0 || text(range, "ToTxnDate").length() > 0 && text(range, "ToTxnDate").compareTo(date) < 0))
      return false;
    Element f = child(rq, "NameFilter");
    if (f != null && !like(fullName(r), text(f, "MatchCriterion"), text(f, "Name")))
      return false;
    f = child(rq, "NameRangeFilter");
    if (f != null && (fullName(r).compareToIgnoreCase(text(f, "FromName")) < 0
        || text(f, "ToName").length() > 0 && fullName(r).compareToIgnoreCase(text(f, "ToName")) > 0))
      return false;
    String ref = text(ret, "RefNumber");
    f = child(rq, "RefNumberFilter");
    if (f != null && !like(ref, text(f, "MatchCriterion"), text(f, "RefNumber")))
      return false;
    f = child(rq, "RefNumberRangeFilter");
    if (f != null && (ref.compareTo(text(f, "FromRefNumber")) < 0 || text(f, "ToRefNumber").length() > 0 && ref.compareTo(text(f, "ToRefNumber")) > 0))
      return false;
    for (Element c : kids(rq))
      if ((c.getTagName().endsWith("EntityFilter") || c.getTagName().endsWith("AccountFilter")) && !refFilter(ret, c, c.getTagName().endsWith("EntityFilter")))
        return false;
    f = child(rq, "TransactionTypeFilter");
    List<String> types = f == null ? new ArrayList<String>() : texts(f, "TxnTypeFilter");
    return types.isEmpty() || types.contains("All") || types.contains(r.type);
  }

  private static boolean oneOf(String value, List<String> wanted, boolean ignoreCase)
  {
    if (wanted.isEmpty())
      return true;
    for (String w : wanted)
      if (ignoreCase ? w.equalsIgnoreCase(value) : w.equals(value))
        return true;
    return false;
  }

  private static boolean like(String value, String criterion, String pattern)
  {
    String v = value.toLowerCase(), p = pattern.toLowerCase();
    return criterion.equals("StartsWith") ? v.startsWith(p) : criterion.equals("EndsWith") ? v.endsWith(p) : v.contains(p);
  }

  private static boolean inRange(long t, Element filter, String fromName, String toName) throws SAXException
  {
    String from = text(filter, fromName), to = text(filter, toName);
    return (from.length() == 0 || t >= parseTime(from, false)) && (to.length() == 0 || t <= parseTime(to, true));
  }

  /** An EntityFilter or AccountFilter: a reference of the record to the object (or its children). */
  private static boolean refFilter(Element ret, Element filter, boolean entity)
  {
    List<String> ids = texts(filter, "ListID"), names = texts(filter, "FullName"), parents = texts(filter, "FullNameWithChildren");
    ids.addAll(texts(filter, "ListIDWithChildren"));
    for (Element c : kids(ret))
    {
      String n = c.getTagName();
      if (!n.endsWith("Ref") || !(entity ? isEntityRef(n) : n.endsWith("AccountRef")))
        continue;
      String name = text(c, "FullName");
      if (ids.contains(text(c, "ListID")) || oneOf(name, names, true) && !names.isEmpty())
        return true;
      for (String p : parents)
        if (name.equalsIgnoreCase(p) || name.toLowerCase().startsWith(p.toLowerCase() + ":"))
          return true;
    }
    return false;
  }

  private static boolean isEntityRef(String refName)
  {
    for (String t : ENTITY_TYPES)
      if (refersTo(refName, "", t))
        return true;
    return false;
  }

  private void delete(Element rq, Rs rs, String kind) throws Status
  {
    String type = text(rq, kind + "DelType"), idTag = kind.equals("List") ? "ListID" : "TxnID";
    Rec r = existing(type, text(rq, idTag));
    long t = now();
    String name = kind.equals("List") ? fullName(r) : text(r.ret, "RefNumber");
    records.remove(r.id);
    deleted.add(new Deleted(kind, r, name, t));
    rs.body.append(xmlEl(kind + "DelType", r.type)).append(xmlEl(idTag, r.id)).append(xmlEl("TimeDeleted", time(t)));
    if (name.length() > 0)
      rs.body.append(xmlEl(kind.equals("List") ? "FullName" : "RefNumber", name));
  }

  private void deletedQuery(Element rq, Rs rs, String kind) throws SAXException, Status
  {
    List<String> types = texts(rq, kind + "DelType");
    Element range = child(rq, "DeletedDateRangeFilter");
    int n = 0;
    for (Deleted d : deleted)
      if (d.kind.equals(kind) && (types.isEmpty() || types.contains(d.type))
          && (range == null || inRange(d.deleted, range, "FromDeletedDate", "ToDeletedDate")))
      {
        rs.body.append("<").append(kind).append("DeletedRet>").append(xmlEl(kind + "DelType", d.type))
            .append(xmlEl(kind.equals("List") ? "ListID" : "TxnID", d.id)).append(xmlEl("TimeCreated", time(d.created)))
            .append(xmlEl("TimeDeleted", time(d.deleted)));
        if (d.name.length() > 0)
          rs.body.append(xmlEl(kind.equals("List") ? "FullName" : "RefNumber", d.name));
        rs.body.append("</").append(kind).append("DeletedRet>");
        n++;
      }
    if (n == 0)
      throw new Status(1, "Info", "A query request did not find a matching object in QuickBooks");
  }

  /** Voids a transaction: its amounts become zero and its memo begins with VOID:. */
  private void voidTxn(Element rq, Rs rs) throws Status
  {
    Rec r = existing(text(rq, "TxnVoidType"), text(rq, "TxnID"));
    if (!r.txn)
      throw new Status(3120, "Error", "Object \"" + r.id + "\" specified in the request cannot be found.");
    zeroAmounts(r.ret);
    String memo = text(r.ret, "Memo");
    put(r.ret, el("Memo", "VOID:" + (memo.length() > 0 ? " " + memo : "")));
    touch(r);
    rs.body.append(xmlEl("TxnVoidType", r.type)).append(xmlEl("TxnID", r.id));
  }

  private void zeroAmounts(Element e)
  {
    for (Element c : kids(e))
    {
      String n = c.getTagName();
      if (kids(c).isEmpty() && (n.endsWith("Amount") || n.endsWith("Total") || n.equals("Subtotal") || n.equals("BalanceRemaining")))
        c.setTextContent("0.00");
      else
        zeroAmounts(c);
    }
  }

  /** An invoice's amounts as QuickBooks computes them: a line's Amount from Quantity and Rate, the Subtotal of the lines. */
  private void invoiceTotals(Rec r)
  {
    if (!r.type.equals("Invoice"))
      return;
    double sum = 0;
    for (Element c : kids(r.ret))
      if (c.getTagName().equals("InvoiceLineRet"))
      {
        if (text(c, "Amount").length() == 0 && text(c, "Rate").length() > 0)
          put(c, el("Amount", money(Double.parseDouble(text(c, "Rate")) * (text(c, "Quantity").length() > 0 ? Double.parseDouble(text(c, "Quantity")) : 1))));
        sum += text(c, "Amount").length() > 0 ? Double.parseDouble(text(c, "Amount")) : 0;
      }
    put(r.ret, el("Subtotal", money(sum)));
  }

  /** Merges one list object into another: references to it point to the other, and it is deleted. */
  private void merge(Element rq, Rs rs) throws SAXException, Status
  {
    String type = text(rq, "ListMergeType");
    Element from = need(rq, "MergeFrom"), to = need(rq, "MergeTo");
    Rec a = existing(type, text(from, "ListID")), b = existing(type, text(to, "ListID"));
    checkSequence(a, text(from, "EditSequence"));
    checkSequence(b, text(to, "EditSequence"));
    if (a == b)
      throw new Status(3120, "Error", "Object \"" + a.id + "\" cannot be merged into itself.");
    for (Rec r : records.values())
      repoint(r.ret, a.id, b);
    records.remove(a.id);
    deleted.add(new Deleted("List", a, fullName(a), now()));
    rs.body.append(xmlEl("ListMergeType", b.type)).append("<MergeTo>").append(xmlEl("ListID", b.id))
        .append(xmlEl("EditSequence", text(b.ret, "EditSequence"))).append("</MergeTo>");
  }

  private void repoint(Element e, String fromId, Rec to)
  {
    for (Element c : kids(e))
      if (c.getTagName().endsWith("Ref") && text(c, "ListID").equals(fromId))
      {
        put(c, el("ListID", to.id));
        put(c, el("FullName", fullName(to)));
      }
      else
        repoint(c, fromId, to);
  }

  /** Custom fields: a DataExtRet (OwnerID, DataExtName, DataExtValue) of a record or of one of its lines. */
  private void dataExt(Element rq, Rs rs, String op) throws SAXException, Status
  {
    Element d = need(rq, "DataExt" + op);
    String name = text(d, "DataExtName"), owner = text(d, "OwnerID");
    Rec r;
    String listType = text(d, "ListDataExtType");
    if (listType.length() > 0)
    {
      Element ref = need(d, "ListObjRef");
      r = text(ref, "ListID").length() > 0 ? existing(listType, text(ref, "ListID")) : byName(listType, text(ref, "FullName"));
      if (r == null)
        throw new Status(3120, "Error", "Object \"" + text(ref, "FullName") + "\" specified in the request cannot be found.");
    }
    else
      r = existing(text(d, "TxnDataExtType"), text(d, "TxnID"));
    Element target = r.ret;
    String lineId = text(d, "TxnLineID");
    if (lineId.length() > 0)
    {
      target = null;
      for (Element l : kids(r.ret))
        if (text(l, "TxnLineID").equals(lineId))
          target = l;
      if (target == null)
        throw new Status(3120, "Error", "Object \"" + lineId + "\" specified in the request cannot be found.");
    }
    Element old = null;
    for (Element x : kids(target))
      if (x.getTagName().equals("DataExtRet") && text(x, "DataExtName").equals(name) && text(x, "OwnerID").equals(owner))
        old = x;
    if (op.equals("Del"))
    {
      if (old == null)
        throw new Status(3120, "Error", "Object \"" + name + "\" specified in the request cannot be found.");
      target.removeChild(old);
      rs.body.append("<DataExtDelRet>").append(xmlEl("OwnerID", owner)).append(xmlEl("DataExtName", name))
          .append(xmlEl("TimeDeleted", time(now()))).append("</DataExtDelRet>");
      return;
    }
    Element x = store.createElement("DataExtRet");
    x.appendChild(el("OwnerID", owner));
    x.appendChild(el("DataExtName", name));
    x.appendChild(el("DataExtType", "STR255TYPE"));
    x.appendChild(el("DataExtValue", text(d, "DataExtValue")));
    if (old != null)
      target.replaceChild(x, old);
    else
      target.appendChild(x);
    rs.body.append(xml(x));
  }

  // ---------------------------------------------------------------- records

  private String newId(boolean list)
  {
    counter++;
    return Long.toHexString(list ? 0x80000000L + counter : counter).toUpperCase() + "-" + System.currentTimeMillis() / 1000;
  }

  /** Whether a record is one a query or request for the object name finds. */
  private static boolean isOfType(Rec r, String type)
  {
    return r.type.equals(type) || type.equals("Item") && !r.txn && r.type.startsWith("Item")
        || type.equals("Entity") && ENTITY_TYPES.contains(r.type) || type.equals("Terms") && r.type.endsWith("Terms")
        || type.equals("Transaction") && r.txn;
  }

  /** Whether a reference element (CustomerRef, ARAccountRef, ItemRef, ParentRef ...) can name an object of the type. */
  private static boolean refersTo(String refName, String ownType, String type)
  {
    String stem = refName.substring(0, refName.length() - 3);
    if (stem.equals("Parent"))
      return type.equals(ownType);
    if (stem.endsWith("Entity"))
      return ENTITY_TYPES.contains(type);
    return stem.endsWith(type) || type.endsWith(stem) || stem.endsWith("Item") && type.startsWith("Item");
  }

  private Rec existing(String type, String id) throws Status
  {
    Rec r = records.get(id);
    if (r == null || !isOfType(r, type))
      throw new Status(3120, "Error", "Object \"" + id + "\" specified in the request cannot be found.");
    return r;
  }

  private static void checkSequence(Rec r, String sequence) throws Status
  {
    if (!sequence.equals(text(r.ret, "EditSequence")))
      throw new Status(3200, "Error", "The provided edit sequence \"" + sequence + "\" is out-of-date.");
  }

  private void touch(Rec r)
  {
    r.modified = now();
    put(r.ret, el("TimeModified", time(r.modified)));
    put(r.ret, el("EditSequence", String.valueOf(Math.max(Long.parseLong(text(r.ret, "EditSequence")) + 1, r.modified / 1000))));
  }

  private static String fullName(Rec r)
  {
    String full = text(r.ret, "FullName");
    return full.length() > 0 ? full : text(r.ret, "Name");
  }

  private Rec byName(String type, String name)
  {
    for (Rec r : records.values())
      if (!r.txn && isOfType(r, type) && fullName(r).equalsIgnoreCase(name.trim()))
        return r;
    return null;
  }

  /** The list object a reference names (by ListID, else FullName), or null. */
  private Rec referenced(Element ref, String ownType)
  {
    String id = text(ref, "ListID"), name = text(ref, "FullName");
    for (Rec r : records.values())
      if (!r.txn && refersTo(ref.getTagName(), ownType, r.type) && (id.length() > 0 ? r.id.equals(id) : fullName(r).equalsIgnoreCase(name)))
        return r;
    return null;
  }

  /** The FullName and Sublevel of a list object from its Name and ParentRef; a FullName in use gets status 3100. */
  private void name(Rec r) throws Status
  {
    Element name = child(r.ret, "Name");
    if (name == null)
      return;
    String full = name.getTextContent().trim();
    int level = 0;
    Element parentRef = child(r.ret, "ParentRef");
    if (parentRef != null)
    {
      Rec p = referenced(parentRef, r.type);
      if (p == null || p == r)
        throw new Status(3140, "Error", "There is an invalid reference to QuickBooks " + r.type + " \"" + text(parentRef, "ListID")
            + text(parentRef, "FullName") + "\" in the " + r.type + ".");
      full = fullName(p) + ":" + full;
      level = number(text(p.ret, "Sublevel")) + 1;
    }
    for (Rec o : records.values())
      if (o != r && !o.txn && family(o.type).equals(family(r.type)) && fullName(o).equalsIgnoreCase(full))
        throw new Status(3100, "Error", "The name \"" + full + "\" of the list element is already in use.");
    Element fullEl = child(r.ret, "FullName");
    if (fullEl == null)
    {
      fullEl = el("FullName", full);
      r.ret.insertBefore(fullEl, name.getNextSibling());
    }
    fullEl.setTextContent(full);
    Element levelEl = child(r.ret, "Sublevel");
    if (levelEl == null)
    {
      levelEl = el("Sublevel", "");
      r.ret.insertBefore(levelEl, parentRef != null ? parentRef.getNextSibling() : fullEl.getNextSibling());
    }
    levelEl.setTextContent(String.valueOf(level));
  }

  /** The objects whose names must differ: customers, vendors, employees and other names share one. */
  private static String family(String type)
  {
    return ENTITY_TYPES.contains(type) ? "Entity" : type.startsWith("Item") ? "Item" : type;
  }

  private void renameChildren(Rec parent) throws Status
  {
    for (Rec c : new ArrayList<Rec>(records.values()))
    {
      Element ref = child(c.ret, "ParentRef");
      if (c != parent && !c.txn && ref != null && text(ref, "ListID").equals(parent.id))
      {
        put(ref, el("FullName", fullName(parent)));
        name(c);
        renameChildren(c);
      }
    }
  }

  /** Gives a reference the ListID and FullName of the object it names, when that exists. */
  private void resolveRefs(Element e, String ownType)
  {
    for (Element c : kids(e))
    {
      String n = c.getTagName();
      if (n.endsWith("Ref") && n.length() > 3)
      {
        boolean hasId = text(c, "ListID").length() > 0, hasName = text(c, "FullName").length() > 0;
        Rec r = hasId == hasName ? null : referenced(c, ownType);
        if (r != null && !hasId)
          c.insertBefore(el("ListID", r.id), c.getFirstChild());
        if (r != null && fullName(r).length() > 0)
          put(c, el("FullName", fullName(r)));
      }
      else
        resolveRefs(c, ownType);
    }
  }

  /**
   * A field of an XxxAdd or XxxMod as the XxxRet holds it: XxxLineAdd / XxxLineMod become
   * XxxLineRet (with a TxnLineID when added), other aggregates XxxAdd / XxxMod become XxxRet,
   * JournalDebitLineAdd becomes JournalDebitLine; an added JournalDebitLine / JournalCreditLine (the
   * form JournalEntryAdd uses) gets its TxnLineID; the fields of a line's QuantityAdjustment,
   * ValueAdjustment, LotNumberAdjustment stand in the line itself (InventoryAdjustmentLineRet).
   */
  private Element convert(Element f, String suffix, boolean adding)
  {
    String n = f.getTagName();
    if (adding && (n.equals("JournalDebitLine") || n.equals("JournalCreditLine")) && child(f, "TxnLineID") == null)
    {
      Element x = (Element)store.importNode(f, true);
      x.insertBefore(el("TxnLineID", newId(false)), x.getFirstChild());
      return x;
    }
    if (!n.endsWith(suffix) || n.length() == suffix.length() || kids(f).isEmpty())
      return (Element)store.importNode(f, true);
    String stem = n.substring(0, n.length() - suffix.length());
    boolean line = stem.endsWith("Line") || stem.endsWith("LineGroup");
    Element x = store.createElement(stem.startsWith("Journal") && line ? stem : stem + "Ret");
    if (line && adding)
      x.appendChild(el("TxnLineID", newId(false)));
    for (Element c : kids(f))
      if (line && c.getTagName().endsWith("Adjustment") && !kids(c).isEmpty())
        for (Element a : kids(c))
          x.appendChild(convert(a, suffix, adding));
      else
        x.appendChild(convert(c, suffix, adding));
    return x;
  }

  /**
   * The record as a query answers it: transaction lines only with IncludeLineItems, custom fields
   * only with an OwnerID, only the IncludeRetElement elements when some are named. Adds and
   * modifications answer the whole record.
   */
  private String render(Rec r, Element rq, boolean whole)
  {
    Element ret = (Element)r.ret.cloneNode(true);
    boolean lines = whole || text(rq, "IncludeLineItems").equalsIgnoreCase("true");
    boolean custom = whole || child(rq, "OwnerID") != null;
    List<String> keep = texts(rq, "IncludeRetElement");
    for (Element c : kids(ret))
    {
      String n = c.getTagName();
      boolean line = n.endsWith("LineRet") || n.endsWith("LineGroupRet") || n.equals("JournalDebitLine") || n.equals("JournalCreditLine");
      if (line && !lines || !keep.isEmpty() && !keep.contains(n) || n.equals("DataExtRet") && !custom)
        ret.removeChild(c);
      else if (!custom)
        for (Element x : kids(c))
          if (x.getTagName().equals("DataExtRet"))
            c.removeChild(x);
    }
    return xml(ret);
  }

  /**
   * A report (XxxReportQueryRq) computed from the stored transactions, those dated in the
   * ReportPeriod when one is given: a summary report (XxxSummary) has a row of each name with the
   * total amount of its transactions, any other report a row of each transaction (type, date,
   * number, name, memo, amount); both end with a total row. It is no accounting report of
   * QuickBooks: it has the form of one (ColDesc, ReportData with DataRow and TotalRow).
   */
  private void report(Element rq, Rs rs, String kind)
  {
    boolean summary = kind.endsWith("Summary");
    Element period = child(rq, "ReportPeriod");
    String from = period == null ? "" : text(period, "FromReportDate"), to = period == null ? "" : text(period, "ToReportDate");
    String[][] cols = summary ? new String[][] { { "STRTYPE", "" }, { "AMTTYPE", "Amount" } }
        : new String[][] { { "STRTYPE", "" }, { "STRTYPE", "Type" }, { "DATETYPE", "Date" }, { "STRTYPE", "Num" }, { "STRTYPE", "Name" },
            { "STRTYPE", "Memo" }, { "AMTTYPE", "Amount" } };
    Map<String, Double> byName = new LinkedHashMap<String, Double>();
    StringBuilder data = new StringBuilder();
    int row = 0;
    double total = 0;
    for (Rec r : records.values())
    {
      String date = text(r.ret, "TxnDate");
      if (!r.txn || from.length() > 0 && date.compareTo(from) < 0 || to.length() > 0 && date.compareTo(to) > 0)
        continue;
      double amount = amount(r.ret);
      String name = "";
      for (Element c : kids(r.ret))
        if (c.getTagName().endsWith("Ref") && isEntityRef(c.getTagName()))
        {
          name = text(c, "FullName");
          break;
        }
      total += amount;
      if (summary)
        byName.put(name, (byName.containsKey(name) ? byName.get(name) : 0) + amount);
      else
        data.append("<DataRow rowNumber=\"").append(++row).append("\">").append(colData(2, r.type)).append(colData(3, date))
            .append(colData(4, text(r.ret, "RefNumber"))).append(colData(5, name)).append(colData(6, text(r.ret, "Memo")))
            .append(colData(7, money(amount))).append("</DataRow>");
    }
    for (Map.Entry<String, Double> e : byName.entrySet())
      data.append("<DataRow rowNumber=\"").append(++row).append("\"><RowData rowType=\"name\" value=\"").append(esc(e.getKey())).append("\"/>")
          .append(colData(1, e.getKey())).append(colData(2, money(e.getValue()))).append("</DataRow>");
    data.append("<TotalRow rowNumber=\"").append(++row).append("\">").append(colData(1, "TOTAL")).append(colData(cols.length, money(total))).append("</TotalRow>");
    String type = text(rq, kind + "ReportType");
    rs.body.append("<ReportRet>").append(xmlEl("ReportTitle", type.length() > 0 ? type : kind)).append(xmlEl("ReportBasis", "Accrual"))
        .append(xmlEl("NumRows", String.valueOf(row))).append(xmlEl("NumColumns", String.valueOf(cols.length))).append(xmlEl("NumColTitleRows", "1"));
    for (int i = 0; i < cols.length; i++)
      rs.body.append("<ColDesc colID=\"").append(i + 1).append("\" dataType=\"").append(cols[i][0]).append("\"><ColTitle titleRow=\"1\"")
          .append(cols[i][1].length() > 0 ? " value=\"" + cols[i][1] + "\"" : "").append("/>")
          .append(xmlEl("ColType", cols[i][1].length() > 0 ? cols[i][1] : "Label")).append("</ColDesc>");
    rs.body.append("<ReportData>").append(data).append("</ReportData></ReportRet>");
  }

  private static String colData(int col, String value)
  {
    return "<ColData colID=\"" + col + "\" value=\"" + esc(value) + "\"/>";
  }

  private static String money(double amount)
  {
    return String.format(java.util.Locale.ROOT, "%.2f", amount);
  }

  /** The amount of a transaction: its total, else the sum of its lines' amounts. */
  private static double amount(Element ret)
  {
    for (String a : new String[] { "TotalAmount", "Amount", "Subtotal" })
      if (text(ret, a).length() > 0)
        return Double.parseDouble(text(ret, a));
    double sum = 0;
    for (Element c : kids(ret))
      if (c.getTagName().endsWith("LineRet") && text(c, "Amount").length() > 0)
        sum += Double.parseDouble(text(c, "Amount"));
    return sum;
  }

  /** A transaction as TransactionQueryRq answers it. */
  private String transaction(Rec r)
  {
    Element ret = r.ret;
    StringBuilder sb = new StringBuilder("<TransactionRet>");
    sb.append(xmlEl("TxnID", r.id)).append(xmlEl("TimeCreated", text(ret, "TimeCreated"))).append(xmlEl("TimeModified", text(ret, "TimeModified")));
    sb.append(xmlEl("TxnType", r.type));
    Element entity = null, account = null;
    for (Element c : kids(ret))
    {
      if (entity == null && c.getTagName().endsWith("Ref") && isEntityRef(c.getTagName()))
        entity = c;
      if (account == null && c.getTagName().endsWith("AccountRef"))
        account = c;
    }
    if (entity != null)
      sb.append("<EntityRef>").append(inner(entity)).append("</EntityRef>");
    if (account != null)
      sb.append("<AccountRef>").append(inner(account)).append("</AccountRef>");
    sb.append(xmlEl("TxnDate", text(ret, "TxnDate")));
    if (text(ret, "RefNumber").length() > 0)
      sb.append(xmlEl("RefNumber", text(ret, "RefNumber")));
    for (String a : new String[] { "TotalAmount", "Amount", "Subtotal" })
      if (text(ret, a).length() > 0)
      {
        sb.append(xmlEl("Amount", text(ret, a)));
        break;
      }
    if (text(ret, "Memo").length() > 0)
      sb.append(xmlEl("Memo", text(ret, "Memo")));
    return sb.append("</TransactionRet>").toString();
  }

  // ---------------------------------------------------------------- XML

  private static List<Element> kids(Element e)
  {
    List<Element> out = new ArrayList<Element>();
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element)
        out.add((Element)n);
    return out;
  }

  private static Element child(Element e, String name)
  {
    for (Element c : kids(e))
      if (c.getTagName().equals(name))
        return c;
    return null;
  }

  private static Element need(Element e, String name) throws SAXException
  {
    Element c = child(e, name);
    if (c == null)
      throw new SAXException(e.getTagName() + " lacks its " + name + " element.");
    return c;
  }

  private static String text(Element e, String name)
  {
    Element c = child(e, name);
    return c == null ? "" : c.getTextContent().trim();
  }

  private static List<String> texts(Element e, String name)
  {
    List<String> out = new ArrayList<String>();
    for (Element c : kids(e))
      if (c.getTagName().equals(name))
        out.add(c.getTextContent().trim());
    return out;
  }

  private Element el(String name, String text)
  {
    Element x = store.createElement(name);
    x.setTextContent(text);
    return x;
  }

  /** Replaces the first child of the value's name, or appends the value. */
  private static void put(Element parent, Element value)
  {
    Element old = child(parent, value.getTagName());
    if (old != null)
      parent.replaceChild(value, old);
    else
      parent.appendChild(value);
  }

  private static int number(String s)
  {
    try
    {
      return s.length() == 0 ? 0 : Integer.parseInt(s);
    }
    catch (NumberFormatException e)
    {
      return 0;
    }
  }

  static String esc(String s)
  {
    StringBuilder sb = new StringBuilder(s.length());
    for (char c : s.toCharArray())
      sb.append(c == '&' ? "&amp;" : c == '<' ? "&lt;" : c == '>' ? "&gt;" : c == '"' ? "&quot;" : String.valueOf(c));
    return sb.toString();
  }

  private static String xmlEl(String name, String text)
  {
    return "<" + name + ">" + esc(text) + "</" + name + ">";
  }

  private static String xml(Element e)
  {
    return "<" + e.getTagName() + ">" + inner(e) + "</" + e.getTagName() + ">";
  }

  private static String inner(Element e)
  {
    List<Element> k = kids(e);
    if (k.isEmpty())
      return esc(e.getTextContent());
    StringBuilder sb = new StringBuilder();
    for (Element c : k)
      sb.append(xml(c));
    return sb.toString();
  }

  private static long now()
  {
    return System.currentTimeMillis() / 1000 * 1000;
  }

  private static String time(long t)
  {
    return TIME.format(Instant.ofEpochMilli(t).atZone(ZoneId.systemDefault()));
  }

  /** A QBXML date ("2016-05-01", the whole day when end) or date-time, in milliseconds. */
  private static long parseTime(String s, boolean end) throws SAXException
  {
    try
    {
      if (s.length() == 10)
      {
        LocalDate d = LocalDate.parse(s);
        return (end ? d.plusDays(1) : d).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() - (end ? 1 : 0);
      }
      try
      {
        return OffsetDateTime.parse(s).toInstant().toEpochMilli();
      }
      catch (DateTimeParseException e)
      {
        return LocalDateTime.parse(s).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
      }
    }
    catch (DateTimeParseException e)
    {
      throw new SAXException("invalid date \"" + s + "\".");
    }
  }
}
