package SelneNor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Hashtable;
import org.junit.jupiter.api.Test;

/** The provider execution core: filter criteria, procedure lists, nested name scopes and value rows. */
class QueryEngineTest {

  @Test
  void filterCriteriaCompareNumbersDatesAndTextAndMatchLike() throws Exception {
    // numbers compare as numbers (9 < 10 although "9" > "10" as text)
    assertFalse(new FilterCriterion(0, ">", "10").matches2("9", null));
    assertTrue(new FilterCriterion(0, ">", "10").matches2("11.5", null));
    assertTrue(new FilterCriterion(0, "<=", "10").matches2("10.00", null));
    // dates compare as dates
    assertTrue(new FilterCriterion(0, "<", "2020-02-01").matches2("2020-01-15", null));
    assertFalse(new FilterCriterion(0, ">=", "2020-02-01").matches2("2020-01-15", null));
    // text compares without regard to case
    assertTrue(new FilterCriterion(0, "=", "Acme").matches2("ACME", null));
    assertTrue(new FilterCriterion(0, "<>", "Acme").matches2("Acme Corp", null));
    // LIKE with %; a missing value is matched as the empty text
    assertTrue(new FilterCriterion(0, "LIKE", "Acme%").matches2("Acme Corp", null));
    assertFalse(new FilterCriterion(0, "LIKE", "Acme%").matches2("The Acme", null));
    assertTrue(new FilterCriterion(0, "LIKE", "%").matches2(null, null));
    // a date format from the locale table
    Hashtable locale = new Hashtable();
    locale.put("dateformat", "dd/MM/yyyy");
    assertTrue(new FilterCriterion(0, ">", "01/02/2020").matches2("15/03/2020", locale));
    assertThrows(WrappedOAuthException.class, () -> new FilterCriterion(0, "~", "x").matches2("x", null));
  }

  @Test
  void procedureListSortsFindsAndFiltersByName() throws Exception {
    Hashtable props = new Hashtable();
    props.put("Properties", "internal");
    ListItemArray list = new ListItemArray(new ProcedureInfo[] {
        new ProcedureInfo("CData", "QuickBooks", "TestConnection", "PROCEDURE", "Tries the connection", null),
        new ProcedureInfo("CData", "QuickBooks", "createReportSchema", "PROCEDURE", "Writes a report schema", props),
        new ProcedureInfo("CData", "Other", "ListMerge", "PROCEDURE", "Merges lists", null) });
    list.sort();
    // catalog, then schema, then name, without regard to case
    assertEquals("ListMerge", list.getName(0));
    assertEquals("createReportSchema", list.getName(1));
    assertEquals("TestConnection", list.getName(2));
    assertEquals("Writes a report schema", list.getDescriptionByName("CREATEREPORTSCHEMA"));
    assertEquals("internal", list.lookupPair("createreportschema", "properties"));
    assertEquals("QuickBooks", list.getSchemaByName("testconnection"));
    assertThrows(QbException3.class, () -> list.getItemByName("NoSuchProcedure"));
    assertThrows(QbException3.class, () -> list.getItem(3));
    list.filter(ColumnCollection.MATCH_STARTS_WITH, "Test");
    assertEquals(1, list.size());
    assertEquals("TestConnection", list.getName(0));
  }

  @Test
  void nestedListStackFindsTheInnermostEntryAndForgetsPoppedLevels() {
    NestedListStack stack = new NestedListStack();
    stack.add(new NamedBinary("a", "outer", "1"));
    stack.push();
    stack.add(new NamedBinary("a", "inner", "2"));
    stack.add(new NamedBinary("b", "inner", "3"));
    assertEquals("inner", ((NamedBinary) stack.find("a")).getText());
    assertEquals("3", stack.find("b").getValue());
    stack.pop();
    assertEquals("outer", ((NamedBinary) stack.find("a")).getText());
    assertNull(stack.find("b"));
    assertNull(stack.find(null));
  }

  @Test
  void valueRowTellsWhichColumnsHoldValues() throws Exception {
    ColumnInfo id = new ColumnInfo("Id", "Id");
    id.setValue("80000001-1234");
    ColumnInfo name = new ColumnInfo("Name", "Name");
    name.setValue("");
    ValueRow row = new ValueRow(new ColumnInfo[] { id, name });
    assertTrue(row.hasValueAt(0));
    assertFalse(row.hasValueAt(1));
    assertTrue(row.hasValue("id"));
    assertFalse(row.hasValue("NAME"));
  }

  @Test
  void connectionSettingsNameTheEditionGivenOrInAConnectionString() {
    ConnectionSettings settings = new ConnectionSettings();
    assertNull(settings.getEdition());
    settings.setConnectionString("JDBC Provider");
    assertEquals("JDBC Provider", settings.getEdition());
    // quoted values may hold semicolons; a doubled quote stands for itself
    settings.setConnectionString("User=admin; Edition='JDBC; Provider''s'; Other=x");
    assertEquals("JDBC; Provider's", settings.getEdition());
    settings.setConnectionString("User=admin;Other=\"Edition=no\"");
    assertNull(settings.getEdition());
  }

  @Test
  void optionBagKeepsTheFirstValueAndGivesTheRulesSetToTrue() {
    PropertyBag2 bag = new PropertyBag2();
    bag.put(NormalizationRule.FixUniqueAlias, true).put(NormalizationRule.NestedJoin, false);
    bag.put(NormalizationRule.NestedJoin, true); // a key already set keeps its value
    assertTrue(bag.getBoolean(NormalizationRule.FixUniqueAlias));
    assertFalse(bag.getBoolean(NormalizationRule.NestedJoin, true));
    assertEquals("fallback", bag.getString(NormalizationRule.Criteria, "fallback"));
    NormalizationOptions options = bag.createOptions();
    assertTrue(options.hasFixUniqueAlias());
    assertFalse(options.hasNestedJoin());
    assertTrue(options.contains(NormalizationRule.FixUniqueAlias));
    NormalizationOptions parsed = NormalizationOptions.parse(new String[] { "implicitcommajoin", " RightJoin " });
    assertTrue(parsed.hasImplicitCommaJoin() && parsed.hasRightJoin());
    assertFalse(parsed.hasImplicitNaturalJoin());
  }
}
