package SelneNor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import cdata.jdbc.quickbooks.QuickBooksConnection;
import cdata.jdbc.quickbooks.QuickBooksDriver;
import cdata.jdbc.quickbooks.QuickBooksDriverMain;

class JdbcDriverSurfaceTest {

    private static String runMain(String... args) throws Exception {
        PrintStream saved = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            QuickBooksDriverMain.main(args);
        } finally {
            System.setOut(saved);
        }
        return new String(out.toByteArray(), "UTF-8");
    }

    @Test
    void commandLinePrintsHostnameVersionAndAbout() throws Exception {
        assertEquals("6254", runMain("-version").trim());

        String about = runMain("--About");
        assertTrue(about.contains("Acme JDBC Driver for QuickBooks 2016 (Build: 16.0.6254.0)"), about);
        assertTrue(about.contains("Copyright (c) 2017 Acme Corp."), about);

        String line = runMain("-hostname").split("\r?\n")[0];
        Matcher m = Pattern.compile("Hostname: (.*)\tNodeId: ([0-9A-F]{8})").matcher(line);
        assertTrue(m.matches(), line);
        assertEquals(LicenseUtils.LIC_GETNODEID(m.group(1)), m.group(2));
        // the node id is the CRC-32 of the upper-case host name
        assertEquals("DA0016CC", LicenseUtils.LIC_GETNODEID("localhost"));
        assertEquals("C0088D03", LicenseUtils.LIC_GETNODEID("00000000"));

        // no known option: the usage text, naming the options
        String usage = runMain();
        assertTrue(usage.contains("-hostname") && usage.contains("-install") && usage.contains("-config"), usage);
    }

    @Test
    void driverAcceptsItsUrlsOnly() throws Exception {
        QuickBooksDriver driver = new QuickBooksDriver();
        assertTrue(driver.acceptsURL("jdbc:quickbooks:URL=http://localhost:8166;User=u"));
        assertTrue(driver.acceptsURL("jdbc:cdata:quickbooks:User=u"));
        assertTrue(driver.acceptsURL("JDBC:QuickBooks:"));
        assertFalse(driver.acceptsURL("jdbc:mysql://localhost/db"));
        assertFalse(driver.acceptsURL(null));
        assertNull(driver.connect("jdbc:mysql://localhost/db", new Properties()));
    }

    @Test
    void propertyInfoListsPropertiesWithDescriptionsAndChoices() throws Exception {
        Properties given = new Properties();
        given.setProperty("timeout", "60");
        DriverPropertyInfo[] infos = new QuickBooksDriver().getPropertyInfo("jdbc:quickbooks:Readonly=true;ConnectOnOpen=false", given);
        assertTrue(infos.length >= 40, "" + infos.length);
        DriverPropertyInfo timeout = find(infos, "Timeout");
        assertEquals("60", timeout.value);
        assertTrue(timeout.description.startsWith("A timeout, in seconds"));
        assertEquals("true", find(infos, "Readonly").value);
        assertEquals("false", find(infos, "ConnectOnOpen").value);
        DriverPropertyInfo firewall = find(infos, "FirewallType");
        assertEquals("NONE", firewall.value);
        assertEquals(Arrays.asList("NONE", "TUNNEL", "SOCKS4", "SOCKS5"), Arrays.asList(firewall.choices));
        for (DriverPropertyInfo info : infos)
            assertNotNull(info.description, info.name);
    }

    private static String rows(ResultSet rs, String... columns) throws SQLException {
        List<String> rows = new ArrayList<String>();
        while (rs.next()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < columns.length; i++)
                sb.append(i > 0 ? "|" : "").append(rs.getString(columns[i]));
            rows.add(sb.toString());
        }
        return rows.toString();
    }

    @Test
    void databaseMetaDataMatchesPatternsAsJdbcDefines() throws Exception {
        QuickBooksConnection c = (QuickBooksConnection) DriverManager.getConnection("jdbc:quickbooks:ConnectOnOpen=false");
        // the metadata runs its SELECTs through prepareStatement: here started behind the licence check
        DatabaseMetaData md = new QuickBooksConnection(c.getDataConnection()) {
            @Override
            public PreparedStatement prepareStatement(String sql) throws SQLException {
                return createClassFactory().createPreparedStatement(sql, this);
            }
        }.getMetaData();
        assertEquals("[Accounts|ID|1]", rows(md.getPrimaryKeys(null, null, "Accounts"), "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ"));
        // positions count from 1, as JDBC defines
        assertEquals("[Customers|Name|3]", rows(md.getColumns(null, null, "C_stom%", "Nam_"), "TABLE_NAME", "COLUMN_NAME", "ORDINAL_POSITION"));
        assertEquals("[TestConnection]", rows(md.getProcedures(null, null, "Test%"), "PROCEDURE_NAME"));
        assertEquals("[MergeFromId|2, MergeFromName|3]", rows(md.getProcedureColumns(null, null, "ListMerge", "MergeFrom%"), "COLUMN_NAME", "ORDINAL_POSITION"));
        // sys_keycolumns lists the key columns only, sys_viewcolumns the columns of the views only
        Statement st = c.createClassFactory().createStatement(c);
        assertEquals("[true]", rows(st.executeQuery("SELECT DISTINCT IS_KEY FROM sys_keycolumns"), "IS_KEY"));
        assertEquals("[Company, Transactions]", rows(st.executeQuery("SELECT DISTINCT TABLE_NAME FROM sys_viewcolumns ORDER BY TABLE_NAME"), "TABLE_NAME"));
        ResultSet types = md.getTypeInfo();
        assertEquals(18, types.getMetaData().getColumnCount());
        assertTrue(rows(types, "TYPE_NAME", "DATA_TYPE", "NULLABLE", "SEARCHABLE", "NUM_PREC_RADIX").contains("string|12|1|3|10"));
    }

    /** The Kerberos token a connection holds is sent as Negotiate in place of Basic; a failed token leaves no connection open. */
    @Test
    void kerberosTokenIsSentInPlaceOfBasic() throws Exception {
        List<String> sent = new ArrayList<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            sent.add(ex.getRequestHeaders().getFirst("Authorization"));
            ex.sendResponseHeaders(401, -1);
            ex.close();
        });
        server.start();
        try {
            String url = "jdbc:quickbooks:URL=http://127.0.0.1:" + server.getAddress().getPort() + ";User=u;Password=p;ConnectOnOpen=false;";
            QuickBooksConnection c = (QuickBooksConnection) DriverManager.getConnection(url + "KerberosToken=dG9rZW4=");
            assertThrows(SQLException.class, () -> c.createClassFactory().createStatement(c).executeQuery("SELECT Name FROM Customers"));
            assertEquals("[Negotiate dG9rZW4=]", sent.toString());
            // no KDC here: QuickBooksConnection.run fails
            int open = ConnectionRegistry.getOpenCount();
            assertThrows(SQLException.class, () -> DriverManager.getConnection(url + "KerberosSPN=qb.example.com"));
            assertEquals(open, ConnectionRegistry.getOpenCount());
        } finally {
            server.stop(0);
        }
    }

    @Test
    void licenceCheckRefusesWithoutAValidLicence() throws Exception {
        QuickBooksConnection connection = new QuickBooksConnection(new ProviderConnection("JDBC Provider"));
        assertThrows(SQLException.class, () -> connection.createStatement());
        assertThrows(SQLException.class, () -> connection.prepareStatement("SELECT * FROM Customers"));
        assertThrows(SQLException.class, () -> connection.prepareCall("EXEC TestConnection"));
        // a runtime key that is not signed by the licence server is refused too
        connection.setConnectionProperty("RTK", "UHJvZHVjdD1jZGF0YS5qZGJjLnF1aWNrYm9va3M6MQ==.AAAA");
        assertThrows(SQLException.class, () -> connection.createStatement());
        assertEquals("", QuickBooksDriver.getRTK());
    }

    private static DriverPropertyInfo find(DriverPropertyInfo[] infos, String name) {
        for (DriverPropertyInfo info : infos)
            if (info.name.trim().equalsIgnoreCase(name))
                return info;
        throw new AssertionError("no property " + name);
    }
}
