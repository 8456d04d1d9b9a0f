package SelneNor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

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
        DriverPropertyInfo[] infos = new QuickBooksDriver().getPropertyInfo("jdbc:quickbooks:readonly=true", given);
        assertTrue(infos.length >= 40, "" + infos.length);
        DriverPropertyInfo timeout = find(infos, "Timeout");
        assertEquals("60", timeout.value);
        assertTrue(timeout.description.startsWith("A timeout, in seconds"));
        assertEquals("true", find(infos, "Readonly").value);
        DriverPropertyInfo firewall = find(infos, "FirewallType");
        assertEquals("NONE", firewall.value);
        assertEquals(Arrays.asList("NONE", "TUNNEL", "SOCKS4", "SOCKS5"), Arrays.asList(firewall.choices));
        for (DriverPropertyInfo info : infos)
            assertNotNull(info.description, info.name);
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
