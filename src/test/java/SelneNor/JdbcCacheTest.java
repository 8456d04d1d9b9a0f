package SelneNor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cdata.jdbc.quickbooks.QuickBooksConnection;
import standin.QuickBooksStandIn;

/**
 * The cache of the driver against the QuickBooks stand-in: CACHE statements fill the cache database
 * (embedded Derby by default, SQLite by CacheDriver), an Offline connection reads it back, AutoCache
 * caches what a query reads, QueryCache keeps results in SQLite, and Logfile / MaxLogFileSize log.
 */
class JdbcCacheTest {

    @TempDir
    File dir;

    @BeforeAll
    static void derbyLogInTempDir() throws Exception {
        if (System.getProperty("derby.stream.error.file") == null)
            System.setProperty("derby.stream.error.file", File.createTempFile("derby", ".log").getPath());
    }

    private static Statement open(QuickBooksStandIn qb, String properties) throws SQLException {
        QuickBooksConnection c = (QuickBooksConnection) DriverManager.getConnection(
            "jdbc:quickbooks:URL=" + qb.getUrl() + ";User=u;Password=p;ConnectOnOpen=false;" + properties);
        return c.createClassFactory().createStatement(c);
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

    /** TimeCreated and IsActive of the first row as getObject, getString, getTimestamp and getBoolean read them. */
    private static List<Object> typed(ResultSet rs) throws SQLException {
        assertTrue(rs.next());
        return Arrays.asList(rs.getObject("TimeCreated"), rs.getObject("IsActive"), rs.getString("TimeCreated"), rs.getString("IsActive"),
            rs.getTimestamp("TimeCreated"), rs.getBoolean("IsActive"));
    }

    private static void addCustomer(QuickBooksStandIn qb, String name, String phone) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(qb.getUrl()).openConnection();
        http.setDoOutput(true);
        http.setRequestMethod("POST");
        http.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("u:p".getBytes(StandardCharsets.UTF_8)));
        String request = "<?xml version=\"1.0\" ?><?qbxml version=\"13.0\"?><QBXML><QBXMLMsgsRq onError=\"stopOnError\">"
            + "<CustomerAddRq><CustomerAdd><Name>" + name + "</Name><Phone>" + phone + "</Phone></CustomerAdd></CustomerAddRq>"
            + "</QBXMLMsgsRq></QBXML>";
        OutputStream out = http.getOutputStream();
        out.write(request.getBytes(StandardCharsets.UTF_8));
        out.close();
        assertEquals(200, http.getResponseCode());
    }

    @Test
    void cacheStatementsFillTheCacheAndOfflineReadsIt() throws Exception {
        QuickBooksStandIn qb = new QuickBooksStandIn(0, "u", "p");
        try {
            addCustomer(qb, "Abc Corp", "555-1234");
            addCustomer(qb, "Zed Ltd", "555-9999");
            File log = new File(dir, "driver.log");
            String derby = "CacheLocation=" + new File(dir, "cache") + ";Logfile=" + log + ";Verbosity=3";
            Statement st = open(qb, derby);
            assertEquals(2, st.executeUpdate("CACHE Customers SELECT * FROM Customers"));
            assertEquals(2, st.executeUpdate("CACHE Customers SELECT * FROM Customers"), "cached rows are merged by their key");
            st.executeUpdate("CHECKCACHE Customers");
            assertEquals(0, st.executeUpdate("CACHE SCHEMA ONLY SELECT * FROM Vendors"));
            addCustomer(qb, "New Co", "555-0000");
            assertEquals(1, st.executeUpdate("CACHE Customers WITH TRUNCATE SELECT * FROM Customers WHERE Name = 'Zed Ltd'"));
            assertThrows(SQLException.class, () -> st.executeUpdate("CACHE Customers"));
            st.executeUpdate("INSERT INTO InvoiceLineItems (CustomerName, ItemName, ItemQuantity, ItemRate) VALUES ('Zed Ltd', 'Widget', 2, 625.25)");
            assertEquals(1, st.executeUpdate("CACHE Invoices SELECT * FROM Invoices"));
            List<String> tables = rows(st.executeQuery("SELECT * FROM sys_tables"));
            List<Object> zed = typed(st.executeQuery("SELECT TimeCreated, IsActive FROM Customers WHERE Name = 'Zed Ltd'"));
            st.getConnection().close();

            Statement offline = open(qb, derby + ";Offline=true");
            assertEquals("[Zed Ltd|555-9999]", rows(offline.executeQuery("SELECT Name, Phone FROM Customers")).toString());
            assertEquals("[0]", rows(offline.executeQuery("SELECT COUNT(*) FROM Vendors")).toString());
            assertEquals("[]", rows(offline.executeQuery("SELECT Name FROM Customers WHERE Name = 'Abc Corp'")).toString());
            assertEquals("[NotSet|1250.5]", rows(offline.executeQuery("SELECT IsFinanceCharge, Amount FROM Invoices")).toString(),
                "the amount of the lines is a number");
            assertEquals(tables, rows(offline.executeQuery("SELECT * FROM sys_tables")), "the system tables answer offline as online");
            offline.getConnection().close();

            String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
            assertTrue(text.contains("Executed query: [CACHE Customers SELECT * FROM Customers]."), text);
            assertTrue(text.contains("CheckCache complete."), text);
            for (String line : text.split("\n"))
                assertTrue(!line.matches("[^\t]+\t[4-5]\t.*"), "no line above Verbosity 3: " + line);

            // another cache database by its driver; AutoCache caches what a query reads
            String sqlite = "CacheDriver=org.sqlite.JDBC;CacheConnection=jdbc:sqlite:" + new File(dir, "auto.db");
            Statement auto = open(qb, sqlite + ";AutoCache=true;CacheMetadata=true");
            assertEquals(3, rows(auto.executeQuery("SELECT Name, Phone, TimeCreated, IsActive FROM Customers")).size());
            List<String> columns = rows(auto.executeQuery("SELECT * FROM sys_tablecolumns WHERE TABLE_NAME = 'Customers'"));
            auto.getConnection().close();
            Statement autoOffline = open(qb, sqlite + ";Offline=true;CacheMetadata=true");
            assertEquals("[New Co]", rows(autoOffline.executeQuery("SELECT Name FROM Customers WHERE Phone = '555-0000'")).toString());
            assertEquals(zed, typed(autoOffline.executeQuery("SELECT TimeCreated, IsActive FROM Customers WHERE Name = 'Zed Ltd'")),
                "SQLite keeps dates and booleans that read back as online");
            assertEquals(columns, rows(autoOffline.executeQuery("SELECT * FROM sys_tablecolumns WHERE TABLE_NAME = 'Customers'")),
                "columns kept by CacheMetadata read back as they were");
            autoOffline.getConnection().close();
        } finally {
            qb.stop();
        }
    }

    @Test
    void replicateKeepsACacheTableUpToDate() throws Exception {
        QuickBooksStandIn qb = new QuickBooksStandIn(0, "u", "p");
        try {
            addCustomer(qb, "Abc Corp", "555-1234");
            String derby = "CacheLocation=" + new File(dir, "replica");
            Statement st = open(qb, derby);
            st.executeUpdate("REPLICATE Customers SELECT * FROM Customers");
            addCustomer(qb, "Zed Ltd", "555-9999");
            st.executeUpdate("REPLICATE Customers SELECT * FROM Customers");
            st.getConnection().close();
            Statement offline = open(qb, derby + ";Offline=true");
            assertEquals("[Abc Corp, Zed Ltd]", rows(offline.executeQuery("SELECT Name FROM Customers ORDER BY Name")).toString());
            offline.getConnection().close();
        } finally {
            qb.stop();
        }
    }

    @Test
    void queryCacheAnswersRepeatedQueriesAndTheLogRollsOverBySize() throws Exception {
        QuickBooksStandIn qb = new QuickBooksStandIn(0, "u", "p");
        try {
            addCustomer(qb, "Abc Corp", "555-1234");
            File log = new File(dir, "q.log");
            Statement cached = open(qb, "QueryCache=600;Logfile=" + log + ";Verbosity=2;MaxLogFileSize=2 KB");
            assertEquals("[Abc Corp]", rows(cached.executeQuery("SELECT Name FROM Customers")).toString());
            assertEquals("[1]", rows(cached.executeQuery("SELECT COUNT(*) FROM Customers")).toString());
            assertEquals("[]", rows(cached.executeQuery("SELECT Name FROM Vendors")).toString(), "no rows: nothing to keep");
            addCustomer(qb, "Zed Ltd", "555-9999");
            assertEquals("[Abc Corp]", rows(cached.executeQuery("SELECT Name FROM Customers")).toString(),
                "within QueryCache seconds the result comes from the SQLite query cache");
            ResultSet all = cached.executeQuery("SELECT * FROM Customers");
            assertTrue(all.next() && "555-1234".equals(all.getString("Phone")) && !all.next(), "* reads every column of the cached table");
            int columns = all.getMetaData().getColumnCount();
            String types = "SELECT Name, TimeCreated, IsActive FROM Customers";
            List<Object> typedCached = typed(cached.executeQuery(types));
            assertEquals("[1]", rows(cached.executeQuery("SELECT COUNT(*) FROM Customers")).toString());
            cached.getConnection().close();
            Statement live = open(qb, "");
            assertEquals("[Abc Corp, Zed Ltd]", rows(live.executeQuery("SELECT Name FROM Customers")).toString());
            assertEquals(columns, live.executeQuery("SELECT * FROM Customers").getMetaData().getColumnCount());
            assertEquals(typed(live.executeQuery(types)), typedCached, "cached dates and booleans read as the live ones");
            live.getConnection().close();

            File[] logs = dir.listFiles((d, name) -> name.startsWith("q") && name.endsWith(".log"));
            assertTrue(logs.length > 1, "MaxLogFileSize=2 KB starts new log files");
        } finally {
            qb.stop();
        }
    }
}
