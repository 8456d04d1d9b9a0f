package SelneNor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import org.junit.jupiter.api.Test;

/** The TDS and MySQL codecs of the remoting daemon against known bytes (MS-TDS, MySQL protocol). */
public class TdsCodecTest {

  private static byte[] hex(String text) {
    String s = text.replace(" ", "");
    byte[] out = new byte[s.length() / 2];
    for (int i = 0; i < out.length; i++)
      out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
    return out;
  }

  private static byte[] utf16(String s) {
    return s.getBytes(Encodings.DEFAULT);
  }

  @Test
  public void tokensAndHeadersMatchKnownBytes() throws Exception {
    ResponseBuffer rb = new ResponseBuffer();
    PacketWriter.writeLoginAck(rb, new BinaryRecord((byte) 1, 0x74000004L, "SQL", new byte[] { 15, 0, 7, (byte) 0xD0 }));
    assertArrayEquals(hex("AD 10 00 01 74 00 00 04 03 53 00 51 00 4C 00 0F 00 07 D0"), rb.take());

    PacketWriter.writeDone(rb, 0x74000004L, PacketWriter.TOKEN_DONE, new CacheFlags(0x10, 0xC1, 5));
    assertArrayEquals(hex("FD 10 00 C1 00 05 00 00 00 00 00 00 00"), rb.take());
    PacketWriter.writeDone(rb, 0x71000001L, PacketWriter.TOKEN_DONE, new CacheFlags(0x10, 0xC1, 5));
    assertArrayEquals(hex("FD 10 00 C1 00 05 00 00 00"), rb.take(), "TDS 7.1 row counts take 4 bytes");

    PacketWriter.writeEnvChange(rb, new FieldSlot(1, 0, "QB", "db"));
    assertArrayEquals(hex("E3 0B 00 01 02 51 00 42 00 02 64 00 62 00"), rb.take());
    PacketWriter.writeEnvChange(rb, new FieldSlot(7, 0, new ColumnSettings().toBytes(), new byte[0]));
    assertArrayEquals(hex("E3 08 00 07 05 09 04 D0 00 34 00"), rb.take(), "SQL_Latin1_General_CP1_CI_AS");

    PacketWriter.writeParameter(rb, 0x74000004L, (short) 0, "", (byte) 1, 0, (short) 0, DataType.forLength((short) 4),
        Integer.valueOf(7));
    assertArrayEquals(hex("AC 00 00 00 01 00 00 00 00 00 00 26 04 04 07 00 00 00"), rb.take());

    // ALL_HEADERS with the transaction descriptor header clients send in front of batches
    byte[] headers = PacketHeader.allHeaders(new PacketHeader[] { new SequenceHeader(0L, 1) });
    assertArrayEquals(hex("16 00 00 00 12 00 00 00 02 00 00 00 00 00 00 00 00 00 01 00 00 00"), headers);
  }

  /** A LOGIN7 record laid out as MS-TDS 2.2.6.4 says. */
  private static byte[] login7(String host, String user, String password, String app, String server, String library,
      String database) {
    String[] strings = { host, user, null, app, server, null, library, "", database };
    ByteArrayOutputStream data = new ByteArrayOutputStream();
    ResponseBuffer fixed = new ResponseBuffer();
    int offset = 94;
    byte[] scrambled = TdsLoginCodec.scramble(password);
    ResponseBuffer table = new ResponseBuffer();
    for (int i = 0; i < strings.length; i++) {
      byte[] bytes = i == 2 ? scrambled : strings[i] == null ? new byte[0] : utf16(strings[i]);
      table.writeShort(offset);
      table.writeShort(bytes.length / 2);
      data.write(bytes, 0, bytes.length);
      offset += bytes.length;
    }
    fixed.writeInt(offset);
    fixed.writeInt(0x74000004);
    fixed.writeInt(8000);
    fixed.write(hex("00 00 00 07"));
    fixed.writeInt(4242);
    fixed.writeInt(0);
    fixed.write(hex("E0 03 00 10"));
    fixed.writeInt(0);
    fixed.writeInt(0x0409);
    fixed.write(table.toByteArray());
    fixed.write(hex("01 02 03 04 05 06"));
    fixed.write(hex("00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00"));
    fixed.write(data.toByteArray());
    return fixed.toByteArray();
  }

  @Test
  public void preLoginAndLogin7() throws Exception {
    // PRELOGIN as a client sends it: VERSION, ENCRYPTION (off), INSTOPT, THREADID, MARS
    byte[] request = hex("00 00 1A 00 06 01 00 20 00 01 02 00 21 00 01 03 00 22 00 04 04 00 26 00 01 FF"
        + " 0C 00 00 00 00 00 00 00 00 00 00 00 00");
    Hashtable<Integer, byte[]> options = TdsLoginCodec.parsePreLogin(request);
    assertArrayEquals(new byte[] { 0 }, options.get(Integer.valueOf(TdsLoginCodec.PL_ENCRYPTION)));
    assertArrayEquals(hex("0C 00 00 00 00 00"), options.get(Integer.valueOf(TdsLoginCodec.PL_VERSION)));
    byte[] answer = TdsLoginCodec.preLoginResponse(request, new ServerSettings());
    assertArrayEquals(hex("00 00 1A 00 06 01 00 20 00 01 02 00 21 00 01 03 00 22 00 00 04 00 22 00 01 FF"
        + " 0F 00 07 D0 00 00 02 00 00"), answer, "version 15.0.2000, ENCRYPT_NOT_SUP");
    assertThrows(DatabaseException.class, () -> TdsLoginCodec.parsePreLogin(hex("00 00 1A 00 06")));

    assertArrayEquals(hex("A2 A5 D2 A5"), TdsLoginCodec.scramble("pw"), "nibbles swapped, XOR 0xA5");
    RecordInfo login = TdsLoginCodec.parseLogin(login7("WS1", "sa", "pw", "jdbc", "localhost", "MSJDBC", "QB"));
    assertEquals(0x74000004L, login.timestamp);
    assertEquals(8000, login.size);
    assertEquals(4242L, login.sequence);
    assertEquals("WS1", login.label);
    assertEquals("sa", login.name);
    assertEquals("jdbc", login.description);
    assertEquals("pw", TdsLoginCodec.field(login, "Password"));
    assertEquals("QB", TdsLoginCodec.field(login, "Database"));
    assertEquals("MSJDBC", TdsLoginCodec.field(login, "Library"));
    assertEquals("010203040506", login.secondaryValue.toString());
    assertEquals(RecordState.LOGIN, login.status);
    assertThrows(DatabaseException.class, () -> TdsLoginCodec.parseLogin(hex("10 00 00 00 04 00 00 74")));
  }

  private static Object roundTrip(int type, int length, int precision, int scale, Object value, byte[] expected)
      throws Exception {
    ResponseBuffer rb = new ResponseBuffer();
    PacketWriter.writeValue(rb, 0x74000004L, (byte) type, null, length, (short) precision, (short) scale, value);
    byte[] bytes = rb.toByteArray();
    if (expected != null)
      assertArrayEquals(expected, bytes);
    ValueReader reader = new ValueReader(bytes);
    switch (type) {
    case PacketWriter.TYPE_INTN:
      return ColumnValueReader.readIntN(reader);
    case PacketWriter.TYPE_NVARCHAR:
      return ColumnValueReader.readNVarChar(reader);
    case PacketWriter.TYPE_DECIMALN:
      return ColumnValueReader.readDecimalN(reader, (short) precision, (short) scale);
    case PacketWriter.TYPE_DATETIMN:
      return ColumnValueReader.readDateTimeN(reader);
    case PacketWriter.TYPE_DATEN:
      return ColumnValueReader.readDate(reader);
    case PacketWriter.TYPE_GUID:
      return ColumnValueReader.readGuid(reader);
    case PacketWriter.TYPE_BITN:
      return ColumnValueReader.readBitN(reader);
    default:
      return ColumnValueReader.readFloatN(reader);
    }
  }

  @Test
  public void valueCodecs() throws Exception {
    assertEquals(Integer.valueOf(42), roundTrip(PacketWriter.TYPE_INTN, 4, 10, 0, Integer.valueOf(42), hex("04 2A 00 00 00")));
    assertEquals(null, roundTrip(PacketWriter.TYPE_INTN, 4, 10, 0, null, hex("00")));
    assertEquals(Short.valueOf((short) -2), roundTrip(PacketWriter.TYPE_INTN, 2, 5, 0, Short.valueOf((short) -2), hex("02 FE FF")));
    assertEquals("hi", roundTrip(PacketWriter.TYPE_NVARCHAR, 100, 0, 0, "hi", hex("04 00 68 00 69 00")));
    assertEquals(null, roundTrip(PacketWriter.TYPE_NVARCHAR, 100, 0, 0, null, hex("FF FF")));
    assertEquals(Double.valueOf(123.45),
        roundTrip(PacketWriter.TYPE_DECIMALN, 5, 9, 2, new BigDecimal("123.45"), hex("05 01 39 30 00 00")));
    assertEquals(Double.valueOf(-1.5), roundTrip(PacketWriter.TYPE_DECIMALN, 5, 9, 1, Double.valueOf(-1.5), null));
    assertEquals(Boolean.TRUE, roundTrip(PacketWriter.TYPE_BITN, 1, 1, 0, Boolean.TRUE, hex("01 01")));
    assertEquals(Double.valueOf(2.5), roundTrip(PacketWriter.TYPE_FLTN, 8, 15, 0, Double.valueOf(2.5), null));

    // datetime: days since 1900-01-01 and 1/300 seconds, of the local wall-clock time
    Calendar cal = Calendar.getInstance();
    cal.clear();
    cal.set(2020, Calendar.JANUARY, 2, 3, 4, 5);
    Date when = cal.getTime();
    assertEquals(when, roundTrip(PacketWriter.TYPE_DATETIMN, 8, 23, 3, when, hex("08 36 AB 00 00 5C 8F 32 00")));
    cal.set(1899, Calendar.DECEMBER, 31, 0, 0, 0);
    assertEquals(cal.getTime(), roundTrip(PacketWriter.TYPE_DATETIMN, 8, 23, 3, cal.getTime(), hex("08 FF FF FF FF 00 00 00 00")));
    cal.set(2020, Calendar.JANUARY, 2, 0, 0, 0);
    assertEquals(cal.getTime(), roundTrip(PacketWriter.TYPE_DATEN, 3, 10, 0, when, hex("03 91 40 0B")));

    String guid = "6F9619FF-8B86-D011-B42D-00C04FC964FF";
    assertEquals(guid, roundTrip(PacketWriter.TYPE_GUID, 16, 0, 0, guid,
        hex("10 FF 19 96 6F 86 8B 11 D0 B4 2D 00 C0 4F C9 64 FF")));

    assertThrows(DatabaseException.class, () -> roundTrip(PacketWriter.TYPE_DECIMALN, 5, 9, 0, new BigDecimal("1e12"), null));
    assertThrows(Exception.class, () -> ColumnValueReader.readIntN(new ValueReader(hex("03 01 02 03"))));
    assertThrows(Exception.class, () -> ColumnValueReader.readNVarChar(new ValueReader(hex("08 00 68 00"))));
  }

  @Test
  public void mysqlPackets() throws Exception {
    byte[] seed = new byte[20];
    for (int i = 0; i < seed.length; i++)
      seed[i] = (byte) (i + 1);
    int flags = ConnectionOptions2.CLIENT_SECURE_CONNECTION | ConnectionOptions2.CLIENT_CONNECT_WITH_DB;
    PacketWriter2 writer = new PacketWriter2();
    new EncryptedAuthPacket("", seed, flags, flags, 16777216L, "root", "secret", "QB").writeTo(writer);
    PacketReader reader = new PacketReader(writer.toByteArray());
    assertEquals(flags, reader.readInt());
    assertEquals(16777216, reader.readInt());
    assertEquals(8, reader.readByte());
    reader.skip(23);
    assertEquals("root", reader.readNullTerminated(null));
    assertEquals(20, reader.readByte());
    assertArrayEquals(hex("b32bb3a583e1340c0a1108d58b1be49781ad8c2f"), reader.readBytes(20),
        "SHA1(pw) XOR SHA1(seed + SHA1(SHA1(pw)))");
    assertEquals("QB", reader.readNullTerminated(null));

    writer = new PacketWriter2();
    StringCodec.writeString(writer, "héllo", CharsetInfo.UTF8);
    ColumnTypes.writeValue(ColumnTypes.TYPE_LONG, writer, CharsetInfo.UTF8, "70000");
    ColumnTypes.writeValue(ColumnTypes.TYPE_DATE, writer, CharsetInfo.UTF8, "2020-01-02");
    assertArrayEquals(hex("10 00 00 07"), java.util.Arrays.copyOfRange(writer.packet(7), 0, 4));
    reader = new PacketReader(writer.toByteArray());
    assertEquals("héllo", StringCodec.readString(reader, CharsetInfo.UTF8));
    assertEquals(Integer.valueOf(70000), ColumnTypes.readValue(ColumnTypes.TYPE_LONG, reader, CharsetInfo.UTF8));
    DateFormatter2 date = (DateFormatter2) ColumnTypes.readValue(ColumnTypes.TYPE_DATE, reader, CharsetInfo.UTF8);
    assertEquals(2020, date.getYear());
    assertEquals(2, date.getDay());
  }
}
