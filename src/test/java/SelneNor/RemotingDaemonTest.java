package SelneNor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.io.OutputStream;
import java.net.Socket;
import org.junit.jupiter.api.Test;
import standin.QuickBooksStandIn;

/** The TDS remoting daemon answering a client's PRELOGIN, LOGIN7 and a SQL batch on a loopback port. */
public class RemotingDaemonTest {

  private static byte[] packet(int type, byte[] payload) {
    ResponseBuffer out = new ResponseBuffer();
    out.write(PacketWriter.header(type, 1, payload.length + 8, 0, 1));
    out.write(payload);
    return out.toByteArray();
  }

  /** Reads one response message (all its packets up to the one marked EOM). */
  private static byte[] readMessage(DataInputStream in) throws Exception {
    ByteArrayOutputStream message = new ByteArrayOutputStream();
    int status;
    do {
      byte[] header = new byte[8];
      in.readFully(header);
      assertEquals(4, header[0], "tabular result");
      status = header[1];
      byte[] body = new byte[(((header[2] & 0xFF) << 8) | (header[3] & 0xFF)) - 8];
      in.readFully(body);
      message.write(body, 0, body.length);
    } while ((status & 1) == 0);
    return message.toByteArray();
  }

  private static byte[] login7(String user, String password, String database) {
    String[] strings = { "test", user, null, "junit", "localhost", null, "raw", "", database };
    ResponseBuffer table = new ResponseBuffer();
    ByteArrayOutputStream data = new ByteArrayOutputStream();
    int offset = 94;
    for (int i = 0; i < strings.length; i++) {
      byte[] bytes = i == 2 ? TdsLoginCodec.scramble(password)
          : strings[i] == null ? new byte[0] : strings[i].getBytes(Encodings.DEFAULT);
      table.writeShort(offset);
      table.writeShort(bytes.length / 2);
      data.write(bytes, 0, bytes.length);
      offset += bytes.length;
    }
    ResponseBuffer login = new ResponseBuffer();
    login.writeInt(offset);
    login.writeInt(0x74000004);
    login.writeInt(4096);
    login.writeInt(0);
    login.writeInt(1);
    login.writeInt(0);
    login.writeInt(0x000003E0);
    login.writeInt(0);
    login.writeInt(0x0409);
    login.write(table.toByteArray());
    login.write(new byte[6 + 16]);
    login.write(data.toByteArray());
    return login.toByteArray();
  }

  private static int indexOf(byte[] data, int token) {
    for (int i = 0; i < data.length; i++)
      if ((data[i] & 0xFF) == token)
        return i;
    return -1;
  }

  /** Whether the bytes hold the text in UTF-16LE. */
  private static boolean contains(byte[] data, String text) throws Exception {
    return new String(data, "ISO-8859-1").contains(new String(text.getBytes(Encodings.DEFAULT), "ISO-8859-1"));
  }

  /** A SQL batch: ALL_HEADERS (a transaction descriptor) and the text in UTF-16LE. */
  private static byte[] batch(String sql) {
    ResponseBuffer b = new ResponseBuffer();
    b.writeInt(22);
    b.writeInt(18);
    b.writeShort(2);
    b.write(new byte[8]);
    b.writeInt(1);
    b.write(sql.getBytes(Encodings.DEFAULT));
    return b.toByteArray();
  }

  @Test
  public void answersPreLoginLoginAndQueries() throws Exception {
    QuickBooksStandIn qb = new QuickBooksStandIn(0, "u", "p");
    HttpURLConnection http = (HttpURLConnection) new URL(qb.getUrl()).openConnection();
    http.setDoOutput(true);
    http.setRequestProperty("Authorization", "Basic dTpw");
    http.getOutputStream().write(("<?xml version=\"1.0\" ?><?qbxml version=\"13.0\"?><QBXML><QBXMLMsgsRq onError=\"stopOnError\">"
        + "<CustomerAddRq><CustomerAdd><Name>Abc Corp</Name><Phone>555-1234</Phone></CustomerAdd></CustomerAddRq></QBXMLMsgsRq></QBXML>").getBytes("UTF-8"));
    assertEquals(200, http.getResponseCode());
    RemotingSession server = new RemotingSession(null);
    assertThrows(Exception.class, () -> server.checkLicense("TRIAL", "test"), "a trial licence has no remoting");
    server.putValue("LocalPort", "0");
    server.putAttribute("QB", "URL=" + qb.getUrl() + ";User=u;Password=p;ConnectOnOpen=false", "test");
    server.putString("sa", "secret");
    server.resetContext();
    try {
      for (String password : new String[] { "secret", "wrong" }) {
        try (Socket socket = new Socket("127.0.0.1", server.getLocalPort())) {
          socket.setSoTimeout(10000);
          OutputStream out = socket.getOutputStream();
          DataInputStream in = new DataInputStream(socket.getInputStream());
          out.write(packet(0x12, new byte[] { 0, 0, 6, 0, 6, 1, 0, 12, 0, 1, (byte) 0xFF, 15, 0, 0, 0, 0, 0, 0 }));
          byte[] prelogin = readMessage(in);
          assertEquals(TdsLoginCodec.ENCRYPT_NOT_SUP,
              TdsLoginCodec.parsePreLogin(prelogin).get(Integer.valueOf(TdsLoginCodec.PL_ENCRYPTION))[0]);

          out.write(packet(0x10, login7("sa", password, "QB")));
          byte[] answer = readMessage(in);
          if (password.equals("secret")) {
            int ack = indexOf(answer, PacketWriter.TOKEN_LOGINACK);
            assertTrue(ack > 0, "LOGINACK");
            assertEquals(0x74, answer[ack + 4], "TDS 7.4 acknowledged");
            assertEquals(PacketWriter.TOKEN_ENVCHANGE, answer[0] & 0xFF);
            assertEquals("QB", new String(answer, 5, 4, Encodings.DEFAULT), "database of the data source");
            assertEquals(PacketWriter.TOKEN_DONE, answer[answer.length - 13] & 0xFF);

            // the driver's table, its row read from QuickBooks
            out.write(packet(0x01, batch("SELECT Name, Phone FROM Customers WHERE IncludeJobs='TRUE'")));
            byte[] rows = readMessage(in);
            assertEquals(0x81, rows[0] & 0xFF, "COLMETADATA");
            assertTrue(contains(rows, "Abc Corp") && contains(rows, "555-1234"), "the row");
          } else {
            assertEquals(PacketWriter.TOKEN_ERROR, answer[0] & 0xFF);
            assertEquals(18456, (answer[3] & 0xFF) | ((answer[4] & 0xFF) << 8), "login failed");
          }
        }
      }
    } finally {
      server.setEnabled(false);
      qb.stop();
    }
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
