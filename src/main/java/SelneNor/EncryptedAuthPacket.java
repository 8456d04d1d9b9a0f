/*
 * Serializes a login packet: writeTo writes the request id, the timestamp truncated to int, a 0x08
 * byte, 23 zero bytes and the user name, then a password digest whose framing depends on flags,
 * then an optional description and user id. xorDigest derives the 20-byte digest from rawKey and
 * the password.
 */
package SelneNor;

/**
 * Represents a login packet carrying the user name and password digest.
 */
public class EncryptedAuthPacket extends PacketBase {

  private final String userId;
  private final byte[] rawKey;
  private final int flags;
  private final int requestId;
  private final long timestamp;
  private final String userName;
  private final String password;
  private final String description;

  public EncryptedAuthPacket(String userId, byte[] rawKey, int flags, int requestId, long timestamp,
      String userName, String password, String description) {

    this.userId = userId;
    this.rawKey = rawKey;
    this.flags = flags;
    this.requestId = requestId;
    this.timestamp = timestamp;
    this.userName = userName;
    this.password = password;
    this.description = description;

  }

  /**
   * Takes H as the default digest and returns H(key) XOR H(acc), where acc is the accumulator's
   * result over data followed by H(H(key)). Any failure becomes DatabaseException code 4.
   */
  private static byte[] xorDigest(byte[] data, String key) throws DatabaseException {

    try {

      byte[] keyBytes = StringUtils2.getBytes(key, "ASCII");

      Digest digestObj1 = RandomSource.getDefaultDigest();

      DigestAccumulator digestObj2 = new DigestAccumulator();

      digestObj2.update(data);
      digestObj2.update(digestObj1.digest(digestObj1.digest(keyBytes)));

      // Make the first digest.
      byte[] digest1 = digestObj1.digest(keyBytes);

      byte[] digest2 = digestObj1.digest(digestObj2.digest());

      byte[] output = new byte[20];

      for (int i = 0; i < digest1.length; i++) {

        output[i] = (byte) (digest1[i] ^ digest2[i]);

      }

      return output;

    } catch (Exception e) {

      throw new DatabaseException(4, EncodingException.describe(e));

    }

  }

  public void writeTo(PacketWriter2 writer) throws Exception {

    // Computed before the try block and even for an empty password, so digest failures come out as
    // DatabaseException, not wrapped in QbException3.
    byte[] digest = xorDigest(rawKey, password);
    byte[] userIdBytes = new byte[23];

    // Equals the size of the array that xorDigest returns.
    int digestLength = 20;

    try {

      writer.writeInt(requestId);
      writer.writeInt((int) timestamp);
      writer.writeByte(8);
      writer.writeBytes(userIdBytes);

      FieldWriter.writeField(writer, userName, null);

      if (password.length() > 0) {

        // Three framings of the same 20 bytes: a FieldWriter length prefix, a single length byte,
        // or no prefix with a trailing "\0".
        if ((flags & 2097152) > 0) {

          FieldWriter.writeLength(writer, digestLength);
          writer.writeBytes(digest);

        } else if ((flags & 32768) > 0) {

          writer.writeByte(digestLength);
          writer.writeBytes(digest);

        } else {

          writer.writeBytes(digest);
          writer.writeString("\0", null);

        }

      } else {

        // An empty password writes one zero byte instead of a digest.
        writer.writeByte(0);

      }

      // Description and user id are written only when their flag bits are set, in that order.
      if ((flags & 8) > 0) {

        FieldWriter.writeField(writer, description, null);

      }

      if ((flags & 524288) > 0) {

        FieldWriter.writeField(writer, userId, null);

      }

    } catch (Exception e) {

      // Any write error is rethrown as a "Protocol" QbException3.
      throw new QbException3("Protocol", StringUtils2.exceptionMessage(e));

    }

  }

}
