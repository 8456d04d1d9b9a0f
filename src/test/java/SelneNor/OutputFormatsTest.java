package SelneNor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Output and data formats: JSON and XML mapped into rows by path (JsonBase, XmlBase), an RSS feed
 * written (RssItemWriter) and read back, an Atom feed (AtomFeedWriter), OPML read (OpmlParser),
 * an OData JSON answer for known rows (ODataJsonWriter), JSON built by XPath (XPathBuilder) and
 * nested records flattened into columns (RowFlattener).
 */
public class OutputFormatsTest {

  /** A script engine whose pushed items are collected. */
  private static RequestContext engine(final List<DataItem> pushed) {
    RequestContext context = new RequestContext();
    context.setVisitor(new ItemVisitor() {
      @Override
      public void visit(RequestContext caller, DataItem item) {
        pushed.add(item);
      }
    });
    return context;
  }

  @Test
  void jsonAndXmlMappedIntoRowsByPath() throws Exception {
    List<DataItem> rows = new ArrayList<DataItem>();
    JsonBase json = new JsonBase(new ReportExecutor(engine(rows)));
    Hashtable map = new Hashtable();
    map.put("$.meta.source", "source");
    json.parseWithMap("{\"meta\":{\"source\":\"crm\"},\"customers\":[{\"id\":1,\"name\":\"Acme \\\"Q\\\"\",\"address\":{\"city\":\"Oslo\"}},"
        + "{\"id\":2,\"name\":\"Bolt\",\"address\":{\"city\":\"Rome\"}}]}", map, "$.customers", true);
    assertEquals(2, rows.size());
    assertEquals("1", rows.get(0).get("id"));
    assertEquals("Acme \"Q\"", rows.get(0).get("name"));
    assertEquals("Oslo", rows.get(0).get("address_city"));
    assertEquals("Rome", rows.get(1).get("address_city"));
    // a value mapped from outside the rows goes into every row
    assertEquals("crm", rows.get(1).get("source"));

    rows.clear();
    XmlBase xml = new XmlBase(new ReportExecutor(engine(rows)));
    Hashtable xmap = new Hashtable();
    xmap.put("/doc/header/source", "source");
    xml.parseWithPath("<doc><header><source>erp</source></header><row><name>Acme &amp; Co</name><city>Oslo</city></row>"
        + "<row><name>Bolt</name><note><![CDATA[Fish & Chips]]></note></row></doc>", xmap, "/doc/row", true);
    assertEquals(2, rows.size());
    assertEquals("Acme & Co", rows.get(0).get("name"));
    assertEquals("Oslo", rows.get(0).get("city"));
    assertEquals("Bolt", rows.get(1).get("name"));
    // an ampersand inside CDATA is kept as it is
    assertEquals("Fish & Chips", rows.get(1).get("note"));
    assertEquals("erp", rows.get(1).get("source"));

    // malformed XML is an error
    XmlBase bad = new XmlBase(new ReportExecutor(engine(rows)));
    assertThrows(QbException3.class, () -> bad.parseFrom("<doc><row></doc>", "/doc/row"));
  }

  @Test
  void feedsWrittenAndReadBack() throws Exception {
    // RSS: written by RssItemWriter, read back by XmlBase at the items
    DataItem channel = new DataItem();
    channel.add("rss:title", "Customers");
    DataItem first = new DataItem();
    first.add("rss:title", "Acme & Co");
    first.add("rss:description", "first <b>one</b>");
    DataItem second = new DataItem();
    second.add("x:city", "Rome");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    new RssItemWriter().write(out, new HtcResult(channel), new ParamMap[] { new HtcResult(first), new HtcResult(second) });
    String rss = out.toString("UTF-8");
    assertTrue(rss.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\""), rss);

    List<DataItem> items = new ArrayList<DataItem>();
    new XmlBase(new ReportExecutor(engine(items))).parseFrom(rss, "/rss/channel/item");
    assertEquals(2, items.size());
    assertEquals("Acme & Co", items.get(0).get("title"));
    assertEquals("first <b>one</b>", items.get(0).get("description"));
    // an item without title or description: a fixed title, its fields as an HTML table
    assertEquals("Untitled Item", items.get(1).get("title"));
    assertTrue(items.get(1).get("description").contains("<td>x:city</td><td>Rome</td>"));

    // Atom: the header from the feed's properties, an entry an item, the end
    RequestContext context = new RequestContext();
    ByteArrayOutputStream atomOut = new ByteArrayOutputStream();
    context.outputStream = atomOut;
    context.getDataItem().set("rss:title", "Orders");
    AtomFeedWriter atom = new AtomFeedWriter();
    atom.afterProcess(context);
    DataItem entry = new DataItem();
    entry.add("rss:title", "Order 1");
    entry.add("total", "12.50");
    atom.visit(context, entry);
    atom.beforeProcess(context);
    String feed = atomOut.toString("UTF-8");
    XmlReader reader = new XmlReader(null, this);
    reader.input(feed);
    assertEquals("feed", reader.getElementName());
    assertEquals("Orders", reader.getValue("/feed/title"));
    assertEquals("Order 1", reader.getValue("/feed/entry/title"));
    assertEquals("12.50", reader.getValue("/feed/entry/x:total"));
  }

  @Test
  void consoleAnswerInTableOrListForm() throws Exception {
    DataItem acme = new DataItem();
    acme.add("name", "Acme");
    acme.add("total", "12.50");
    String[] answers = new String[2];
    for (int listing = 0; listing < 2; listing++) {
      RequestContext context = new RequestContext();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      context.outputStream = out;
      context.options.listing = listing == 1;
      ConsoleResponseWriter console = new ConsoleResponseWriter();
      console.afterProcess(context);
      console.visit(context, acme);
      console.beforeProcess(context);
      answers[listing] = out.toString("UTF-8");
    }
    assertTrue(answers[0].startsWith("name                total"), answers[0]);
    assertTrue(answers[1].contains("##### Item 1#####") && answers[1].contains("name : Acme"), answers[1]);

    // a first item with only rss fields, one of them without a plain name
    RequestContext context = new RequestContext();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    context.outputStream = out;
    DataItem feed = new DataItem();
    feed.add("rss:title", "Orders");
    feed.add("rss:a|b", "x");
    ConsoleResponseWriter console = new ConsoleResponseWriter();
    console.afterProcess(context);
    console.visit(context, feed);
    assertTrue(out.toString("UTF-8").startsWith("title"), out.toString("UTF-8"));
  }

  @Test
  void opmlOutlinesReadWithTheirLevels() throws Exception {
    final List<String> seen = new ArrayList<String>();
    OpmlListener listener = new OpmlListener() {
      @Override
      public void fireHeaderField(String tag, String value) {
        seen.add(tag + "=" + value);
      }

      @Override
      public void fireOutline(int level, String text, String type, String title, String url, String xmlUrl,
          String htmlUrl, String created, String description, String misc) {
        seen.add(level + ":" + text + ":" + xmlUrl + ":" + misc);
      }
    };
    OpmlParser parser = new OpmlParser(listener, this);
    parser.parse("<opml version='2.0'><head><title>Feeds</title><ownerName>Ann</ownerName></head><body>"
        + "<outline text='News'><outline text='World' type='rss' xmlUrl='http://w/rss' lang='en'/></outline>"
        + "<outline text='Sport'/></body></opml>");
    assertEquals("[title=Feeds, ownerName=Ann, 0:News::, 1:World:http://w/rss:lang, 0:Sport::]", seen.toString());
    assertEquals("Feeds", parser.getText("/opml/head/title"));

    EncodingException notOpml = assertThrows(EncodingException.class, () -> parser.parse("<rss/>"));
    assertTrue(notOpml.getMessage().contains("Missing OPML root element"));
    assertThrows(EncodingException.class, () -> parser.parse("<opml><head></opml>"));
  }

  @Test
  void odataJsonAnswerForKnownRows() throws Exception {
    RequestContext context = new RequestContext();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    context.outputStream = out;
    DataItem request = context.getDataContext();
    request.set("odata:title", "Customers");
    request.set("odata:container", "CRM");
    request.set("odata:link", "http://h/api.rsc");
    ODataJsonWriter writer = new ODataJsonWriter();
    writer.afterProcess(context);
    DataItem acme = new DataItem();
    acme.add("id", "1");
    acme.add("name", "Acme \"A\"");
    DataItem bolt = new DataItem();
    bolt.add("id", "2");
    bolt.add("name", "Bolt");
    writer.visit(context, acme);
    writer.visit(context, bolt);
    writer.beforeProcess(context);
    assertEquals("{\"@odata.context\":\"http://h/api.rsc/$metadata#Customers\",\"value\":["
        + "{\"id\": \"1\", \"name\": \"Acme \\\"A\\\"\"}, {\"id\": \"2\", \"name\": \"Bolt\"}]}", out.toString("UTF-8"));

    // $select keeps the columns named
    out.reset();
    request.set("odata:select", "name");
    writer = new ODataJsonWriter();
    writer.afterProcess(context);
    writer.visit(context, bolt);
    writer.beforeProcess(context);
    assertEquals("{\"@odata.context\":\"http://h/api.rsc/$metadata#Customers\",\"value\":[{\"name\": \"Bolt\"}]}", out.toString("UTF-8"));
  }

  @Test
  void jsonBuiltByXPathAndFlattened() throws Exception {
    XPathBuilder builder = new XPathBuilder();
    builder.addPath("/order/id", "7");
    builder.addPath("/order/lines[0]/sku", "A1");
    builder.addPath("/order/lines[1]/sku", "B2");
    builder.set("/order/note", null);
    assertEquals("{\"id\":7,\"lines\":[{\"sku\":\"A1\"},{\"sku\":\"B2\"}],\"note\":null}", builder.toString());
    builder.setAutoCreate(false);
    assertThrows(QbException3.class, () -> builder.set("/order/missing", "1"));

    final XmlConstants address = new XmlConstants(XmlConstants.OBJECT, "address");
    address.addChild(new XmlConstants(XmlConstants.VALUE, "city", "Oslo"));
    XmlConstants tags = new XmlConstants(XmlConstants.ARRAY, "tags");
    tags.addChild(new XmlConstants(XmlConstants.VALUE, "", "a", XmlConstants.QUOTED_VALUE));
    tags.addChild(new XmlConstants(XmlConstants.VALUE, "", "5"));
    address.addChild(tags);
    RowFlattener flattener = new RowFlattener() {
      @Override
      protected FlatRecord getRecord(TableReference context, int index) {
        return address;
      }

      @Override
      protected int countRows(TableReference context) {
        return 1;
      }
    };
    FlatRow[] whole = flattener.parseAllRows();
    assertEquals(1, whole.length);
    assertEquals("address", whole[0].getColumnName());
    assertEquals("object", whole[0].getType());
    assertEquals("{\"city\":\"Oslo\",\"tags\":[\"a\",5]}", whole[0].getValue());

    flattener.configure("FlattenObjects", "true");
    flattener.configure("FlattenArrays", "address.tags=1");
    flattener.configure("FullNameSyntax", "JSONPath");
    FlatRow[] flat = flattener.parseAllRows();
    assertEquals(2, flat.length);
    assertEquals("address.city", flat[0].getColumnName());
    assertEquals("Oslo", flat[0].getValue());
    assertEquals("address.tags.[0]", flat[1].getColumnName());
    assertEquals("string", flat[1].getType());
    assertEquals(1, flat[1].getIndex());
    assertThrows(QbException3.class, () -> RowFlattener.parseFlattenArrays("tags"));
  }
}
