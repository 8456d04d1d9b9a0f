package SelneNor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.CallableStatement;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cdata.jdbc.quickbooks.QuickBooksConnection;
import standin.QuickBooksStandIn;

/**
 * Changes through the driver against the QuickBooks stand-in: INSERT, UPDATE, DELETE and
 * GETDELETED through the table scripts (through the generic operations where an entity has none),
 * generated keys, line items with their parent, Readonly, stored procedures with parameters, and
 * the connection test when the connection opens.
 */
class JdbcWriteTest {

    private static QuickBooksConnection connect(QuickBooksStandIn qb, String props) throws SQLException {
        return (QuickBooksConnection) DriverManager.getConnection("jdbc:quickbooks:URL=" + qb.getUrl() + ";User=u;" + props);
    }

    private static List<String> rows(ResultSet rs) throws SQLException {
        List<String> rows = new ArrayList<String>();
        int n = rs.getMetaData().getColumnCount();
        while (rs.next()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 1; i <= n; i++)
                sb.append(i > 1 ? "|" : "").append(rs.getString(i));
            rows.add(sb.toString());
        }
        return rows;
    }

    private static String one(Statement st, String sql) throws SQLException {
        List<String> r = rows(st.executeQuery(sql));
        assertEquals(1, r.size(), r.toString());
        return r.get(0);
    }

    @Test
    void insertUpdateDeleteAndGetDeleted() throws Exception {
        QuickBooksStandIn qb = new QuickBooksStandIn(0, "u", "p");
        try {
            QuickBooksConnection connection = connect(qb, "Password=p;ConnectOnOpen=false");
            Statement st = connection.createClassFactory().createStatement(connection);

            assertEquals(1, st.executeUpdate("INSERT INTO Customers (Name, Phone) VALUES ('Abc Corp', '555-1234')"));
            assertEquals(1, st.executeUpdate("INSERT INTO Customers (Name) VALUES ('Zed Ltd')"));
            String id = one(st, "SELECT ID FROM Customers WHERE Name = 'Abc Corp'");
            // a job (sub-customer) shows only with IncludeJobs
            st.executeUpdate("INSERT INTO Customers (Name, ParentId) VALUES ('Job 1', '" + id + "')");
            assertEquals("[Abc Corp|555-1234, Zed Ltd|]", rows(st.executeQuery("SELECT Name, Phone FROM Customers")).toString());
            assertEquals(3, rows(st.executeQuery("SELECT Name FROM Customers WHERE IncludeJobs = 'TRUE'")).size());

            assertEquals(1, st.executeUpdate("UPDATE Customers SET Phone = '555-0000' WHERE ID = '" + id + "'"));
            assertEquals("555-0000", one(st, "SELECT Phone FROM Customers WHERE Name = 'Abc Corp'"));

            String zed = one(st, "SELECT ID FROM Customers WHERE Name = 'Zed Ltd'");
            assertEquals(1, st.executeUpdate("DELETE FROM Customers WHERE ID = '" + zed + "'"));
            assertEquals("[Abc Corp]", rows(st.executeQuery("SELECT Name FROM Customers")).toString());
            assertTrue(rows(st.executeQuery("GETDELETED FROM Customers")).get(0).contains(zed));
            assertThrows(SQLException.class, () -> st.executeUpdate("DELETE FROM Customers WHERE ID = '" + zed + "'"));

            // an invoice made by its first line; a line added to it, changed and deleted by the line's id
            st.executeUpdate("INSERT INTO InvoiceLineItems (CustomerName, ItemName, ItemQuantity) VALUES ('Abc Corp', 'Widget', 2)");
            String invoice = one(st, "SELECT ID FROM Invoices");
            st.executeUpdate("INSERT INTO InvoiceLineItems (InvoiceId, ItemName, ItemQuantity) VALUES ('" + invoice + "', 'Gadget', 3)");
            assertEquals("[Widget|2.0, Gadget|3.0]", rows(st.executeQuery("SELECT ItemName, ItemQuantity FROM InvoiceLineItems WHERE InvoiceId = '" + invoice + "'")).toString());
            String line = one(st, "SELECT ID FROM InvoiceLineItems WHERE ItemName = 'Gadget'");
            assertTrue(line.startsWith(invoice + "|"), line);
            assertEquals(1, st.executeUpdate("UPDATE InvoiceLineItems SET ItemQuantity = 5 WHERE ID = '" + line + "'"));
            st.executeUpdate("UPDATE Invoices SET Memo = 'rush' WHERE ID = '" + invoice + "'");
            assertEquals("rush", one(st, "SELECT Memo FROM Invoices WHERE ID = '" + invoice + "'"));
            assertEquals("[Widget|2.0, Gadget|5.0]", rows(st.executeQuery("SELECT ItemName, ItemQuantity FROM InvoiceLineItems")).toString());
            st.executeUpdate("DELETE FROM InvoiceLineItems WHERE ID = '" + line + "'");
            assertEquals("[Widget]", rows(st.executeQuery("SELECT ItemName FROM InvoiceLineItems")).toString());
            st.executeUpdate("DELETE FROM Invoices WHERE ID = '" + invoice + "'");
            assertTrue(rows(st.executeQuery("GETDELETED FROM Invoices")).get(0).contains(invoice));

            QuickBooksConnection readonly = connect(qb, "Password=p;ConnectOnOpen=false;Readonly=true");
            Statement ro = readonly.createClassFactory().createStatement(readonly);
            SQLException refused = assertThrows(SQLException.class, () -> ro.executeUpdate("INSERT INTO Customers (Name) VALUES ('Nope')"));
            assertTrue(refused.getMessage().contains("read-only"), refused.getMessage());
            assertEquals(1, rows(ro.executeQuery("SELECT Name FROM Customers")).size());
        } finally {
            qb.stop();
        }
    }

    @Test
    void nonKeyWhereUpsertLinesAndLike() throws Exception {
        QuickBooksStandIn qb = new QuickBooksStandIn(0, "u", "p");
        try {
            QuickBooksConnection connection = connect(qb, "Password=p;ConnectOnOpen=false");
            Statement st = connection.createClassFactory().createStatement(connection);
            st.executeUpdate("INSERT INTO Customers (Name, Phone) VALUES ('Abc Corp', '1')");
            st.executeUpdate("INSERT INTO Customers (Name) VALUES ('Zed Ltd')");
            st.executeUpdate("INSERT INTO Customers (Name) VALUES ('Zoo Inc')");

            // LIKE 'A%' starts with, '%Ltd' ends with
            assertEquals("[Abc Corp]", rows(st.executeQuery("SELECT Name FROM Customers WHERE Name LIKE 'A%'")).toString());
            assertEquals("[Zed Ltd]", rows(st.executeQuery("SELECT Name FROM Customers WHERE Name LIKE '%Ltd'")).toString());

            // a WHERE without the key: the keys of the rows it selects first, then each row by its key
            assertEquals(1, st.executeUpdate("UPDATE Customers SET Phone = '2' WHERE Name = 'Zed Ltd'"));
            // as a JDBC client loops over the results: none more, and the update count is then -1
            assertTrue(!st.getMoreResults());
            assertEquals(-1, st.getUpdateCount());
            PreparedStatement ps = connection.createClassFactory().createPreparedStatement("UPDATE Customers SET Phone = ? WHERE Phone = ?", connection);
            ps.setString(1, "3");
            ps.setString(2, "2");
            assertEquals(1, ps.executeUpdate());
            assertEquals(2, st.executeUpdate("DELETE FROM Customers WHERE Name LIKE 'Z%'"));
            assertEquals(0, st.executeUpdate("DELETE FROM Customers WHERE Phone = 'none'"));
            assertEquals("[Abc Corp|1]", rows(st.executeQuery("SELECT Name, Phone FROM Customers")).toString());

            // UPSERT with the key of a row updates it, without adds a row
            String id = one(st, "SELECT ID FROM Customers");
            assertEquals(1, st.executeUpdate("UPSERT INTO Customers (ID, Phone) VALUES ('" + id + "', '9')"));
            st.executeUpdate("UPSERT INTO Customers (Name, Phone) VALUES ('New Co', '5')");
            assertEquals("[Abc Corp|9, New Co|5]", rows(st.executeQuery("SELECT Name, Phone FROM Customers")).toString());

            // a line of a sales order changed, by its id and by a WHERE on another column: the other lines stay
            st.executeUpdate("INSERT INTO SalesOrderLineItems (CustomerName, ItemName, ItemQuantity) VALUES ('Abc Corp', 'Widget', 2)");
            String order = one(st, "SELECT ID FROM SalesOrders");
            st.executeUpdate("INSERT INTO SalesOrderLineItems (SalesOrderId, ItemName, ItemQuantity) VALUES ('" + order + "', 'Gadget', 3)");
            String line = one(st, "SELECT ID FROM SalesOrderLineItems WHERE ItemName = 'Gadget'");
            st.executeUpdate("UPDATE SalesOrderLineItems SET ItemQuantity = 7 WHERE ID = '" + line + "'");
            assertEquals(1, st.executeUpdate("UPDATE SalesOrderLineItems SET ItemQuantity = 4 WHERE ItemName = 'Widget'"));
            st.executeUpdate("UPDATE SalesOrders SET Memo = 'rush' WHERE ID = '" + order + "'");
            assertEquals("[Widget|4.0, Gadget|7.0]", rows(st.executeQuery("SELECT ItemName, ItemQuantity FROM SalesOrderLineItems")).toString());
        } finally {
            qb.stop();
        }
    }

    @Test
    void tablesWithoutAnOperationOfTheirOwnChangeThroughTheGenericOnes() throws Exception {
        QuickBooksStandIn qb = new QuickBooksStandIn(0, "u", "p");
        try {
            QuickBooksConnection connection = connect(qb, "Password=p;ConnectOnOpen=false");
            Statement st = connection.createClassFactory().createStatement(connection);
            // the generated key is the id of the row just inserted; a SELECT without FROM gives its values
            st.executeUpdate("INSERT INTO Vendors (Name) VALUES ('Acme')", Statement.RETURN_GENERATED_KEYS);
            String vendor = one(st, "SELECT ID FROM Vendors");
            assertEquals("[" + vendor + "]", rows(st.getGeneratedKeys()).toString());
            assertEquals("4", one(st, "SELECT SQRT(16)"));

            // a list object and a transaction changed and deleted by qbUpdate and qbDelete
            assertEquals(1, st.executeUpdate("UPDATE Vendors SET Phone = '333' WHERE ID = '" + vendor + "'"));
            assertEquals("Acme|333", one(st, "SELECT Name, Phone FROM Vendors"));
            assertEquals(1, st.executeUpdate("UPSERT INTO Vendors (ID, Phone) VALUES ('" + vendor + "', '444')"));
            assertEquals("Acme|444", one(st, "SELECT Name, Phone FROM Vendors"));
            assertEquals(1, st.executeUpdate("DELETE FROM Vendors WHERE ID = '" + vendor + "'"));
            assertEquals(0, rows(st.executeQuery("SELECT ID FROM Vendors")).size());
            st.executeUpdate("INSERT INTO Accounts (Name, AccountType) VALUES ('Bank', 'Bank')");
            // a column named otherwise in QBXML (Description: Desc), rows chosen by a LIKE of only '%'
            assertEquals(1, st.executeUpdate("UPDATE Accounts SET Description = 'Main' WHERE Name LIKE '%'"));
            assertEquals("Main", one(st, "SELECT Description FROM Accounts"));
            st.executeUpdate("INSERT INTO JournalEntryLines (LineType, LineAccount, LineAmount) VALUES ('Debit', 'Bank', 10)");
            String entry = one(st, "SELECT ID FROM JournalEntries");
            assertEquals(1, st.executeUpdate("DELETE FROM JournalEntries WHERE ID = '" + entry + "'"));
            assertEquals(0, rows(st.executeQuery("SELECT ID FROM JournalEntries")).size());
        } finally {
            qb.stop();
        }
    }

    @Test
    void getDeletedOfItemsAsksForEachItemType() throws Exception {
        QuickBooksStandIn qb = new QuickBooksStandIn(0, "u", "p");
        try {
            QuickBooksConnection connection = connect(qb, "Password=p;ConnectOnOpen=false");
            Statement st = connection.createClassFactory().createStatement(connection);
            st.executeUpdate("INSERT INTO Items (Name, Type) VALUES ('Widget', 'service')");
            st.executeUpdate("INSERT INTO Items (Name, Type) VALUES ('Gadget', 'noninventory')");
            st.executeUpdate("INSERT INTO Items (Name, Type) VALUES ('Keep', 'service')");
            List<String> ids = rows(st.executeQuery("SELECT ID FROM Items WHERE Name <> 'Keep'"));
            for (String id : ids)
                st.executeUpdate("DELETE FROM Items WHERE ID = '" + id + "'");
            List<String> deleted = new ArrayList<String>();
            for (String row : rows(st.executeQuery("GETDELETED FROM Items")))
                deleted.add(row.substring(0, row.indexOf('|')));
            assertEquals(ids, deleted);
        } finally {
            qb.stop();
        }
    }

    @Test
    void storedProceduresTakeTheirParameters(@TempDir Path location) throws Exception {
        QuickBooksStandIn qb = new QuickBooksStandIn(0, "u", "p");
        try {
            QuickBooksConnection connection = connect(qb, "Password=p;ConnectOnOpen=false;Location=" + location);
            Statement st = connection.createClassFactory().createStatement(connection);
            st.executeUpdate("INSERT INTO Customers (Name) VALUES ('From')");
            st.executeUpdate("INSERT INTO Customers (Name) VALUES ('To')");

            assertEquals("True|null", one(st, "EXEC ListMerge @Type = 'Customer', @MergeFromName = 'From', @MergeToName = 'To'"));
            assertEquals("[To]", rows(st.executeQuery("SELECT Name FROM Customers")).toString());

            String made = one(st, "EXEC CreateReportSchema @ReportName = 'Ledger', @ReportType = 'GENERALLEDGER'");
            assertTrue(made.startsWith("success|"), made);
            String schema = new String(Files.readAllBytes(location.resolve("Ledger.rsd")), StandardCharsets.UTF_8);
            assertTrue(schema.contains("<attr name=\"Amount\"") && schema.contains("value=\"qbReportGeneralDetail\""), schema);

            CallableStatement call = connection.createClassFactory().createCallableStatement("{call CreateReportSchema(?, ?, ?)}", connection);
            call.setString(1, "Ledger2");
            call.setString(2, "By the call");
            call.setString(3, "GENERALLEDGER");
            assertTrue(call.execute());
            assertTrue(new File(location.toFile(), "Ledger2.rsd").exists());

            assertEquals("0", one(st, "EXEC TestConnection"));
        } finally {
            qb.stop();
        }
    }

    @Test
    void purchaseOrderAndSalesReceiptLinesReadBackAndChange() throws Exception {
        QuickBooksStandIn qb = new QuickBooksStandIn(0, "u", "p");
        try {
            QuickBooksConnection connection = connect(qb, "Password=p;ConnectOnOpen=false");
            Statement st = connection.createClassFactory().createStatement(connection);
            st.executeUpdate("INSERT INTO Vendors (Name) VALUES ('Acme')");
            st.executeUpdate("INSERT INTO Customers (Name) VALUES ('Abc')");
            st.executeUpdate("INSERT INTO PurchaseOrderLineItems (VendorName, ItemName, ItemQuantity, ItemRate) VALUES ('Acme', 'Widget', 2, 3.5)");
            assertEquals("Acme|Widget|2.0|3.5|NotSet", one(st, "SELECT VendorName, ItemName, ItemQuantity, ItemRate, ItemManuallyClosed FROM PurchaseOrderLineItems"));
            // a purchase order is read whole before its modification
            String line = one(st, "SELECT ID FROM PurchaseOrderLineItems"), order = line.substring(0, line.indexOf('|'));
            st.executeUpdate("UPDATE PurchaseOrders SET Memo = 'rush' WHERE ID = '" + order + "'");
            st.executeUpdate("UPDATE PurchaseOrderLineItems SET ItemQuantity = 5 WHERE ID = '" + line + "'");
            assertEquals("rush|5.0", one(st, "SELECT Memo, ItemQuantity FROM PurchaseOrderLineItems"));
            st.executeUpdate("INSERT INTO SalesReceiptLineItems (CustomerName, ItemName, ItemQuantity) VALUES ('Abc', 'Gadget', 4)");
            assertEquals("Abc|Gadget|4.0", one(st, "SELECT CustomerName, ItemName, ItemQuantity FROM SalesReceiptLineItems"));
        } finally {
            qb.stop();
        }
    }

    @Test
    void transactionsOfTheOtherKindsAddedAndChangedThroughTheirTables() throws Exception {
        QuickBooksStandIn qb = new QuickBooksStandIn(0, "u", "p");
        try {
            QuickBooksConnection connection = connect(qb, "Password=p;ConnectOnOpen=false");
            Statement st = connection.createClassFactory().createStatement(connection);
            st.executeUpdate("INSERT INTO Vendors (Name) VALUES ('Acme')");
            st.executeUpdate("INSERT INTO Customers (Name) VALUES ('Abc')");
            st.executeUpdate("INSERT INTO Accounts (Name, AccountType) VALUES ('Bank', 'Bank')");
            st.executeUpdate("INSERT INTO Accounts (Name, AccountType) VALUES ('Card', 'CreditCard')");
            st.executeUpdate("INSERT INTO Items (Name, Type, Price) VALUES ('Widget', 'service', 12.5)");
            assertEquals("Widget|Service|12.5", one(st, "SELECT Name, Type, Price FROM Items WHERE Name = 'Widget'"));
            st.executeUpdate("INSERT INTO Employees (FirstName, LastName) VALUES ('Ann', 'Lee')");
            assertEquals("Ann|Lee", one(st, "SELECT FirstName, LastName FROM Employees"));
            st.executeUpdate("INSERT INTO ItemReceiptLineItems (VendorName, Date, ItemName, ItemQuantity) VALUES ('Acme', '2026-01-02', 'Widget', 2)");
            assertEquals("Acme|Widget|2.0", one(st, "SELECT VendorName, ItemName, ItemQuantity FROM ItemReceiptLineItems"));

            // a line added to a deposit keeps the others; a line changed by its ID
            st.executeUpdate("INSERT INTO DepositLineItems (DepositToAccount, Date, ItemAccount, ItemAmount, ItemMemo) VALUES ('Bank', '2026-01-04', 'Bank', 12.5, 'first')");
            String deposit = one(st, "SELECT DepositId FROM DepositLineItems");
            st.executeUpdate("INSERT INTO DepositLineItems (DepositId, ItemAccount, ItemAmount, ItemMemo) VALUES ('" + deposit + "', 'Bank', 7.5, 'second')");
            String line = rows(st.executeQuery("SELECT ID FROM DepositLineItems WHERE ItemMemo = 'first'")).get(0);
            assertEquals(1, st.executeUpdate("UPDATE DepositLineItems SET ItemMemo = 'changed' WHERE ID = '" + line + "'"));
            assertEquals("[changed|12.5, second|7.5]", rows(st.executeQuery("SELECT ItemMemo, ItemAmount FROM DepositLineItems")).toString());
            // one request deletes a line and changes a later one
            st.executeUpdate("INSERT INTO DepositLineItems (DepositId, ItemAccount, ItemAmount, ItemMemo) VALUES ('" + deposit + "', 'Bank', 2.5, 'third')");
            List<String> lines = rows(st.executeQuery("SELECT ID FROM DepositLineItems"));
            QbSalesTest.run(new DepositUpdate(), "conn", "URL=&quot;" + qb.getUrl() + "&quot; User=&quot;u&quot; Password=&quot;p&quot;", "qbxmlversion", "13.0", "id", deposit, "item_behavior#", "DELETE", "itemlineid#", lines.get(0).substring(deposit.length() + 1),
                "item_behavior#", "UPDATE", "itemlineid#", lines.get(2).substring(deposit.length() + 1), "itemmemo#2", "last");
            assertEquals("[second|7.5, last|2.5]", rows(st.executeQuery("SELECT ItemMemo, ItemAmount FROM DepositLineItems")).toString());

            // estimates, credit memos, journal entries, credit card charges and credits are modified after they are added
            st.executeUpdate("INSERT INTO EstimateLineItems (CustomerName, ItemName, ItemQuantity) VALUES ('Abc', 'Widget', 2)");
            st.executeUpdate("UPDATE Estimates SET Memo = 'm2' WHERE ID = '" + one(st, "SELECT ID FROM Estimates") + "'");
            assertEquals("m2|Widget", one(st, "SELECT Memo, ItemName FROM EstimateLineItems"));
            st.executeUpdate("INSERT INTO CreditMemoLineItems (CustomerName, ItemName, ItemQuantity) VALUES ('Abc', 'Widget', 2)");
            st.executeUpdate("UPDATE CreditMemos SET Memo = 'm2', ReferenceNumber = 'R2' WHERE ID = '" + one(st, "SELECT ID FROM CreditMemos") + "'");
            assertEquals(1, st.executeUpdate("UPDATE CreditMemoLineItems SET ItemQuantity = 5 WHERE ID = '" + one(st, "SELECT ID FROM CreditMemoLineItems") + "'"));
            assertEquals("m2|R2|5.0", one(st, "SELECT Memo, ReferenceNumber, ItemQuantity FROM CreditMemoLineItems"));
            st.executeUpdate("INSERT INTO JournalEntryLines (LineType, LineAccount, LineAmount) VALUES ('Debit', 'Bank', 10)");
            assertEquals(1, st.executeUpdate("UPDATE JournalEntryLines SET LineAmount = 12 WHERE ID = '" + one(st, "SELECT ID FROM JournalEntryLines") + "'"));
            assertEquals("Debit|12.0", one(st, "SELECT LineType, LineAmount FROM JournalEntryLines"));
            for (String kind : new String[] { "CreditCardCharge", "CreditCardCredit" }) {
                st.executeUpdate("INSERT INTO " + kind + "LineItems (AccountName, PayeeName, ItemName, ItemQuantity) VALUES ('Card', 'Acme', 'Widget', 1)");
                st.executeUpdate("UPDATE " + kind + "s SET Memo = 'paid' WHERE ID = '" + one(st, "SELECT ID FROM " + kind + "s") + "'");
                assertEquals("paid|Widget", one(st, "SELECT Memo, ItemName FROM " + kind + "LineItems"), kind);
            }

            // a vendor credit made by its first line; a second line keeps the first
            st.executeUpdate("INSERT INTO VendorCreditLineItems (VendorName, Date, ItemName, ItemQuantity) VALUES ('Acme', '2026-01-05', 'Widget', 2)");
            st.executeUpdate("INSERT INTO VendorCreditLineItems (VendorCreditId, ItemName, ItemQuantity) VALUES ('" + one(st, "SELECT ID FROM VendorCredits") + "', 'Widget', 3)");
            assertEquals("[Acme|2.0, Acme|3.0]", rows(st.executeQuery("SELECT VendorName, ItemQuantity FROM VendorCreditLineItems")).toString());
            // a bill payment by credit card; a column the table lacks is refused by its name
            st.executeUpdate("INSERT INTO BillPaymentCreditCards (PayeeName, CreditCardName) VALUES ('Acme', 'Card')");
            assertEquals("Acme|Card|CreditCard", one(st, "SELECT PayeeName, CreditCardName, PaymentMethod FROM BillPaymentCreditCards"));
            SQLException unknown = assertThrows(SQLException.class, () -> st.executeUpdate("INSERT INTO BillPaymentChecks (PayeeName, AppliedToRefId) VALUES ('Acme', 'x')"));
            assertTrue(unknown.getMessage().startsWith("Unrecognized column [appliedtorefid]"), unknown.getMessage());

            // an inventory adjustment made by its line; time tracked for an employee, then changed
            st.executeUpdate("INSERT INTO InventoryAdjustmentLineItems (Account, Memo, ItemName, ItemQuantityDiff) VALUES ('Bank', 'count', 'Widget', 4)");
            assertEquals("Bank|count|Widget|4.0", one(st, "SELECT Account, Memo, ItemName, ItemQuantityDiff FROM InventoryAdjustmentLineItems"));
            // a verb the entity has no operation for is refused by the table's script, not left undone
            String adjustment = one(st, "SELECT ID FROM InventoryAdjustments");
            SQLException notUpdated = assertThrows(SQLException.class, () -> st.executeUpdate("UPDATE InventoryAdjustments SET Memo = 'x' WHERE ID = '" + adjustment + "'"));
            assertTrue(notUpdated.getMessage().contains("'qbUpdateInventoryAdjustment' was not found"), notUpdated.getMessage());
            String employee = one(st, "SELECT ID FROM Employees");
            st.executeUpdate("INSERT INTO TimeTracking (EmployeeId, Date, Duration, CustomerName, Notes) VALUES ('" + employee + "', '2026-01-06', '2:30', 'Abc', 'n1')");
            assertEquals(1, st.executeUpdate("UPDATE TimeTracking SET Notes = 'n2' WHERE ID = '" + one(st, "SELECT ID FROM TimeTracking") + "'"));
            assertEquals(employee + "|PT2H30M0S|Abc|n2", one(st, "SELECT EmployeeId, Duration, CustomerName, Notes FROM TimeTracking"));
        } finally {
            qb.stop();
        }
    }

    @Test
    void connectOnOpenTestsTheConnection() throws Exception {
        QuickBooksStandIn qb = new QuickBooksStandIn(0, "u", "p");
        try {
            QuickBooksConnection connection = connect(qb, "Password=p;ConnectOnOpen=true");
            connection.testConnection();
            SQLException e = assertThrows(SQLException.class, () -> connect(qb, "Password=wrong;ConnectOnOpen=true"));
            assertTrue(e.getMessage().startsWith("Authorization failed"), e.getMessage());
            // with the QBXML version given, the test itself meets the 401
            QuickBooksConnection fixed = connect(qb, "Password=wrong;ConnectOnOpen=false;QBXMLVersion=13.0");
            Exception test = assertThrows(Exception.class, fixed::testConnection);
            assertTrue(test.getMessage().startsWith("Authorization failed"), test.getMessage());
            // with KerberosSPN set the connection first asks Kerberos for its token: no KDC here, so it is refused
            assertThrows(SQLException.class, () -> connect(qb, "Password=p;ConnectOnOpen=false;KerberosSPN=qb.example"));
            // a Remote Connector URL and a company file together are refused
            SQLException both = assertThrows(SQLException.class, () -> connect(qb, "Password=p;ConnectOnOpen=true;CompanyFile=C:\\x.qbw"));
            assertTrue(both.getMessage().startsWith("You may specify only a URL or a company file."), both.getMessage());
        } finally {
            qb.stop();
        }
    }
}
