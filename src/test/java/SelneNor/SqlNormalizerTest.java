package SelneNor;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The query normalizer: statements rewritten by the rules a provider names. */
class SqlNormalizerTest {

  static String normalize(String rule, String sql) throws Exception {
    ResultSink3 statement = Query.parse(sql).getStatement();
    return String.valueOf(QueryNormalizer.normalizeStrict(NormalizationOptions.parse(new String[] { rule }), statement));
  }

  @Test
  void criteriaJoinsAndQueryTablesAreRewritten() throws Exception {
    // NOT moves into the comparison; a constant condition goes
    assertEquals("SELECT Name FROM Customers WHERE Balance <= 10",
        normalize("CriteriaWithNot", "SELECT Name FROM Customers WHERE NOT (Balance > 10)"));
    assertEquals("SELECT Name FROM Customers WHERE Name = 'x'",
        normalize("MinimizeCriteria", "SELECT Name FROM Customers WHERE 1 = 1 AND Name = 'x'"));
    // a false condition AND anything stays false: the statement keeps a condition
    assertNotEquals("SELECT Name FROM Customers",
        normalize("MinimizeCriteria", "SELECT Name FROM Customers WHERE 1 = 0 AND Name = 'x'"));
    // a list of tables becomes an inner join on the join condition of the WHERE clause
    assertEquals("SELECT c.Name, i.Id FROM Customers AS c INNER JOIN Invoices AS i ON c.Name = i.Customer WHERE i.Amount > 5",
        normalize("ImplicitInnerJoin", "SELECT c.Name, i.Id FROM Customers c, Invoices i WHERE c.Name = i.Customer AND i.Amount > 5"));
    // a query in FROM is merged into the statement, its condition with the statement's
    assertEquals("SELECT Name FROM Customers AS q WHERE q.Balance < 100 AND q.Balance > 1",
        normalize("TableExprWithQuery", "SELECT q.Name FROM (SELECT Name, Balance FROM Customers WHERE Balance > 1) q WHERE q.Balance < 100"));
    // a query table joined after a plain table: the main table and the joins before it stay
    assertEquals("SELECT c.Name FROM Customers AS c INNER JOIN Invoices AS i ON c.Name = i.Customer INNER JOIN Items AS t ON t.Name = i.Item",
        normalize("TableExprWithQuery", "SELECT c.Name FROM Customers c INNER JOIN Invoices i ON c.Name = i.Customer INNER JOIN (SELECT Name FROM Items) t ON t.Name = i.Item"));
    // A RIGHT JOIN B is B LEFT JOIN A
    assertTrue(normalize("RightJoin", "SELECT c.Name FROM Customers c RIGHT JOIN Invoices i ON c.Name = i.Customer")
        .startsWith("SELECT c.Name FROM Invoices AS i LEFT OUTER JOIN"));
  }
}
