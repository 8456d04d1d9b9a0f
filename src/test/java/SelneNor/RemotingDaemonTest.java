package SelneNor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import org.junit.jupiter.api.Test;
import standin.QuickBooksStandIn;

/** The remoting daemon on a loopback port, and its start from the command line. */
public class RemotingDaemonTest {

  /**
   * SQL Server (TDS) and MySQL JDBC clients log in to the daemon of their protocol and read a table
   * of the driver as the driver does (WHERE, ORDER BY, parameters), write to it; a wrong password is refused.
   */
  @Test
  public void sqlServerAndMySqlClientsLogInAndQuery() throws Exception {
    QuickBooksStandIn qb = new QuickBooksStandIn(0, "u", "p");
    HttpURLConnection http = (HttpURLConnection) new URL(qb.getUrl()).openConnection();
    http.setDoOutput(true);
    http.setRequestProperty("Authorization", "Basic dTpw");
    http.getOutputStream().write(("<?xml version=\"1.0\" ?><?qbxml version=\"13.0\"?><QBXML><QBXMLMsgsRq onError=\"stopOnError\">"
        + "<CustomerAddRq><CustomerAdd><Name>Abc Corp</Name><Phone>555-1234</Phone></CustomerAdd></CustomerAddRq>"
        + "<CustomerAddRq><CustomerAdd><Name>Zed Ltd</Name><Phone>555-9876</Phone></CustomerAdd></CustomerAddRq></QBXMLMsgsRq></QBXML>").getBytes("UTF-8"));
    assertEquals(200, http.getResponseCode());
    String[][] clients = { { "TDS", "jdbc:sqlserver://127.0.0.1:{0};databaseName=QB;user=sa;encrypt=false;loginTimeout=10;password=", "18456" },
        { "MYSQL", "jdbc:mysql://127.0.0.1:{0}/QB?user=sa&useSSL=false&allowPublicKeyRetrieval=true&connectTimeout=10000&password=", "1045" } };
    for (String[] client : clients) {
      ResponseWriter2 server = new RemotingProtocolFactory().createWriter("", client[0], null);
      assertThrows(Exception.class, () -> server.checkLicense("TRIAL", "test"), "a trial licence has no remoting");
      server.putValue("LocalPort", "0");
      server.putAttribute("QB", "URL=" + qb.getUrl() + ";User=u;Password=p;ConnectOnOpen=false", "test");
      server.putString("sa", "secret");
      server.resetContext();
      try {
        String url = client[1].replace("{0}", "" + ((SocketComponent) server).getLocalPort());
        try (Connection c = DriverManager.getConnection(url + "secret")) {
          assertEquals("QB", c.getCatalog(), "database of the data source");
          ResultSet rs = c.createStatement().executeQuery("SELECT Name, Phone FROM Customers WHERE IncludeJobs='TRUE'");
          assertTrue(rs.next());
          assertEquals("Abc Corp|555-1234", rs.getString(1) + "|" + rs.getString(2));
          if (client[0].equals("TDS")) {
            // a batch that starts with a SET runs the statements after it
            ResultSet batch = c.createStatement().executeQuery("SET NOCOUNT ON; SELECT Name FROM Customers WHERE Name = 'Zed Ltd'");
            assertTrue(batch.next());
            assertEquals("Zed Ltd", batch.getString(1));
          }
          // writes (one prepared) answer with their count; the engine filters on Phone (QuickBooks does not) and orders
          Statement st = c.createStatement();
          assertEquals(1, st.executeUpdate("INSERT INTO Customers (Name, Phone) VALUES ('" + client[0] + " Co', '555-0404')"));
          PreparedStatement ps = c.prepareStatement("UPDATE Customers SET Phone='555-1234' WHERE Name = ?");
          ps.setString(1, client[0] + " Co");
          assertEquals(1, ps.executeUpdate());
          rs = st.executeQuery("SELECT Name FROM Customers WHERE Phone='555-1234' ORDER BY Name DESC");
          String names = "";
          while (rs.next())
            names += rs.getString(1) + ";";
          assertEquals(client[0].equals("TDS") ? "TDS Co;Abc Corp;" : "TDS Co;MYSQL Co;Abc Corp;", names);
        }
        SQLException refused = assertThrows(SQLException.class, () -> DriverManager.getConnection(url + "wrong"));
        assertEquals(Integer.parseInt(client[2]), refused.getErrorCode(), "login failed");
      } finally {
        server.setEnabled(false);
      }
    }
    qb.stop();
  }

  /** The command line's daemon, from an INI file or from options, runs only under a licence of this machine. */
  @Test
  public void commandLineDaemonRequiresALicence() throws Exception {
    File ini = File.createTempFile("remoting", ".ini");
    try {
      FileWriter w = new FileWriter(ini);
      w.write("[server]\nProtocol=TDS\nListeningPort=0\nUser=sa\nPassword=secret\n");
      w.close();
      for (String[] args : new String[][] { { "-config", ini.getPath() }, { "-protocol", "MYSQL", "-user", "sa" } }) {
        Exception e = assertThrows(Exception.class,
            () -> CommandLine.dispatch(new CommandHandler(), CommandLine.parse(args), "test"));
        assertTrue(e.getMessage().contains("Could not find a valid license"), e.getMessage());
      }
    } finally {
      ini.delete();
    }
  }
}
