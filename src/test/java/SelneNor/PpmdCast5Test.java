package SelneNor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** PPMd variant I streams (ZIP method 98) through PpmdDecoder, and CAST-128 known answers. */
class PpmdCast5Test {

  /** The text below compressed by 7-Zip as a ZIP entry with PPMd, order 6, 1 MB (props 05 00). */
  private static final String PPMD_STREAM =
      "050050015d3597690911e1e6363324de94aca57d52f6c18639621a85ec864e8205b8f86887de2ef0e31e6faf5a7e1"
      + "df6e0866b0bd648d8a53f30e07e3c84a483e871d4ebbfc84832be78ccb15f84b1f800";

  private static String text() {
    StringBuilder sb = new StringBuilder("PPMd var.I in ZIP: ");
    for (int i = 0; i < 40; i++)
      sb.append("abracadabra, ");
    for (int i = 0; i < 200; i++)
      sb.append('a');
    return sb.append("\nThe quick brown fox jumps over the lazy dog.\n").toString();
  }

  private static byte[] hex(String s) {
    byte[] b = new byte[s.length() / 2];
    for (int i = 0; i < b.length; i++)
      b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
    return b;
  }

  private static byte[] drain(AbstractDecoder decoder) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[100];
    int n;
    while ((n = decoder.decode(buf, 0, buf.length)) > 0)
      out.write(buf, 0, n);
    return out.toByteArray();
  }

  @Test
  void ppmdDecodesSevenZipStreams() {
    byte[] data = hex(PPMD_STREAM);
    byte[] expected = text().getBytes(StandardCharsets.US_ASCII);

    // compressed length known: decoded to the end mark at once
    PpmdDecoder known = new PpmdDecoder(data.length);
    known.setInput(data, 0, data.length);
    assertArrayEquals(expected, drain(known));
    assertTrue(known.finished());

    // length unknown: the tail is held back until the input is declared complete
    PpmdDecoder open = new PpmdDecoder(-1);
    open.setInput(data, 0, data.length);
    assertEquals(0, drain(open).length);
    assertFalse(open.finished());
    open.startDecoding();
    assertArrayEquals(expected, drain(open));
    assertTrue(open.finished());

    // model order 1 (low nibble 0) is out of range
    PpmdDecoder bad = new PpmdDecoder(4);
    bad.setInput(new byte[] { 0x00, 0x00, 0x00, 0x00 }, 0, 4);
    EncodingException e = assertThrows(EncodingException.class, () -> drain(bad));
    assertEquals(101, e.getCode());
  }

  @Test
  void cast5KnownAnswersOfRfc2144() throws Exception {
    byte[] plain = hex("0123456789ABCDEF");
    String[][] vectors = {
        { "0123456712345678234567893456789A", "238B4FE5847E44B2" }, // 128-bit key, 16 rounds
        { "01234567123456782345", "EB6A711A2C02271B" }, // 80-bit key, 12 rounds
    };
    for (String[] v : vectors) {
      byte[] key = hex(v[0]);
      byte[] cipher = hex(v[1]);
      byte[] out = new byte[8];
      // mode 2: each block on its own
      assertEquals(8, new CipherStream3(key, null, 2, 1).transform(plain, 0, 8, out, 0));
      assertArrayEquals(cipher, out, v[0]);
      assertEquals(8, new BlockCipherState(key, null, 2, 1).transform(cipher, 0, 8, out, 0));
      assertArrayEquals(plain, out, v[0]);
    }

    // a stream mode (3): both directions run the cipher forwards
    byte[] key = hex(vectors[0][0]);
    byte[] iv = hex("FEDCBA9876543210");
    byte[] message = "twenty bytes of text".getBytes(StandardCharsets.US_ASCII);
    byte[] sealed = new byte[message.length];
    byte[] opened = new byte[message.length];
    new CipherStream3(key, iv, 3, 1).transform(message, 0, message.length, sealed, 0);
    new BlockCipherState(key, iv, 3, 1).transform(sealed, 0, sealed.length, opened, 0);
    assertArrayEquals(message, opened);
  }
}
