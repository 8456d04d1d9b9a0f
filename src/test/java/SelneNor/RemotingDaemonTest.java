package SelneNor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import org.junit.jupiter.api.Test;

/** The TDS remoting daemon answering a client's PRELOGIN and LOGIN7 on a loopback port. */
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

  @Test
  public void answersPreLoginAndLogin() throws Exception {
    RemotingSession server = new RemotingSession(null);
    assertThrows(Exception.class, () -> server.checkLicense("TRIAL", "test"), "a trial licence has no remoting");
    server.putValue("LocalPort", "0");
    server.putAttribute("QB", "URL=http://localhost:8166", "test");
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
          } else {
            assertEquals(PacketWriter.TOKEN_ERROR, answer[0] & 0xFF);
            assertEquals(18456, (answer[3] & 0xFF) | ((answer[4] & 0xFF) << 8), "login failed");
          }
        }
      }
    } finally {
      server.setEnabled(false);
    }
  }
}
