package SelneNor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The embedded schema scripts of the QuickBooks schema (class-path resources schemas/QuickBooks/,
 * listed in files.txt), read the way the provider reads them: found through Session, loaded by
 * FileOperation, described by their rsb:info (OperationInfo), and run by the engine for a request
 * method (rsb:script method="..." blocks calling the table operations).
 */
public class QbSchemaScriptsTest {

  private static ScriptTag load(String fileName) throws Exception {
    String path = Session.forSchema("QuickBooks").resolve(fileName);
    assertNotNull(path, fileName);
    FileOperation operation = new FileOperation(null);
    operation.parseSource(null, path, PathJoiner.openJarEntry(path), null, null);
    return operation.script;
  }

  /** The info rows of a script, as the provider reads a table's columns: name -> row. */
  private static Map<String, DataItem> columns(ScriptTag script) throws Exception {
    final Map<String, DataItem> columns = new HashMap<String, DataItem>();
    RequestContext context = new RequestContext();
    context.setVisitor(new ItemVisitor() {
      @Override
      public void visit(RequestContext caller, DataItem item) {
        if ("data".equals(item.get("info:type")))
          columns.put(item.get("info:name"), DataItem.copy(item, true));
      }
    });
    script.getInfo().handleRequest(context);
    return columns;
  }

  /** Runs a script for a method; each table operation it calls records its input and pushes one row. */
  private static List<DataItem> run(String fileName, String method, final List<String> called) throws Exception {
    final List<DataItem> pushed = new ArrayList<DataItem>();
    RequestContext context = new RequestContext();
    context.setMethod(method);
    context.setVisitor(new ItemVisitor() {
      @Override
      public void visit(RequestContext caller, DataItem item) {
        pushed.add(item);
      }
    });
    for (final String op : new String[] { "quickbooksadoDesktopSelect", "quickbooksadoDesktopInsert",
        "quickbooksadoDesktopUpdate", "quickbooksadoDesktopDelete" }) {
      context.registerOperation(op, new Searchable() {
        @Override
        public String getDescription() {
          return "<rsb:info title='" + op + "'><input name='entityname' required='true'/><input name='objecttype' required='true'/></rsb:info>";
        }

        @Override
        public void execute(RequestContext3 ctx) throws QbException3 {
          String lineKey = ctx.getValue("linekey");
          called.add(op + ":" + ctx.getValue("entityname") + ":" + ctx.getValue("objecttype") + (lineKey == null ? "" : ":" + lineKey));
          ctx.setAttribute("id", "80000001-1");
          ctx.push();
        }
      });
    }
    load(fileName).execute(context);
    return pushed;
  }

  @Test
  public void everyEmbeddedScriptDescribesItself() throws Exception {
    String[] files = Session.forSchema("QuickBooks").getEmbeddedFiles();
    assertTrue(files.length > 40);
    for (String file : files) {
      ScriptTag script = load(file);
      OperationInfo info = script.getInfo();
      assertNotNull(info, file);
      // the provider names an embedded table or procedure after the title of its info
      assertEquals(file.substring(0, file.lastIndexOf('.')), info.title, file);
      if (file.endsWith(".rsd") && !file.equals("Company.rsd") && !file.startsWith("sys_")) {
        Map<String, DataItem> columns = columns(script);
        assertEquals("true", columns.get("ID").get("info:iskey"), file);
        assertEquals("true", columns.get("ID").get("info:isreadonly"), file);
      }
    }
    assertNull(Session.forSchema("QuickBooks").resolve("NoSuchTable.rsd"));
  }

  @Test
  public void customersAndInvoiceLinesColumnsAndVerbs() throws Exception {
    // the methods of its rsb:script blocks make a table (several) or a view (GET only)
    assertEquals("GET,POST,MERGE,DELETE,GETDELETED", load("Customers.rsd").getInfo().getMethods());
    assertEquals("GET", load("Company.rsd").getInfo().getMethods());

    Map<String, DataItem> customers = columns(load("Customers.rsd"));
    assertEquals("false", customers.get("Name").get("info:iskey"));
    assertEquals("false", customers.get("Name").get("info:isreadonly"));
    assertEquals("true", customers.get("Balance").get("info:isreadonly"));
    assertEquals("double", customers.get("Balance").get("info:datatype"));
    assertEquals("datetime", customers.get("TimeModified").get("info:datatype"));
    assertEquals("boolean", customers.get("IsActive").get("info:datatype"));

    // the line columns of a line-item table are lists (name#), the provider drops the '#'
    Map<String, DataItem> lines = columns(load("InvoiceLineItems.rsd"));
    assertNotNull(lines.get("InvoiceId"));
    assertNotNull(lines.get("ItemName#"));
    assertEquals("true", lines.get("ItemLineId#").get("info:isreadonly"));

    List<String> called = new ArrayList<String>();
    List<DataItem> rows = run("Customers.rsd", "GET", called);
    assertEquals(1, rows.size());
    assertEquals("80000001-1", rows.get(0).get("id"));
    assertEquals("[quickbooksadoDesktopSelect:Customer:KnownList]", called.toString());

    called.clear();
    assertEquals(0, run("Company.rsd", "POST", called).size()); // a view adds nothing
    run("Customers.rsd", "DELETE", called);
    run("InvoiceLineItems.rsd", "POST", called);
    assertEquals("[quickbooksadoDesktopDelete:Customer:KnownList, quickbooksadoDesktopInsert:Invoice:LineItem:ItemLineId]",
        called.toString());
  }
}
