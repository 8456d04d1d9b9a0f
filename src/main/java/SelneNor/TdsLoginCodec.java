package SelneNor;

import java.util.Date;
import java.util.Hashtable;

/**
 * The login messages of TDS (MS-TDS 2.2.6.4, 2.2.6.5): reads PRELOGIN requests and writes the
 * server's answer (its version, no encryption, no instance, no MARS), reads LOGIN7 records into
 * a RecordInfo (the strings by their offsets and lengths, the password unscrambled).
 */
public class TdsLoginCodec {
  public static final int PL_VERSION = 0;
  public static final int PL_ENCRYPTION = 1;
  public static final int PL_INSTOPT = 2;
  public static final int PL_THREADID = 3;
  public static final int PL_MARS = 4;
  public static final int PL_TERMINATOR = 0xFF;
  public static final int ENCRYPT_NOT_SUP = 2;

  /** Answers a PRELOGIN: the server version, no encryption, no instance, no MARS. */
  public static byte[] preLoginResponse(byte[] request, ServerSettings settings) throws DatabaseException {
    parsePreLogin(request);
    byte[] version = new byte[] { (byte) settings.majorVersion, (byte) settings.minorVersion,
        (byte) (settings.buildNumber >>> 8), (byte) settings.buildNumber, 0, 0 };
    int[] tokens = { PL_VERSION, PL_ENCRYPTION, PL_INSTOPT, PL_THREADID, PL_MARS };
    byte[][] values = { version, { ENCRYPT_NOT_SUP }, { 0 }, {}, { 0 } };
    int offset = tokens.length * 5 + 1;
    ResponseBuffer head = new ResponseBuffer();
    ResponseBuffer body = new ResponseBuffer();
    for (int i = 0; i < tokens.length; i++) {
      head.writeByte(tokens[i]);
      head.writeByte(offset >>> 8);
      head.writeByte(offset);
      head.writeByte(values[i].length >>> 8);
      head.writeByte(values[i].length);
      body.write(values[i]);
      offset += values[i].length;
    }
    head.writeByte(PL_TERMINATOR);
    head.write(body.toByteArray());
    return head.toByteArray();
  }

  /** Reads the options of a PRELOGIN request (token, offset, length); returns them by token. */
  public static Hashtable<Integer, byte[]> parsePreLogin(byte[] request) throws DatabaseException {
    Hashtable<Integer, byte[]> options = new Hashtable<Integer, byte[]>();
    int i = 0;
    while (i < request.length && (request[i] & 0xFF) != PL_TERMINATOR) {
      if (i + 5 > request.length)
        throw new DatabaseException(20, ErrorMessages.invalidPacketSize);
      int token = request[i] & 0xFF;
      int offset = ((request[i + 1] & 0xFF) << 8) | (request[i + 2] & 0xFF);
      int length = ((request[i + 3] & 0xFF) << 8) | (request[i + 4] & 0xFF);
      if (offset + length > request.length)
        throw new DatabaseException(20, ErrorMessages.invalidPacketSize);
      byte[] value = new byte[length];
      System.arraycopy(request, offset, value, 0, length);
      options.put(Integer.valueOf(token), value);
      i += 5;
    }
    if (i >= request.length)
      throw new DatabaseException(20, ErrorMessages.invalidPacketHeader);
    return options;
  }

  /** Reads a LOGIN7 record (MS-TDS 2.2.6.4). */
  public static RecordInfo parseLogin(byte[] data) throws DatabaseException {
    try {
      BinaryReader reader = new BinaryReader(data);
      RecordInfo info = new RecordInfo();
      int length = reader.readIntLE();
      if (length > data.length || length < 94)
        throw new DatabaseException(20, ErrorMessages.invalidPacketSize);
      info.timestamp = reader.readIntLE() & 0xFFFFFFFFL;
      info.size = reader.readIntLE();
      info.primaryValue = new RecordValue(reader.readBytes(4));
      info.sequence = reader.readIntLE() & 0xFFFFFFFFL;
      reader.readIntLE();
      RecordMetadata meta = new RecordMetadata();
      meta.optionFlags1 = reader.readUnsignedByte();
      meta.optionFlags2 = reader.readUnsignedByte();
      meta.typeFlags = reader.readUnsignedByte();
      meta.optionFlags3 = reader.readUnsignedByte();
      meta.timeZone = reader.readIntLE();
      meta.lcid = reader.readIntLE();
      info.meta = meta;
      int[] offsets = new int[9];
      int[] lengths = new int[9];
      for (int i = 0; i < 9; i++) {
        offsets[i] = reader.readUnsignedShortLE();
        lengths[i] = reader.readUnsignedShortLE();
      }
      info.secondaryValue = new RecordValue(reader.readBytes(6));
      info.label = ColumnValueReader.readAsciiString(reader, offsets[0], lengths[0]);
      info.name = ColumnValueReader.readAsciiString(reader, offsets[1], lengths[1]);
      info.description = ColumnValueReader.readAsciiString(reader, offsets[3], lengths[3]);
      info.code = ColumnValueReader.readAsciiString(reader, offsets[7], lengths[7]);
      String database = ColumnValueReader.readAsciiString(reader, offsets[8], lengths[8]);
      byte[] password = ColumnValueReader.readBytes(reader, offsets[2], lengths[2] * 2);
      info.items = new StringValueList[] { item("UserName", info.name), item("Password", unscramble(password)),
          item("Database", database), item("ServerName", ColumnValueReader.readAsciiString(reader, offsets[4], lengths[4])),
          item("Library", ColumnValueReader.readAsciiString(reader, offsets[6], lengths[6])) };
      info.modifiedDate = new Date();
      info.status = RecordState.LOGIN;
      return info;
    } catch (DatabaseException e) {
      throw e;
    } catch (Exception e) {
      throw new DatabaseException(20, ErrorMessages.invalidHandshakeAuthPacket);
    }
  }

  private static StringValueList item(String name, String value) {
    StringValueList item = new StringValueList();
    item.name = name;
    item.value = value == null ? "" : value;
    return item;
  }

  public static String field(RecordInfo info, String name) {
    for (int i = 0; info.items != null && i < info.items.length; i++)
      if (info.items[i].name.equalsIgnoreCase(name))
        return info.items[i].value;
    return "";
  }

  /** The password of LOGIN7: each byte XORed with 0xA5, then its nibbles swapped back. */
  public static String unscramble(byte[] scrambled) {
    if (scrambled == null)
      return "";
    byte[] plain = new byte[scrambled.length];
    for (int i = 0; i < scrambled.length; i++) {
      int b = (scrambled[i] & 0xFF) ^ 0xA5;
      plain[i] = (byte) (((b & 0x0F) << 4) | ((b & 0xF0) >> 4));
    }
    return new String(plain, Encodings.DEFAULT);
  }

  /** The inverse of unscramble, as clients send passwords. */
  public static byte[] scramble(String password) {
    byte[] plain = password.getBytes(Encodings.DEFAULT);
    byte[] out = new byte[plain.length];
    for (int i = 0; i < plain.length; i++) {
      int b = plain[i] & 0xFF;
      out[i] = (byte) ((((b & 0x0F) << 4) | ((b & 0xF0) >> 4)) ^ 0xA5);
    }
    return out;
  }

}
