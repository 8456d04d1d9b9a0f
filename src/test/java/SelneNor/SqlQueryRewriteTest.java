package SelneNor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Hashtable;
import org.junit.jupiter.api.Test;

/** SQL query checking, rewriting and push-down conditions: validator, rewriters, SqlCondition. */
class SqlQueryRewriteTest {

  private static SelectStatement select(String sql) throws Exception {
    return (SelectStatement) Query.parse(sql).getStatement();
  }

  @Test
  void validatorAcceptsKnownTableQualifiersAndRejectsUnknownOnes() throws Exception {
    // a qualifier may name a table by alias or by name, in the select list, the ON and the WHERE condition
    select("SELECT c.Name, Invoices.Amount FROM Customers c JOIN Invoices ON c.Id = Invoices.CustomerId WHERE c.Balance > 0")
        .accept(new SqlQueryValidator());
    // one table: a qualifier is not checked
    select("SELECT x.Name FROM Customers").accept(new SqlQueryValidator());
    QbException3 e = assertThrows(QbException3.class, () ->
        select("SELECT c.Name FROM Customers c JOIN Invoices i ON c.Id = i.CustomerId WHERE x.Amount > 0").accept(new SqlQueryValidator()));
    assertTrue(e.getMessage().contains("No table found with the alias 'x'"), e.getMessage());
  }

  @Test
  void queryRewriterQualifiesTablesAndColumnsAndDropsConvert() throws Exception {
    Query query = Query.parse("SELECT c.Name, Balance FROM Customers c WHERE CONVERT(VARCHAR, c.Id) = '7' ORDER BY c.Name");
    new QueryRewriter("QuickBooks").rewriteQuery(query);
    SelectStatement rewritten = (SelectStatement) query.getStatement();

    TableReference from = rewritten.getTables().get(0);
    assertEquals("QuickBooks", from.getSchemaName());
    assertEquals("Customers", from.getTableName());
    assertEquals("c", from.getAliasName());
    // a qualified column takes the schema; an unqualified one stays as it was
    ColumnAlias name = rewritten.getColumns().get(0);
    assertEquals("QuickBooks", name.getTable().getSchemaName());
    assertNull(rewritten.getColumns().get(1).getTable());
    // CONVERT(type, value) is read as its value
    BaseTask where = (BaseTask) rewritten.getWhere();
    assertTrue(where.getLeft() instanceof ColumnRef);
    assertEquals("Id", ((ColumnRef) where.getLeft()).getName());
    assertEquals(CompareOperator.EQUAL, where.getOperator());
    assertEquals("QuickBooks", ((ColumnRef) rewritten.getOrderBy().get(0).getExpression()).getTable().getSchemaName());
  }

  @Test
  void criteriaFilterDropsConditionsOnColumnsWithoutCriteriaValues() throws Exception {
    ColumnInfo name = new ColumnInfo("Name", "Name");
    name.setValue("Acme");
    ColumnInfo balance = new ColumnInfo("Balance", "Balance");
    Hashtable<String, ColumnInfoList> criteria = new Hashtable<String, ColumnInfoList>();
    criteria.put("Customers", new ColumnInfoList(new ColumnInfo[] { name, balance }));

    Query query = Query.parse("SELECT Name FROM Customers WHERE Name = 'Acme' AND Balance > 10 AND (Name = 'x' OR Balance < 3)");
    new CriteriaFilter(criteria, new TableReference("Customers"), true).rewriteQuery(query);
    // Balance has no value: its comparisons go, and an AND / OR keeps its other side
    assertEquals("Name = 'Acme' AND Name = 'x'", String.valueOf(query.getStatement().getWhere()));

    // without excludeEmpty nothing is dropped
    Query kept = Query.parse("SELECT Name FROM Customers WHERE Balance > 10");
    new CriteriaFilter(criteria, new TableReference("Customers"), false).rewriteQuery(kept);
    assertEquals("Balance > 10", String.valueOf(kept.getStatement().getWhere()));
  }

  @Test
  void sqlConditionsCombineAndNegateInThreeValuedLogic() {
    SqlCondition a = new SqlCondition("[A] = 1");
    SqlCondition b = new SqlCondition("[B] > 2");
    assertEquals("([A] = 1 AND [B] > 2)", a.combine(b, ConditionOperator.And).getText());
    assertEquals("([A] = 1 OR [B] > 2)", a.combine(b, ConditionOperator.Or).getText());
    // TRUE and FALSE decide or drop out
    assertSame(b, SqlCondition.TRUE.combine(b, ConditionOperator.And));
    assertSame(SqlCondition.FALSE, a.combine(SqlCondition.FALSE, ConditionOperator.And));
    assertSame(a, a.combine(SqlCondition.FALSE, ConditionOperator.Or));
    assertSame(SqlCondition.TRUE, SqlCondition.TRUE.combine(b, ConditionOperator.Or));
    // a condition that cannot be written makes the whole one unknown
    assertNull(a.combine(SqlCondition.UNKNOWN, ConditionOperator.And).getText());
    assertEquals("NOT ([A] = 1)", a.negate().getText());
    assertEquals(SqlCondition.FALSE, SqlCondition.TRUE.negate());
  }
}
