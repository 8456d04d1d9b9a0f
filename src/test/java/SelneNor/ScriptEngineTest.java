package SelneNor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Runs scripts through the script engine: the tags made by TagFactory (rsb:set, rsb:match/else,
 * rsb:call, rsb:push, rsb:setm, rsb:unset, rsb:validate, rsb:try/catch), operations called through
 * ReportExecutor and QbOperation, and the inputs checked by OperationInfo.
 */
public class ScriptEngineTest {

  private static final String NS = " xmlns:rsb='http://www.rssbus.com/ns/rsbscript/2'";

  /** An operation pushing the numbers 1..count (count defaults to 3 in its info). */
  private static final Searchable LIST_NUMBERS = new Searchable() {
    @Override
    public String getDescription() {
      return "<rsb:info title='listNumbers'><input name='count' default='3'/><output name='n'/></rsb:info>";
    }

    @Override
    public void execute(RequestContext3 context) throws QbException3 {
      int count = Integer.parseInt(context.getValue("count"));
      for (int i = 1; i <= count; i++) {
        context.setAttribute("n", String.valueOf(i));
        context.push();
      }
    }
  };

  private static List<DataItem> run(RequestContext context, String script) throws QbException3 {
    final List<DataItem> pushed = new ArrayList<DataItem>();
    context.setVisitor(new ItemVisitor() {
      @Override
      public void visit(RequestContext caller, DataItem item) {
        pushed.add(item);
      }
    });
    context.registerOperation("listNumbers", LIST_NUMBERS);
    ScriptParser.load(script, "test.rsb").execute(context);
    return pushed;
  }

  @Test
  public void setMatchElseCallAndPush() throws Exception {
    String script = "<rsb:script" + NS + ">\n"
        + "<rsb:info title='Numbers'><input name='limit' default='2'/></rsb:info>\n"
        + "<rsb:set attr='greeting' value='Hello [_input.limit]'/>\n"
        + "<rsb:call op='listNumbers'>\n"
        + "  <rsb:match pattern='[_input.limit]' value='[n]'>\n"
        + "    <rsb:set attr='kind' value='limit'/>\n"
        + "  <rsb:else><rsb:set attr='kind' value='other'/></rsb:else>\n"
        + "  </rsb:match>\n"
        + "  <rsb:set attr='msg' value='[_input.greeting] #[n]'/>\n"
        + "  <rsb:push/>\n"
        + "</rsb:call>\n"
        + "</rsb:script>";
    List<DataItem> pushed = run(new RequestContext(), script);
    assertEquals(3, pushed.size());
    String[] kinds = { "other", "limit", "other" };
    for (int i = 0; i < 3; i++) {
      assertEquals(String.valueOf(i + 1), pushed.get(i).get("n"));
      assertEquals(kinds[i], pushed.get(i).get("kind"));
      assertEquals("Hello 2 #" + (i + 1), pushed.get(i).get("msg"));
    }

    // an input given to the script overrides the default of its info; the call's input too
    RequestContext context = new RequestContext();
    context.getInput().set("limit", "1");
    pushed = run(context, script.replace("op='listNumbers'", "op='listNumbers' count='1'"));
    assertEquals(1, pushed.size());
    assertEquals("limit", pushed.get(0).get("kind"));
  }

  @Test
  public void setMacroUnsetValidateAndCatch() throws Exception {
    String script = "<rsb:script" + NS + ">\n"
        + "<rsb:setm item='row'>\n"
        + "  name = \"Acme Corp\"\n"
        + "  note = '''first\nsecond'''\n"
        + "  code = 42\n"
        + "</rsb:setm>\n"
        + "<rsb:unset item='row' attr='code'/>\n"
        + "<rsb:try>\n"
        + "  <rsb:validate attr='row.code' code='missing'/>\n"
        + "  <rsb:catch code='miss*'>\n"
        + "    <rsb:set item='row' attr='error' value='[_code]: [_message]'/>\n"
        + "  </rsb:catch>\n"
        + "</rsb:try>\n"
        + "<rsb:push item='row'/>\n"
        + "</rsb:script>";
    List<DataItem> pushed = run(new RequestContext(), script);
    assertEquals(1, pushed.size());
    DataItem row = pushed.get(0);
    assertEquals("Acme Corp", row.get("name"));
    assertEquals("first\nsecond", row.get("note"));
    assertEquals(null, row.get("code"));
    assertEquals("missing: The code setting is required.", row.get("error"));
  }

  @Test
  public void nestedCallsThroughReportExecutor() throws Exception {
    RequestContext context = new RequestContext();
    final ParamMap[][] rest = new ParamMap[1][];
    final String[] first = new String[1];
    context.registerOperation("outer", new Searchable() {
      @Override
      public String getDescription() {
        return "<rsb:info title='outer'/>";
      }

      @Override
      public void execute(RequestContext3 ctx) throws QbException3 {
        ParamMap in = ctx.newItem();
        in.setFirstValue("count", "4");
        rest[0] = ctx.callForResults("listNumbers", in);
        first[0] = ctx.getOutput().getValue("n");
      }
    });
    run(context, "<rsb:script" + NS + "><rsb:call op='outer'/></rsb:script>");
    // the first item is also the output item; the results are every item pushed
    assertEquals("1", first[0]);
    assertEquals(4, rest[0].length);
    assertEquals("4", rest[0][3].getValue("n"));
  }

  @Test
  public void errorPaths() throws Exception {
    ScriptErrorException unknown = assertThrows(ScriptErrorException.class,
        () -> ScriptParser.load("<rsb:script" + NS + ">\n\n<rsb:frobnicate/></rsb:script>", "bad.rsb"));
    assertTrue(unknown.getMessage().contains("frobnicate"));
    assertTrue(unknown.getDetails().contains("Line: 3"));

    ScriptErrorException noPattern = assertThrows(ScriptErrorException.class,
        () -> ScriptParser.load("<rsb:match value='x'/>", null));
    assertEquals("rsb:match", noPattern.getCode());

    QbException3 required = assertThrows(QbException3.class, () -> run(new RequestContext(),
        "<rsb:info><input name='id' required='true'/></rsb:info><rsb:push/>"));
    assertEquals("rsb:info_check", required.getCode());

    QbException3 notFound = assertThrows(QbException3.class, () -> run(new RequestContext(),
        "<rsb:call op='noSuchOperation'/>"));
    assertTrue(notFound.getMessage().contains("noSuchOperation"));

    QbException3 thrown = assertThrows(QbException3.class, () -> run(new RequestContext(),
        "<rsb:call op='listNumbers'><rsb:throw code='stop' desc='at [n]'/></rsb:call>"));
    assertEquals("stop", thrown.getCode());
    assertEquals("at 1", thrown.getMessage());
  }
}
