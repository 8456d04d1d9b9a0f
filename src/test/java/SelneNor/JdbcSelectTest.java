package SelneNor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;

import cdata.jdbc.quickbooks.QuickBooksConnection;
import standin.QuickBooksStandIn;

/**
 * SELECTs through the driver that the SQL engine evaluates over the rows the table scripts
 * return (SupportEnhancedSQL): WHERE, ORDER BY, GROUP BY with aggregates, joins, scalar
 * functions, DISTINCT, UNION and IN (SELECT ...), on QuickBooks tables and on the sys_* tables.
 */
class JdbcSelectTest {

    private static String rows(ResultSet rs) throws SQLException {
        List<String> rows = new ArrayList<String>();
        int n = rs.getMetaData().getColumnCount();
        while (rs.next()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 1; i <= n; i++)
                sb.append(i > 1 ? "|" : "").append(rs.getString(i));
            rows.add(sb.toString());
        }
        return rows.toString();
    }

    private static void post(QuickBooksStandIn qb, String requests) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(qb.getUrl()).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("u:p".getBytes(StandardCharsets.UTF_8)));
        OutputStream out = http.getOutputStream();
        out.write(("<?xml version=\"1.0\" ?><?qbxml version=\"13.0\"?><QBXML><QBXMLMsgsRq onError=\"stopOnError\">" + requests
            + "</QBXMLMsgsRq></QBXML>").getBytes(StandardCharsets.UTF_8));
        out.close();
        assertEquals(200, http.getResponseCode());
    }

    private static String customer(String name, String phone, String limit) {
        return "<CustomerAddRq><CustomerAdd><Name>" + name + "</Name><Phone>" + phone + "</Phone>"
            + (limit == null ? "" : "<CreditLimit>" + limit + "</CreditLimit>") + "</CustomerAdd></CustomerAddRq>";
    }

    private static String invoice(String customer, String number) {
        return "<InvoiceAddRq><InvoiceAdd><CustomerRef><FullName>" + customer + "</FullName></CustomerRef><RefNumber>" + number
            + "</RefNumber><InvoiceLineAdd><Desc>x</Desc></InvoiceLineAdd></InvoiceAdd></InvoiceAddRq>";
    }

    private static Statement statement(QuickBooksStandIn qb) throws SQLException {
        QuickBooksConnection c = (QuickBooksConnection) DriverManager.getConnection(
            "jdbc:quickbooks:URL=" + qb.getUrl() + ";User=u;Password=p;ConnectOnOpen=false");
        return c.createClassFactory().createStatement(c);
    }

    @Test
    void engineEvaluatesSelectsOverTheTablesRows() throws Exception {
        QuickBooksStandIn qb = new QuickBooksStandIn(0, "u", "p");
        try {
            post(qb, customer("Abc Corp", "555-1234", "100.00") + customer("Zed Ltd", "555-9999", "250.50") + customer("Mid Inc", "555-5555", null)
                + invoice("Abc Corp", "1001") + invoice("Abc Corp", "1002") + invoice("Zed Ltd", "1003"));
            Statement st = statement(qb);

            // Phone LIKE is the engine's, IncludeJobs an input of the script (a pseudo-column)
            assertEquals("[Zed Ltd|555-9999, Abc Corp|555-1234]", rows(st.executeQuery(
                "SELECT Name, Phone FROM Customers WHERE Phone LIKE '555-%' AND Name <> 'Mid Inc' AND IncludeJobs = 'TRUE' ORDER BY Name DESC")));
            // a LIMIT is not handed to QuickBooks when the engine filters the rows after
            assertEquals("[Zed Ltd]", rows(st.executeQuery("SELECT Name FROM Customers WHERE RIGHT(Phone, 4) = '9999' LIMIT 1")));
            ResultSet counts = st.executeQuery("SELECT CustomerName, COUNT(*) AS N FROM Invoices GROUP BY CustomerName HAVING COUNT(*) > 0 ORDER BY N DESC");
            assertEquals("N", counts.getMetaData().getColumnLabel(2));
            assertEquals("[Abc Corp|2, Zed Ltd|1]", rows(counts));
            assertEquals("[350.5|250.5|2]", rows(st.executeQuery("SELECT SUM(CreditLimit), MAX(CreditLimit), COUNT(CreditLimit) FROM Customers")));
            assertEquals("[1001|555-1234, 1002|555-1234]", rows(st.executeQuery(
                "SELECT i.ReferenceNumber, c.Phone FROM Invoices i JOIN Customers c ON i.CustomerName = c.Name WHERE c.CreditLimit < 150 ORDER BY 1")));
            assertEquals("[Abc Corp|2, Mid Inc|0, Zed Ltd|1]", rows(st.executeQuery(
                "SELECT c.Name, COUNT(i.ReferenceNumber) FROM Customers c LEFT JOIN Invoices i ON i.CustomerName = c.Name GROUP BY c.Name ORDER BY c.Name")));
            ResultSet functions = st.executeQuery("SELECT SUBSTRING(Name, 1, 3) AS Short, RIGHT(Phone, 4) FROM Customers WHERE SUBSTRING(Name, 1, 1) <> 'M' ORDER BY 2 DESC");
            assertEquals("Short", functions.getMetaData().getColumnLabel(1));
            assertEquals("[Zed|9999, Abc|1234]", rows(functions));
            // nested calls, CAST to the type named, CASE, a function of NULL is NULL, functions without arguments
            assertEquals("[M5555, Z9999, A4321]", rows(st.executeQuery(
                "SELECT CONCAT(LEFT(Name, 1), REVERSE(RIGHT(Phone, 4))) AS code FROM Customers ORDER BY RIGHT(Name, 3)")));
            assertEquals("[Mid Inc|null|null|null|small, Zed Ltd|250|251|250|big]", rows(st.executeQuery("SELECT Name, CAST(CreditLimit AS INT), "
                + "CAST(CreditLimit AS DECIMAL(10, 0)), FLOOR(CreditLimit), CASE WHEN CreditLimit > 200 THEN 'big' ELSE 'small' END FROM Customers "
                + "WHERE CASE LEFT(Name, 1) WHEN 'A' THEN 0 ELSE 1 END = 1 ORDER BY Name")));
            ResultSet constant = st.executeQuery("SELECT Name, RAND(), SYSUTCDATETIME() FROM Customers WHERE Name = 'Mid Inc'");
            assertTrue(constant.next() && constant.getDouble(2) < 1 && constant.getObject(3) instanceof java.sql.Timestamp);
            assertEquals("[180|R163|Z300]", rows(st.executeQuery("SELECT DEGREES(3.14159265358979), SOUNDEX('Robert'), SOUNDEX('Zedd') FROM DUAL")));
            // DISTINCT over a star and over a function, arithmetic over the rows and over no table, CAST of a constant
            ResultSet distinctAll = st.executeQuery("SELECT DISTINCT * FROM Customers");
            assertTrue(distinctAll.next() && distinctAll.next() && distinctAll.next() && !distinctAll.next());
            assertEquals("[555]", rows(st.executeQuery("SELECT DISTINCT LEFT(Phone, 3) FROM Customers")));
            assertEquals("[Ax|200.0, Mx|null, Zx|501.0]", rows(st.executeQuery("SELECT LEFT(Name, 1) + 'x', CreditLimit * 2 FROM Customers ORDER BY Name")));
            assertEquals("[3|12|12.4]", rows(st.executeQuery("SELECT 1 + 2, CAST(12.34 AS INT), CAST(12.35 AS DECIMAL(10, 1))")));
            // a column is typed as its values: a constant and arithmetic over the rows, + over texts (a concatenation)
            ResultSet typed = st.executeQuery("SELECT 5, CreditLimit * 2 FROM Customers WHERE Name = 'Abc Corp'");
            assertTrue(typed.next() && typed.getMetaData().getColumnType(1) == Types.INTEGER && typed.getObject(1).equals(5));
            assertTrue(typed.getMetaData().getColumnType(2) == Types.DOUBLE && typed.getObject(2).equals(200.0));
            ResultSet text = st.executeQuery("SELECT 'a' + 'b'");
            assertTrue(text.next() && text.getMetaData().getColumnType(1) == Types.VARCHAR && "ab".equals(text.getObject(1)));
            // aggregates under DISTINCT (without and with GROUP BY) and inside arithmetic or a function
            assertEquals("[3|701.0]", rows(st.executeQuery("SELECT DISTINCT COUNT(*), SUM(CreditLimit) * 2 FROM Customers")));
            assertEquals("[555-1234|1|100, 555-5555|1|null, 555-9999|1|250]", rows(st.executeQuery(
                "SELECT DISTINCT Phone, COUNT(*), FLOOR(AVG(CreditLimit)) FROM Customers GROUP BY Phone")));

            assertEquals("[Abc Corp, Zed Ltd]", rows(st.executeQuery("SELECT DISTINCT CustomerName FROM Invoices")));
            assertEquals("[Mid Inc]", rows(st.executeQuery("SELECT Name FROM Customers WHERE Name NOT IN (SELECT CustomerName FROM Invoices)")));
            assertEquals("[Zed Ltd, Mid Inc, 1003]", rows(st.executeQuery(
                "SELECT Name FROM Customers WHERE Name <> 'Abc Corp' UNION SELECT ReferenceNumber FROM Invoices WHERE ReferenceNumber > '1002' ORDER BY 1 DESC")));

            // dates come as the JDBC types of their columns
            post(qb, "<InvoiceAddRq><InvoiceAdd><CustomerRef><FullName>Mid Inc</FullName></CustomerRef><TxnDate>2024-01-05</TxnDate>"
                + "<RefNumber>1004</RefNumber></InvoiceAdd></InvoiceAddRq>");
            ResultSet dates = st.executeQuery("SELECT Date, MAX(Date) FROM Invoices WHERE ReferenceNumber = '1004' GROUP BY Date");
            assertTrue(dates.next());
            assertEquals(java.sql.Date.valueOf("2024-01-05"), dates.getObject(1));
            assertEquals("2024-01-05|2024-01-05 00:00:00.0", dates.getString(1) + "|" + dates.getString(2));
        } finally {
            qb.stop();
        }
    }

    @Test
    void engineComputesTheFunctionLibraryCorrelatedSubqueriesAndDistinctAggregates() throws Exception {
        QuickBooksStandIn qb = new QuickBooksStandIn(0, "u", "p");
        try {
            post(qb, customer("Abc Corp", "555-1234", "100.75") + customer("Zed Ltd", "555-9999", "250.50") + customer("Mid Inc", "555-5555", "7")
                + invoice("Abc Corp", "1001") + invoice("Abc Corp", "1002") + invoice("Zed Ltd", "1003"));
            Statement st = statement(qb);

            // the scripts' SqlString / SqlMath / SqlDate functions, computed by the engine too
            assertEquals("[abc corp|Ab|Abc Corp/555-1234|100|A122|X Corp|5]", rows(st.executeQuery("SELECT LOWER(Name), LEFT(Name, 2), "
                + "CONCAT(Name, '/', Phone), FLOOR(CreditLimit), SOUNDEX(Name), STUFF(Name, 1, 3, 'X'), PATINDEX('%Corp%', Name) FROM Customers WHERE Name = 'Abc Corp'")));
            assertEquals("[4.0|abab|2020-02-29|6|1|Z]", rows(st.executeQuery("SELECT SQRT(16), REPLICATE('ab', 2), EOMONTH('2020-02-10'), "
                + "MONTH('2020-06-30'), ISDATE('2020-01-31'), CHAR(90) FROM Customers WHERE LEFT(Name, 1) = 'Z'")));
            // a function registered through the driver
            QuickBooksConnection.registerFunction(new AbstractFunction("INITIALS", Types.VARCHAR, 1, 1) {
                @Override
                public Object evaluate3(Object[] args) {
                    StringBuilder sb = new StringBuilder();
                    for (String word : String.valueOf(args[0]).split(" "))
                        sb.append(word.charAt(0));
                    return sb.toString();
                }
            });
            assertEquals("[Zed Ltd|ZL]", rows(st.executeQuery("SELECT Name, INITIALS(Name) FROM Customers WHERE INITIALS(Name) = 'ZL'")));

            // a correlated sub-query runs for each row of the enclosing query; a column of a table the query lacks is refused
            assertEquals("[Abc Corp|2, Zed Ltd|1, Mid Inc|0]", rows(st.executeQuery(
                "SELECT Name, (SELECT COUNT(*) FROM Invoices i WHERE i.CustomerName = c.Name) AS N FROM Customers c ORDER BY N DESC")));
            assertEquals("[Mid Inc]", rows(st.executeQuery("SELECT Name FROM Customers c WHERE NOT EXISTS (SELECT 1 FROM Invoices i WHERE i.CustomerName = c.Name)")));
            SQLException unknown = assertThrows(SQLException.class, () -> st.executeQuery("SELECT COUNT(*) FROM Invoices i WHERE i.CustomerName = c.Name"));
            assertTrue(unknown.getMessage().contains("Unknown table 'c'"), unknown.getMessage());

            // aggregates of distinct values, GROUP BY a select-list position, DISTINCT in the ORDER BY's order
            assertEquals("[2|3]", rows(st.executeQuery("SELECT COUNT(DISTINCT CustomerName), COUNT(CustomerName) FROM Invoices")));
            assertEquals("[Abc Corp|2, Zed Ltd|1]", rows(st.executeQuery("SELECT CustomerName, COUNT(*) FROM Invoices GROUP BY 1")));
            assertEquals("[Zed Ltd, Abc Corp]", rows(st.executeQuery("SELECT DISTINCT CustomerName FROM Invoices ORDER BY 1 DESC")));
        } finally {
            qb.stop();
        }
    }

    @Test
    void engineEvaluatesSelectsOverTheMetadataTables() throws Exception {
        QuickBooksStandIn qb = new QuickBooksStandIn(0, "u", "p");
        try {
            Statement st = statement(qb);
            assertEquals("[Vendors, Customers]", rows(st.executeQuery(
                "SELECT TABLE_NAME FROM sys_tablecolumns WHERE COLUMN_NAME = 'CreditLimit' ORDER BY TABLE_NAME DESC")));
            assertEquals("[Phone]", rows(st.executeQuery(
                "SELECT COLUMN_NAME FROM sys_tablecolumns WHERE TABLE_NAME = 'Customers' AND COLUMN_NAME LIKE 'Pho%'")));
            assertEquals("[]", rows(st.executeQuery("SELECT TABLE_NAME FROM sys_tables WHERE TABLE_TYPE = 'VIEW' AND TABLE_NAME = 'Invoices'")));
            assertEquals("[QBXML Version]", rows(st.executeQuery("SELECT NAME FROM sys_connection_props WHERE NAME LIKE 'QBXML%'")));
        } finally {
            qb.stop();
        }
    }

    @Test
    void transactionsOfEachKindReadBackByTheirId() throws Exception {
        QuickBooksStandIn qb = new QuickBooksStandIn(0, "u", "p");
        try {
            String cust = "<CustomerRef><FullName>Abc Corp</FullName></CustomerRef>", bank = "<AccountRef><FullName>Bank</FullName></AccountRef>";
            post(qb, customer("Abc Corp", "1", null) + "<VendorAddRq><VendorAdd><Name>Acme</Name></VendorAdd></VendorAddRq>"
                + "<AccountAddRq><AccountAdd><Name>Bank</Name><AccountType>Bank</AccountType></AccountAdd></AccountAddRq>"
                + "<EstimateAddRq><EstimateAdd>" + cust + "<EstimateLineAdd><Desc>x</Desc></EstimateLineAdd></EstimateAdd></EstimateAddRq>"
                + "<ReceivePaymentAddRq><ReceivePaymentAdd>" + cust + "<TotalAmount>5</TotalAmount></ReceivePaymentAdd></ReceivePaymentAddRq>"
                + "<JournalEntryAddRq><JournalEntryAdd><JournalDebitLineAdd>" + bank + "<Amount>5</Amount></JournalDebitLineAdd>"
                + "<JournalCreditLineAdd>" + bank + "<Amount>5</Amount></JournalCreditLineAdd></JournalEntryAdd></JournalEntryAddRq>"
                + "<BillPaymentCreditCardAddRq><BillPaymentCreditCardAdd><PayeeEntityRef><FullName>Acme</FullName></PayeeEntityRef>"
                + "<CreditCardAccountRef><FullName>Bank</FullName></CreditCardAccountRef></BillPaymentCreditCardAdd></BillPaymentCreditCardAddRq>");
            Statement st = statement(qb);
            for (String table : new String[] { "Estimates", "ReceivePayments", "JournalEntryLines", "BillPaymentCreditCards" }) {
                ResultSet all = st.executeQuery("SELECT ID FROM " + table);
                assertTrue(all.next(), table);
                String id = all.getString(1);
                assertEquals("[" + id + "]", rows(st.executeQuery("SELECT ID FROM " + table + " WHERE ID = '" + id + "'")), table);
            }
            // an id QuickBooks does not hold reads no rows
            assertEquals("[]", rows(st.executeQuery("SELECT ID FROM BillPaymentChecks WHERE ID = 'none'")));
        } finally {
            qb.stop();
        }
    }
}
