/*
 * Builds and parses HTTP/2 HEADERS frames whose header blocks use HPACK. toBytes writes the
 * optional pad length and priority fields, the encoded block and zero padding, then lets the base
 * frame wrap the payload; parse reads the same layout after the base class has split the frame.
 * encodeHeaders takes its list from HpackContext.headers, not from this frame's vector. Decoding
 * adds entries to the shared HpackContext table, so the order in which blocks are decoded changes
 * later index lookups.
 */
package SelneNor;

import java.util.Vector;

class HeadersFrame extends Http2Frame
{
  private static final String[] CONNECTION_HEADERS = { "connection", "keep-alive", "proxy-connection", "te", "transfer-encoding", "upgrade" };

  private boolean huffman = true;
  private int padLength = 0;
  private int weight = 0;
  private int streamDependency = 0;

  private Vector headers = new Vector();

  public void setHuffman(boolean useHuffman)
  {
    this.huffman = useHuffman;
  }

  public Vector getHeaders()
  {
    return this.headers;
  }

  /**
   * In the flag byte, 0x1 is END_STREAM, 0x4 END_HEADERS, 0x8 PADDED and 0x20 PRIORITY.
   */
  public boolean isEndStream() {
    return (getFlags() & 0x1) == 1;
  }

  public boolean isEndHeaders() {
    return (getFlags() & 0x4) == 4;
  }

  public boolean hasPriority() {
    return (getFlags() & 0x20) == 32;
  }

  public void setEndStream() {
    setFlags(getFlags() | 0x1);
  }

  public void setEndHeaders() {
    setFlags(getFlags() | 0x4);
  }

  public static boolean isConnectionHeader(String headerName) {
    for (int i = 0; i < CONNECTION_HEADERS.length; i++) {
      if (headerName.equalsIgnoreCase(CONNECTION_HEADERS[i]))
        return true;
    }
    return false;
  }

  @Override
  public byte[] toBytes()
  {
    FrameBuffer data = new FrameBuffer();

    // The PADDED flag is set here, so a non-zero padLength always carries it.
    if (this.padLength > 0) {
      data.writeInt8(this.padLength);
      setFlags(getFlags() | 0x8);
    }

    // Written only when the caller has already set the PRIORITY flag; toBytes never sets it.
    if (hasPriority()) {
      data.writeInt32(this.streamDependency);
      data.writeInt8(this.weight);
    }

    byte[] fragment = encodeHeaders(this.huffman);
    data.writeBytes(fragment);

    if (this.padLength > 0) {
      data.writeBytes(new byte[this.padLength]);
    }

    // Type 1 is HEADERS.
    setType(1);
    setPayload(data.toByteArray());
    return super.toBytes();
  }

  @Override
  public void parse(byte[] fromData)
  {
    super.parse(fromData);

    FrameBuffer data = new FrameBuffer(getPayload());
    if ((getFlags() & 0x8) == 8) {
      this.padLength = data.readInt8();
      // A pad length that reaches the frame length is a PROTOCOL_ERROR.
      if (this.padLength >= getLength()) {
        throw new EncodingException(1, "PROTOCOL_ERROR: Received HeadersFrame has padLength greater than dataLength");
      }

    }

    if (hasPriority()) {
      this.streamDependency = data.readInt32();
      this.weight = data.readInt8();
    }

    byte[] headerFragment = data.readRemaining();
    // Padding is still in the fragment, so decoding stops padLength bytes before its end.
    this.headers = decodeHeaders(headerFragment, 0, headerFragment.length - this.padLength);
  }

  /**
   * A header whose name and value are both in the table is sent as a one-byte index. Otherwise it
   * is sent as a literal with incremental indexing, naming either a table index or, at index 0, an
   * inline name. With useHuffman, strings are Huffman-coded and their length byte has 0x80 set.
   */
  public static byte[] encodeHeaders(boolean useHuffman) {
    FrameBuffer data = new FrameBuffer();
    for (int i = 0; i < HpackContext.headers.size(); i++)
    {
      String headerName = ((HeaderEntry)HpackContext.headers.get(i)).getName().toLowerCase();
      String value = ((HeaderEntry)HpackContext.headers.get(i)).getValue();

      int staticIndex = HpackContext.table.indexOfEntry(new HeaderEntry(headerName, value));
      int staticNameIndex = -1;
      if (staticIndex != -1)
      {
        data.writeByte((byte)(staticIndex | 0x80));
      }
      else
      {
        staticNameIndex = HpackContext.table.indexOfName(headerName);

        if (staticNameIndex != -1)
          data.writeByte((byte)(staticNameIndex | 0x40));
        else {
          data.writeByte((byte)64);

          if (useHuffman) {
            byte[] huffName = HuffmanCodec.encode(headerName);
            int huffNameLen = huffName.length;
            encodeInteger(data, huffNameLen, 127, 0x80);
            data.write(huffName, 0, huffNameLen);
          } else {
            encodeInteger(data, headerName.length(), 127, 0);
            data.writeBytes(StringUtils2.toBytes(headerName));
          }
        }
        if (useHuffman) {
          byte[] huffValue = HuffmanCodec.encode(value);
          int huffValueLen = huffValue.length;
          encodeInteger(data, huffValueLen, 127, 0x80);
          data.write(huffValue, 0, huffValueLen);
        } else {
          encodeInteger(data, value.length(), 127, 0);
          data.writeBytes(StringUtils2.toBytes(value));
        }
      }
    }
    return data.toByteArray();
  }

  /**
   * Prefix integer: a value below mask fits in one byte. Otherwise the prefix is all ones and
   * value - mask follows in 7-bit groups, low group first, with 0x80 meaning more. For mask 127
   * and 300 the bytes are 0x7F, 0xAD, 0x01, since 173 = 45 + 128.
   */
  private static void encodeInteger(FrameBuffer data, int value, int mask, int flags) {
    if (value < mask) {
      data.writeByte((byte)(value | flags));
      return;
    }
    data.writeByte((byte)(mask | flags));
    value -= mask;
    while (value >= 128) {
      data.writeByte((byte)((value & 0x7F) | 0x80));
      value >>>= 7;
    }
    data.writeByte((byte)value);
  }

  // Decodes a prefixed integer; when all prefix bits are set, the value continues in the following bytes.
  private static int decodeInteger(FrameBuffer data, int index, int bits) {
    // bits is one past the prefix mask, so 128 gives a 7-bit prefix and 16 a 4-bit one. index is
    // the first byte, already read by the caller; 0x82 with 128 yields 2.
    int pbits = bits - 1;
    int I = index & pbits;
    if (I == pbits) {
      int next;
      int shift = 0;
      do {
        next = data.readInt8() & 0xFF;
        I += (next & 0x7F) << shift;
        shift += 7;
      } while ((next & 0x80) != 0);
    }

    return I;
  }

  private static String decodeString(FrameBuffer data) {
    byte first = data.readInt8();
    boolean Huffman = (first & 0x80) == 128;
    int length = decodeInteger(data, first, 128);
    byte[] stringData = data.readBytes(length);
    if (Huffman) {
      return HuffmanCodec.decode(stringData);
    }
    return StringUtils2.bytesToString(stringData);
  }

  public static Vector decodeHeaders(byte[] headerData, int start, int end)
  {
    Vector headers = new Vector();
    FrameBuffer data = new FrameBuffer(headerData);

    while (data.position() + start < end) {
      int index = 0;
      String headerName = "";
      String headerValue = "";

      byte first = data.readInt8();
      // The highest set bit of the first byte picks the form: 0x80 indexed, 0x40 literal added to
      // the table, 0x20 table size update (read and skipped without adding a header), 0x10 literal
      // never indexed, and none of these literal without indexing.
      if ((first & 0x80) == 128) {
        index = decodeInteger(data, first, 128);
        headerName = HpackContext.table.getEntry(index).getName();
        headerValue = HpackContext.table.getEntry(index).getValue();
      } else if ((first & 0x40) == 64) {
        // A zero index means the name follows as a string.
        if (first != 64) {
          index = decodeInteger(data, first, 64);
          headerName = HpackContext.table.getEntry(index).getName();
        } else {
          headerName = decodeString(data);
        }
        headerValue = decodeString(data);
        HpackContext.table.addEntry(headerName, headerValue);
      } else if ((first & 0x20) == 32) {
        decodeInteger(data, first, 32);
        continue;
      } else if ((first & 0x10) == 16) {
        if (first != 16) {
          index = decodeInteger(data, first, 16);
          headerName = HpackContext.table.getEntry(index).getName();
        } else {
          headerName = decodeString(data);
        }
        headerValue = decodeString(data);
      }
      else if ((first & 0xF0) == 0) {
        if (first != 0) {
          index = decodeInteger(data, first, 16);
          headerName = HpackContext.table.getEntry(index).getName();
        } else {
          headerName = decodeString(data);
        }
        headerValue = decodeString(data);
      }

      headers.add(new HeaderEntry(headerName, headerValue));
    }

    return headers;
  }
}
