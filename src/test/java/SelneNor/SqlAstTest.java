package SelneNor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The SQL statement nodes: read from text by their own parsers, written back, copied, evaluated. */
public class SqlAstTest {

    private static UpdateStatement update(String sql) throws Exception {
        return new UpdateStatement(new ForeignKeyString(sql), null);
    }

    private static DeleteStatement delete(String sql) throws Exception {
        return new DeleteStatement(new ForeignKeyString(sql), null);
    }

    private static SqlValue whereValue(String condition) throws Exception {
        return delete("DELETE FROM T WHERE " + condition).getWhere().createContext();
    }

    @Test
    void updateReadsAndPrintsBack() throws Exception {
        UpdateStatement update = update("update [Sales].Customers set Name = 'O''Brien', [Credit Limit] = Balance * (2 + 1) - 1 "
                + "where Id = @id and (Active = true or Notes is null) -- trailing comment");
        assertEquals("Customers", update.getTableName());
        assertEquals("Sales", update.getTable().getSchemaName());
        assertEquals(2, update.getColumns().size());
        assertEquals("Credit Limit", update.getColumns().get(1).getName());

        String printed = "UPDATE Sales.Customers SET Name = 'O''Brien', [Credit Limit] = Balance * (2 + 1) - 1 "
                + "WHERE Id = @id AND (Active = TRUE OR Notes IS NULL)";
        assertEquals(printed, update.toString());
        assertEquals(printed, update(printed).toString());

        LogicalExpression2 where = (LogicalExpression2) update.getWhere();
        assertEquals(ConditionOperator.And, where.getOperator());
        assertTrue(ForeignKeyParser.isParameter(((BaseTask) where.getLeft()).getRight()));

        UpdateStatement copy = (UpdateStatement) update.clone();
        assertEquals(printed, copy.toString());
        assertNotSame(update.getWhere(), copy.getWhere());

        // UPDATE ... (columns) = SELECT checks the column counts
        assertEquals("UPDATE T (A, B) = SELECT X, Y FROM S WHERE Z > 1", update("UPDATE T (A, B) = SELECT X, Y FROM S WHERE Z > 1").toString());
        assertThrows(Exception.class, () -> update("UPDATE T (A, B) = SELECT X FROM S"));
        assertThrows(QbException3.class, () -> update("UPDATE T SET A = "));
        assertThrows(QbException3.class, () -> update("UPDATE T SET A = 'open"));
        assertThrows(QbException3.class, () -> update("UPDATE T SET A = 1 B"));
    }

    @Test
    void deleteConditionsReadPrintAndEvaluate() throws Exception {
        DeleteStatement delete = delete("DELETE FROM Invoices WHERE NOT (Total BETWEEN 10 AND 20) OR Ref IN ('A', 'B') OR Memo NOT LIKE 'x%';");
        String printed = "DELETE FROM Invoices WHERE NOT (Total >= 10 AND Total <= 20) OR Ref = 'A' OR Ref = 'B' OR NOT (Memo LIKE 'x%')";
        assertEquals(printed, delete.toString());
        assertEquals(printed, delete(printed).toString());
        assertEquals("DELETE FROM T WHERE EXISTS (SELECT COUNT(*) AS N FROM T WHERE A = 1)",
                delete("DELETE FROM T WHERE EXISTS (SELECT COUNT(*) N FROM T WHERE A = 1)").toString());
        assertThrows(QbException3.class, () -> delete("DELETE Invoices"));

        assertTrue(whereValue("'abcd' LIKE 'A_c%' AND 3 * 4 > 11.5 AND 'b' >= 'A'").asBoolean(false));
        assertFalse(whereValue("'abcd' LIKE 'b%' OR 10 / 4 <> 2.5").asBoolean(true));
        assertTrue(whereValue("NOT (2 < 1)").asBoolean(false));
        assertTrue(whereValue("NULL IS NULL AND 1 IS NOT NULL").asBoolean(false));
        assertTrue(whereValue("NULL = 1 OR 1 = 1").asBoolean(false));
        assertEquals(ValueType.NULL, whereValue("NULL = 1 AND 1 = 1").getValueType());
        assertEquals(ValueType.NULL, whereValue("NOT (NULL = 1)").getValueType());
    }

    @Test
    void otherStatementsTokensAndNames() throws Exception {
        ForeignKeyString create = new ForeignKeyString("CREATE TABLE IF NOT EXISTS [My Table]");
        CreateTableStatement table = new CreateTableStatement(create, null);
        assertTrue(table.isIfNotExists());
        assertEquals("My Table", table.getTableName());
        assertEquals("CREATE TABLE IF NOT EXISTS [My Table]", table.toString());
        assertThrows(QbException3.class, () -> new CreateTableStatement(new ForeignKeyString("CREATE TABLE"), null));

        new CommitTransaction(new ForeignKeyString("commit"), null);
        QbException3 e = assertThrows(QbException3.class, () -> new CommitTransaction(new ForeignKeyString("COMMIT WORK"), null));
        assertTrue(e.getMessage().contains("[WORK]"), e.getMessage());

        ForeignKeyString tokens = new ForeignKeyString("select [a]]b], 'x', 1.5e3, @p, NULL, true /* c */ ?");
        assertTrue(tokens.nextToken().isKeyword("SELECT"));
        Token quoted = tokens.nextToken();
        assertEquals("a]b", quoted.text);
        assertFalse(quoted.isKeyword("a]b"));
        tokens.nextToken();
        assertEquals(TokenType.Text, tokens.nextToken().type);
        tokens.nextToken();
        assertEquals("1.5e3", tokens.nextToken().text);
        tokens.nextToken();
        assertTrue(tokens.nextToken().isParameter());
        tokens.nextToken();
        assertNull(tokens.nextToken().getValue());
        tokens.nextToken();
        assertEquals(Boolean.TRUE, tokens.nextToken().getValue());
        assertTrue(tokens.nextToken().isParameter());
        assertTrue(tokens.nextToken().isEmpty());

        TableReference name = QualifiedNameUtils.parseName("cat.[dbo].Items");
        assertTrue(QualifiedNameUtils.matches(name, "CAT", "DBO", "items"));
        assertEquals(3, QualifiedNameUtils.toParts(name).length);
        assertEquals("[cat].[dbo].[Items]", name.buildQualifiedName('[', ']'));
        assertEquals(1, QualifiedNameUtils.toParts(QualifiedNameUtils.parseName("Items")).length);
        assertThrows(QbException3.class, () -> QualifiedNameUtils.parseName("a.b.c.d"));
    }

    @Test
    void insertStatementsThroughQueryParse() throws Exception {
        Query insert = Query.parse("INSERT INTO Customers (Name, Balance) VALUES ('Acme', 10.5 * 2), (@name, NULL)");
        assertEquals(StatementType.INSERT, insert.getOperation());
        InsertQuery statement = insert.getInsertStatement();
        assertEquals("Customers", statement.getTableName());
        assertEquals("Balance", statement.getColumns().get(1).getName());
        assertEquals("21", statement.getColumns().get(1).evaluate().asString(null));
        assertEquals("INSERT INTO Customers (Name, Balance) VALUES ('Acme', 10.5 * 2), (@name, NULL)", statement.toString());
        assertEquals(statement.toString(), Query.parse(statement.toString()).getInsertStatement().toString());

        Query upsert = Query.parse("UPSERT INTO Vendors (Id) SELECT Id FROM Items WHERE Type = 'x'");
        assertEquals(StatementType.UPSERT, upsert.getOperation());
        assertEquals("UPSERT INTO Vendors (Id) SELECT Id FROM Items WHERE Type = 'x'", upsert.getStatement().toString());

        assertThrows(QbException3.class, () -> Query.parse("INSERT INTO Customers (Name, Balance) VALUES ('Acme')"));
        assertThrows(QbException3.class, () -> Query.parse("INSERT INTO Customers VALUES ('Acme')"));
        assertThrows(QbException3.class, () -> Query.parse("MERGE Customers"));
        assertTrue(Query.parse("SELECT 1").isReadOnly());
        assertFalse(Query.parse("delete from T").isReadOnly());
    }
}
