package SelneNor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.Adler32;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.junit.jupiter.api.Test;

/** Known answers of the block and stream ciphers, checksums and DEFLATE streams. */
class CipherCompressionTest {

  private static byte[] hex(String s) {
    byte[] b = new byte[s.length() / 2];
    for (int i = 0; i < b.length; i++)
      b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
    return b;
  }

  private static byte[] encrypt(QbSessionBase spec, int mode, int padding, byte[] key, byte[] iv, byte[] data) throws Exception {
    spec.setMode(mode);
    spec.setPadding(padding);
    return spec.createEncryptor(key, iv).doFinal(data, 0, data.length);
  }

  private static byte[] decrypt(QbSessionBase spec, byte[] key, byte[] iv, byte[] data) throws Exception {
    return spec.createDecryptor(key, iv).doFinal(data, 0, data.length);
  }

  @Test
  void aesKnownAnswersAndModes() throws Exception {
    // FIPS 197, appendix C
    byte[] plain = hex("00112233445566778899aabbccddeeff");
    byte[] key128 = hex("000102030405060708090a0b0c0d0e0f");
    byte[] key256 = hex("000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f");
    CipherSpec aes = new CipherSpec();
    assertArrayEquals(hex("69c4e0d86a7b0430d8cdb78070b4c55a"), encrypt(aes, 2, 1, key128, new byte[16], plain));
    byte[] c256 = encrypt(aes, 2, 1, key256, new byte[16], plain);
    assertArrayEquals(hex("8ea2b7ca516745bfeafc49904b496089"), c256);
    assertArrayEquals(plain, decrypt(aes, key256, new byte[16], c256));
    // SP 800-38A F.2.1: CBC-AES128, first block
    byte[] iv = hex("000102030405060708090a0b0c0d0e0f");
    byte[] spKey = hex("2b7e151628aed2a6abf7158809cf4f3c");
    assertArrayEquals(hex("7649abac8119b246cee98e9b12e9197d"),
        encrypt(aes, 1, 1, spKey, iv, hex("6bc1bee22e409f96e93d7e117393172a")));
    // every mode and padding comes back; ciphertext stealing keeps the length
    byte[] text = "The quick brown fox jumps over the lazy dog.".getBytes(StandardCharsets.US_ASCII);
    for (int mode = 1; mode <= 5; mode++) {
      byte[] c = encrypt(aes, mode, mode == 1 ? 2 : mode == 2 ? 4 : 1, spKey, iv, text);
      if (mode >= 3)
        assertEquals(text.length, c.length);
      assertArrayEquals(text, decrypt(aes, spKey, iv, c), "mode " + mode);
    }
    // a wrong key size is refused
    assertThrows(OAuthException.class, () -> aes.setKey(new byte[10]));
  }

  @Test
  void desAndTripleDesKnownAnswers() throws Exception {
    // the classic DES example: key 133457799BBCDFF1, 0123456789ABCDEF -> 85E813540F0AB405
    byte[] cipher = hex("85e813540f0ab405");
    assertArrayEquals(hex("0123456789abcdef"), new DesCipher(hex("133457799bbcdff1"), new byte[8], 2, 1).doFinal(cipher, 0, 8));
    // Triple DES in CBC with PKCS #7 padding agrees with the javax.crypto helper, both ways
    byte[] key = hex("0123456789abcdeffedcba987654321089abcdef01234567");
    byte[] iv = hex("1234567890abcdef");
    byte[] text = "Triple DES, three keys, CBC".getBytes(StandardCharsets.US_ASCII);
    AesCipherSpec tripleDes = new AesCipherSpec();
    byte[] c = encrypt(tripleDes, 1, 2, key, iv, text);
    assertArrayEquals(TripleDesCbc.encryptTripleDesCbc(text, key, iv), c);
    assertArrayEquals(text, decrypt(tripleDes, key, iv, c));
    // keys given to the spec get DES odd parity
    tripleDes.setKey(new byte[24]);
    assertEquals(1, tripleDes.getKey()[0]);
  }

  @Test
  void rc2AndRc4KnownAnswers() throws Exception {
    // RFC 2268: 128-bit key, effective 128 bits
    AesCipherFactory rc2 = new AesCipherFactory();
    byte[] key = hex("88bca90e90875a7f0f79c384627bafb2");
    assertArrayEquals(hex("2269552ab0f85ca6"), encrypt(rc2, 2, 1, key, new byte[8], new byte[8]));
    byte[] iv = hex("0011223344556677");
    byte[] text = "RC2 in CBC with PKCS #7".getBytes(StandardCharsets.US_ASCII);
    byte[] c = encrypt(rc2, 1, 2, key, iv, text);
    assertArrayEquals(Rc2Cipher.encrypt(text, key, iv, 128), c);
    assertArrayEquals(text, decrypt(rc2, key, iv, c));
    // RC4: key "Secret", "Attack at dawn" -> 45A01F645FC35B383552544B9BF5
    byte[] data = "Attack at dawn".getBytes(StandardCharsets.US_ASCII);
    KeySchedule2 rc4 = new KeySchedule2();
    rc4.setKey("Secret".getBytes(StandardCharsets.US_ASCII));
    StreamXorUtil.xorKeystream(data, rc4);
    assertArrayEquals(hex("45a01f645fc35b383552544b9bf5"), data);
    assertArrayEquals("Attack at dawn".getBytes(StandardCharsets.US_ASCII), Rc4Utils.decrypt(data, "Secret".getBytes(StandardCharsets.US_ASCII)));
  }

  @Test
  void adlerAndCrcChecksums() throws Exception {
    byte[] wiki = "Wikipedia".getBytes(StandardCharsets.US_ASCII);
    Adler32Checksum adler = new Adler32Checksum();
    adler.update(wiki, 0, wiki.length);
    assertEquals(0x11E60398L, adler.getValue());
    assertArrayEquals(hex("11e60398"), adler.getBytes());
    byte[] big = new byte[100000];
    new Random(7).nextBytes(big);
    Adler32 reference = new Adler32();
    reference.update(big);
    Adler32Checksum mine = new Adler32Checksum();
    mine.update(big, 0, big.length);
    assertEquals(reference.getValue(), mine.getValue());
    // CRC-32 of "123456789" is CBF43926; the stream checks it when closed
    byte[] digits = "123456789".getBytes(StandardCharsets.US_ASCII);
    InputStream good = new CrcInputStream(new ByteArrayInputStream(digits), 0xCBF43926, true);
    assertEquals(9, good.read(new byte[20], 0, 20));
    good.close();
    InputStream bad = new CrcInputStream(new ByteArrayInputStream(digits), 0xCBF43927, true);
    bad.read(new byte[20], 0, 20);
    EncodingException e = assertThrows(EncodingException.class, bad::close);
    assertEquals(127, e.getCode());
  }

  @Test
  void zlibStreamsAgreeWithJavaUtilZip() throws Exception {
    Random random = new Random(11);
    byte[][] inputs = new byte[4][];
    inputs[0] = new byte[0];
    inputs[1] = new byte[70000];
    random.nextBytes(inputs[1]);
    inputs[2] = new byte[200000];
    String phrase = "to be or not to be, that is the question; ";
    for (int i = 0; i < inputs[2].length; i++)
      inputs[2][i] = (byte) phrase.charAt(i % phrase.length());
    inputs[3] = new byte[50000];
    for (int i = 0; i < inputs[3].length; i++)
      inputs[3][i] = (byte) (random.nextInt(8) + i / 1000);
    for (byte[] data : inputs) {
      // ours -> java.util.zip
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ZlibOutputStream zos = new ZlibOutputStream(out);
      zos.write(data, 0, data.length);
      zos.close();
      Inflater inflater = new Inflater();
      inflater.setInput(out.toByteArray());
      byte[] back = new byte[data.length + 1];
      int n = inflater.inflate(back);
      assertTrue(inflater.finished());
      assertArrayEquals(data, Arrays.copyOf(back, n));
      // java.util.zip -> ours
      Deflater deflater = new Deflater(9);
      deflater.setInput(data);
      deflater.finish();
      byte[] z = new byte[data.length + data.length / 100 + 64];
      int zl = deflater.deflate(z);
      InputStream in = new ZlibInputStream2(new ByteArrayInputStream(z, 0, zl));
      ByteArrayOutputStream got = new ByteArrayOutputStream();
      byte[] buf = new byte[1000];
      for (int k; (k = in.read(buf, 0, buf.length)) != -1;)
        got.write(buf, 0, k);
      assertArrayEquals(data, got.toByteArray());
      // a damaged Adler-32 trailer is caught
      z[zl - 1] ^= 1;
      InputStream damaged = new ZlibInputStream2(new ByteArrayInputStream(z, 0, zl));
      EncodingException e = assertThrows(EncodingException.class, () -> {
        while (damaged.read(buf, 0, buf.length) != -1) {
        }
      });
      assertEquals(127, e.getCode());
    }
  }
}
