package SelneNor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;

import cdata.jdbc.quickbooks.QuickBooksConnection;
import cdata.jdbc.quickbooks.QuickBooksDriver;
import standin.QuickBooksStandIn;

/**
 * The JDBC chain as a client runs it: DriverManager finds the driver, connect opens a provider
 * connection against the QuickBooks stand-in, and the statements of the class factory (behind
 * the licence check) read the sys_* tables and a QuickBooks table through its schema script.
 */
class JdbcChainTest {

    private static QuickBooksConnection connect(QuickBooksStandIn qb, String prefix) throws SQLException {
        Connection c = DriverManager.getConnection(prefix + "URL=" + qb.getUrl() + ";User=u;Password=p;ConnectOnOpen=false");
        assertTrue(c instanceof QuickBooksConnection);
        return (QuickBooksConnection) c;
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

    @Test
    void driverConnectsAndReadsTheMetadataTables() throws Exception {
        assertTrue(DriverManager.getDriver("jdbc:quickbooks:") instanceof QuickBooksDriver);
        QuickBooksStandIn qb = new QuickBooksStandIn(0, "u", "p");
        try {
            QuickBooksConnection connection = connect(qb, "jdbc:cdata:quickbooks:");
            Statement st = connection.createClassFactory().createStatement(connection);
            List<String> props = rows(st.executeQuery("SELECT NAME, DEFAULT FROM sys_connection_props"));
            assertTrue(props.contains("Pagesize|500"), props.toString());
            assertTrue(props.contains("QBXML Version|QBDEFAULT"), props.toString());

            // what DatabaseMetaData.getTables asks: the tables of the embedded schema scripts
            PreparedStatement ps = connection.createClassFactory().createPreparedStatement(
                "SELECT TABLE_SCHEM, TABLE_NAME, TABLE_TYPE FROM sys_tables WHERE TABLE_NAME LIKE ?", connection);
            ps.setString(1, "Cust%");
            assertEquals("[QuickBooks|Customers|TABLE]", rows(ps.executeQuery()).toString());
            ps.setString(1, "Invoice%");
            List<String> invoices = rows(ps.executeQuery());
            assertTrue(invoices.contains("QuickBooks|Invoices|TABLE") && invoices.contains("QuickBooks|InvoiceLineItems|TABLE"),
                invoices.toString());

            assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM sys_nosuchtable WHERE"));
            assertThrows(SQLException.class, () -> st.executeUpdate("SELECT * FROM sys_tables"));
        } finally {
            qb.stop();
        }
    }

    private static void addCustomers(QuickBooksStandIn qb) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(qb.getUrl()).openConnection();
        http.setDoOutput(true);
        http.setRequestMethod("POST");
        http.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("u:p".getBytes(StandardCharsets.UTF_8)));
        String request = "<?xml version=\"1.0\" ?><?qbxml version=\"13.0\"?><QBXML><QBXMLMsgsRq onError=\"stopOnError\">"
            + "<CustomerAddRq><CustomerAdd><Name>Abc Corp</Name><CompanyName>Abc Corporation</CompanyName><Phone>555-1234</Phone></CustomerAdd></CustomerAddRq>"
            + "<CustomerAddRq><CustomerAdd><Name>Zed Ltd</Name><Phone>555-9999</Phone></CustomerAdd></CustomerAddRq>"
            + "</QBXMLMsgsRq></QBXML>";
        OutputStream out = http.getOutputStream();
        out.write(request.getBytes(StandardCharsets.UTF_8));
        out.close();
        assertEquals(200, http.getResponseCode());
    }

    @Test
    void selectReadsCustomersFromQuickBooks() throws Exception {
        QuickBooksStandIn qb = new QuickBooksStandIn(0, "u", "p");
        try {
            addCustomers(qb);
            QuickBooksConnection connection = connect(qb, "jdbc:quickbooks:");
            Statement st = connection.createClassFactory().createStatement(connection);

            ResultSet rs = st.executeQuery("SELECT Name, Phone, Company FROM Customers WHERE IncludeJobs = 'TRUE'");
            assertEquals("Phone", rs.getMetaData().getColumnName(2));
            assertEquals("[Abc Corp|555-1234|Abc Corporation, Zed Ltd|555-9999|]", rows(rs).toString());

            List<String> zed = rows(st.executeQuery("SELECT Name FROM Customers WHERE IncludeJobs = 'TRUE' AND Name = 'Zed Ltd'"));
            assertEquals("[Zed Ltd]", zed.toString());
            assertEquals("[]", rows(st.executeQuery("SELECT Name FROM Customers WHERE Name = 'nobody'")).toString());

            ResultSet all = st.executeQuery("SELECT * FROM Customers WHERE IncludeJobs = 'TRUE'");
            assertTrue(all.getMetaData().getColumnCount() > 50);
            assertTrue(all.next());
            assertFalse(all.getString("ID").isEmpty());
        } finally {
            qb.stop();
        }
    }
}
